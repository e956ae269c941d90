/*
 * Lets the user pick a city from a fast-scrolling list and hands it back to the caller as the
 * "city" extra with RESULT_OK. initView sets up the title bar, adds a header row, loads cities
 * from CityStore into a CityAdapter and handles taps. findCachedView keeps view lookups in a map
 * keyed by id.
 */
package com.melnedor.app.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.StatusBarHelper

class SelectCityActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    private var cityList: List<CityBean>? = null

    override fun initView(state: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findCachedView(R.id.rl_top) as RelativeLayout)
        StatusBarHelper.setLightMode(this, true)
        (findCachedView(R.id.tv_title) as TextView).text = "所在地"

        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { finish() }

        // With a null parent, the layout params on the header's root element are not applied.
        val header = LayoutInflater.from(this).inflate(R.layout.item_hot_header, null)
        (findCachedView(R.id.listview) as CityListView).addHeaderView(header)

        cityList = CityStore.loadCities()
        (findCachedView(R.id.listview) as CityListView).also {
            it.isFastScrollEnabled = true

            it.adapter = CityAdapter(this, R.layout.city_item, cityList)

            it.setOnItemClickListener { parent, view, position, id ->
                // Position 0 is the header view.
                if (position == 0) {
                    return@setOnItemClickListener
                }
                // List positions include the header, so a tap on position 3 selects city index 2.
                val index = position - 1
                val intent = Intent()
                // The city is read from CityStore.getCities(), not from cityList, so both lists
                // must be in the same order for the index to match the row that was tapped.
                intent.putExtra("city", CityStore.getCities()[index])
                setResult(Activity.RESULT_OK, intent)

                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_city
    }

    override fun onRelease() {
    }

    override fun findCachedView(res: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![res]
        if (v == null) {
            v = this.findViewById(res)
            viewCache!![res] = v
        }
        return v
    }
}
