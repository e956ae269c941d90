/*
 * Shows a three-page swipeable screen with a fixed tab strip and two click targets in the header
 * and footer. The title list built in setupViews feeds ModeAdapter, which sets the page count and
 * tab labels. Tab selection is matched back against those same strings to recolor the top bar and
 * tab bar and to swap which of three icons shows its selected image. Because pages and styling are
 * keyed by position and by label text, the title list, getItem and the listener must be kept in
 * the same order and spelling.
 */
package com.melnedor.battery.ui

import android.graphics.Color
import android.graphics.Paint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melnedor.app.tax.TaxCalcFragment
import com.melnedor.nouuxqef.monthpay.MortgageFragment2
import com.melnedor.nouuxqef.web.WebNavigator
import com.melnedor.app.base.BaseFragment
import com.melnedor.feedback.SettingsActivity
import com.google.android.material.tabs.TabLayout
import com.jf.powersave.almighty.R
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper
import kotlinx.android.synthetic.main.fragment_battery_home.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.ArrayList

class BatteryHomeFragment : BaseFragment() {

    override fun setupViews() {
        StatusBarHelper.fitTitleBar(requireActivity(), rl_top)

        // Order matters: index 0, 1 and 2 must line up with the fragments returned by
        // ModeAdapter.getItem.
        val list = ArrayList<String>().apply {
            add("电池管理")
            add("房贷计算")
            add("个税计算")
        }
        vp_content.adapter = ModeAdapter(childFragmentManager, list)

        // A limit of 3 is at least the page count, so every page stays built once created instead
        // of being destroyed when swiped away.
        vp_content.offscreenPageLimit = 3
        tab_mode.tabMode = TabLayout.MODE_FIXED
        // The tabs are created from the adapter's getPageTitle, so their text equals the strings
        // in list.
        tab_mode.setupWithViewPager(vp_content)

        tab_mode.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Styling is chosen by comparing the tab text with the literal titles. Any text
                // that matches none, or a null tab, falls to the else branch, which repeats the
                // first tab's dark styling.
                if (p0?.text == "电池管理") {
                    rl_top.setBackgroundColor(Color.parseColor("#121823"))
                    ll_tab.setBackgroundColor(Color.parseColor("#121823"))
                    iv_one.setImageResource(R.mipmap.yx_icon_home_selected)
                    iv_two.setImageResource(R.mipmap.yx_icon_diary_normal)
                    iv_three.setImageResource(R.mipmap.yx_icon_setting_normal)
                } else if (p0?.text == "房贷计算") {
                    rl_top.setBackgroundResource(R.color.colorAccent)
                    ll_tab.setBackgroundResource(R.color.colorAccent)
                    iv_one.setImageResource(R.mipmap.yx_icon_home_normal)
                    iv_two.setImageResource(R.mipmap.yx_icon_diary_selected)
                    iv_three.setImageResource(R.mipmap.yx_icon_setting_normal)
                } else if (p0?.text == "个税计算") {
                    rl_top.setBackgroundResource(R.color.colorAccent)
                    ll_tab.setBackgroundResource(R.color.colorAccent)
                    iv_one.setImageResource(R.mipmap.yx_icon_home_normal)
                    iv_two.setImageResource(R.mipmap.yx_icon_diary_normal)
                    iv_three.setImageResource(R.mipmap.yx_icon_setting_selected)
                } else {
                    rl_top.setBackgroundColor(Color.parseColor("#121823"))
                    ll_tab.setBackgroundColor(Color.parseColor("#121823"))
                    iv_one.setImageResource(R.mipmap.yx_icon_home_selected)
                    iv_two.setImageResource(R.mipmap.yx_icon_diary_normal)
                    iv_three.setImageResource(R.mipmap.yx_icon_setting_normal)
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

        })

        tv_beian.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Tapping the footer row opens the record-query page in the in-app web screen.
        ViewClickHelper.bindClick(ll_bn, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                WebNavigator.open(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")
            }
        })

        ViewClickHelper.bindClick(iv_setting, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                startActivity<SettingsActivity>()
            }

        })
    }


    /**
     * A position of 2 or more yields TaxCalcFragment. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the visible page reaches the resumed state.
     */
    inner class ModeAdapter(fm: FragmentManager, data: ArrayList<String>) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val titles: ArrayList<String> = data

        /**
         * getItem returns a new instance on each call, so page state lives in the pager's saved
         * state, not in this adapter.
         */
        override fun getItem(p0: Int): Fragment {
            return if (p0 == 0) {
                HomeFragment()
            } else if (p0 == 1) {
                MortgageFragment2()
            } else {
                TaxCalcFragment()
            }
        }

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * position must be within titles, or indexing throws.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    override fun onLazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Layout that supplies rl_top, vp_content, tab_mode and the other synthetic views used above.
     */
    override fun getLayoutId(): Int = R.layout.fragment_battery_home

}
