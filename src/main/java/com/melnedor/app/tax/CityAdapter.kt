/*
 * Wraps ArrayAdapter over CityBean: a null list becomes an empty one, and each row's tv_city_name
 * shows the title.
 */
package com.melnedor.app.tax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jf.powersave.almighty.R

/** Lists the cities by title, one row of the given layout each. */
class CityAdapter(context: Context, private val resource: Int, cities: List<CityBean>?) :
    ArrayAdapter<CityBean>(context, resource, cities.orEmpty()) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is and only new rows are inflated, so every row layout
        // must contain tv_city_name.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        view.findViewById<TextView>(R.id.tv_city_name).text = getItem(position)?.getTitle()
        return view
    }
}
