/*
 * Shows a fixed explanation screen: the base activity inflates the layout from getLayoutId, then
 * initView fits the top bar under the status bar, sets the title and makes the back icon finish.
 * Views are found through findCachedView, which keeps each findViewById result in a map keyed by
 * id.
 */
package com.melnedor.app.tax

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.StatusBarHelper

class ExplainActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_item_explain
    }

    override fun initView(state: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findCachedView(R.id.rl_top) as RelativeLayout)
        StatusBarHelper.setLightMode(this, true)
        (findCachedView(R.id.tv_title) as TextView).text = "专项附加扣除说明"
        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { finish() }
    }

    override fun onRelease() {
    }

    override fun findCachedView(res: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![res]
        // A null result is stored but still counts as a miss, so an id that is not in the layout
        // is searched again on every call.
        if (v == null) {
            v = this.findViewById(res)
            viewCache!![res] = v
        }
        return v
    }
}
