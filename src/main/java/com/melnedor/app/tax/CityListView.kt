package com.melnedor.app.tax

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** The city list of SelectCityActivity: a plain ListView. */
class CityListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs)
