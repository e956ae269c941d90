/*
 * Every rate is kept as the text read from the city file. The bean is Serializable, so it can
 * travel in an Intent extra or a Bundle.
 */
package com.melnedor.app.tax

import java.io.Serializable

/**
 * One city of the picker, with its contribution rates in percent of the salary, personal and unit.
 * A municipality has level 8 and its bare name as title; a city inside a province has a lower level
 * and the two-character province in front of its name ("广东广州"), which TaxCalcFragment strips.
 */
class CityBean(
    private val title: String,
    private val level: Int,
    private val pensionPersonal: String,
    private val pensionUnit: String,
    private val treatmentPersonal: String,
    private val treatmentUnit: String,
    private val unemploymentPersonal: String,
    private val unemploymentUnit: String,
    private val injuryPersonal: String,
    private val injuryUnit: String,
    private val fertilityPersonal: String,
    private val fertilityUnit: String,
    private val providentFundPersonal: String,
    private val providentFundUnit: String
) : Serializable {
    fun getTitle() = title
    fun getLevel() = level
    /**
     * Each rate comes back as unparsed text in percent, so callers must convert it to a number
     * before any arithmetic. Each Personal and Unit pair covers one insurance or the housing fund.
     */
    fun getPensionPersonal() = pensionPersonal
    fun getPensionUnit() = pensionUnit
    fun getTreatmentPersonal() = treatmentPersonal
    fun getTreatmentUnit() = treatmentUnit
    fun getUnemploymentPersonal() = unemploymentPersonal
    fun getUnemploymentUnit() = unemploymentUnit
    fun getInjuryPersonal() = injuryPersonal
    fun getInjuryUnit() = injuryUnit
    fun getFertilityPersonal() = fertilityPersonal
    fun getFertilityUnit() = fertilityUnit
    fun getProvidentFundPersonal() = providentFundPersonal
    fun getProvidentFundUnit() = providentFundUnit
}
