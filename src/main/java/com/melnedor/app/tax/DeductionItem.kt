package com.melnedor.app.tax

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A special additional deduction: its name, its monthly amount in yuan, and whether it is chosen. */
@Parcelize
class DeductionItem(val name: String, val amount: Int, var isChecked: Boolean) : Parcelable
