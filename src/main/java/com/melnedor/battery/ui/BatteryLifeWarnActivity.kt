/*
 * Shows a battery-life warning screen that saves a "seen" flag and offers two exits. The back icon
 * only closes the screen. The check button opens BatteryHealthActivity and then closes this
 * screen.
 */
package com.melnedor.battery.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper

class BatteryLifeWarnActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_battery_life_warn
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarHelper.setLightMode(this)

        // The flag is written as soon as the view is built, so it is saved even if the user leaves
        // at once with the back button.
        PrefsHelper.put("isFirst1", true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_jiance), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                startActivity(Intent(this@BatteryLifeWarnActivity, BatteryHealthActivity::class.java))
                // Finishing after starting the next screen takes this warning off the back stack,
                // so pressing back from the health screen skips it.
                finish()
            }
        })
    }

    override fun initData() {
    }

}
