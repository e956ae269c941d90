/*
 * Shows a finish screen with a back button and two links that open either the charging history or
 * the device info screen. Each link finishes this activity after starting the next one, so Back
 * does not return here.
 */
package com.melnedor.battery.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnedor.app.base.BaseActivity
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper
import com.gyf.immersionbar.ImmersionBar
import com.jf.powersave.almighty.R

class OptFinishActivity : BaseActivity() {
    /**
     * Keeps the base setup, then switches the status bar to light icons.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarDarkFont(false)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_opt_finish
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_com_title))
        val ivBack: ImageView = findViewById(R.id.iv_com_back)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val tvHistory = findViewById<TextView>(R.id.tv_history)
        ViewClickHelper.bindClick(tvHistory, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                startActivity(Intent(this@OptFinishActivity, ChargingHistoryActivity::class.java))
                // Finishing right after the launch drops this screen from the back stack.
                finish()
            }
        })
        val tvDetail = findViewById<TextView>(R.id.tv_detail)
        ViewClickHelper.bindClick(tvDetail, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                startActivity(Intent(this@OptFinishActivity, DeviceInfoActivity::class.java))
                // Same pattern as the history link: open the device info screen, then close this
                // one.
                finish()
            }
        })
    }

    /**
     * Nothing is held by this screen that needs releasing.
     */
    override fun release() {

    }
}
