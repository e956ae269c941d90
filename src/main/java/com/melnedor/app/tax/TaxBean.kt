package com.melnedor.app.tax

import java.io.Serializable

/**
 * The salary page as entered: city, monthly pre-tax salary, the monthly sum of the special
 * deductions, and each contribution rate in percent as typed (personal and unit).
 */
data class TaxBean(
    val city: String,
    val salary: String,
    val specialSum: Int,
    val pensionPersonal: String,
    val pensionUnit: String,
    val treatmentPersonal: String,
    val treatmentUnit: String,
    val unemploymentPersonal: String,
    val unemploymentUnit: String,
    val injuryPersonal: String,
    val injuryUnit: String,
    val fertilityPersonal: String,
    val fertilityUnit: String,
    val providentFundPersonal: String,
    val providentFundUnit: String
) : Serializable
