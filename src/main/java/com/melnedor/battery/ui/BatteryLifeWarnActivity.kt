package com.melnedor.battery.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melnedor.battery.base.BaseActivity
import com.jf.powersave.almighty.R
import com.toolkit.helper.PrefsHelper
import com.toolkit.helper.StatusBarHelper
import com.toolkit.helper.ViewClickHelper

class BatteryLifeWarnActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_battery_life_warn
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarHelper.makeTransparent(this)

        // Set on every open, before the user acts, so the flag is true once this screen has been
        // shown.
        PrefsHelper.put("isFirst1", true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        ViewClickHelper.setClickAction(findViewById<TextView>(R.id.tv_jiance), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                startActivity(Intent(this@BatteryLifeWarnActivity, BatteryHealthActivity::class.java))
                // Finishing here means back from the health screen does not return to this
                // warning.
                finish()
            }
        })
    }

    override fun initData() {
    }

}
