/*
 * Shows a phone-cooling screen. It reads the current battery temperature and shows a normal or
 * too-hot message based on how long ago a saved time was. It lists running apps in a grid where a
 * tap toggles each app's selection. The commit button forwards the guide-page flag it received to
 * SplashActivity and closes this screen.
 */
package com.melnedor.battery.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.devicekit.battery.BatteryStatus
import com.apps.adapter.AppListAdapter
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper
import com.phone.check.PhoneValidator
import org.jetbrains.anko.startActivity
import java.util.Date

class CoolActivity : BaseActivity() {

    /**
     * Read from the "ifFromGuidePage" extra (false if absent) and passed unchanged to
     * SplashActivity.
     */
    private var fromGuidePage = false//是不是从引导页面进来
    private var timer: CountDownTimer? = null

    override fun initView(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "手机降温"
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)

        // toInt drops the fraction, so a reading of 38.7 shows as 38.
        findViewById<AppCompatTextView>(R.id.tv_number).text =
            BatteryStatus.getInstance().currentTemperature().toInt().toString()
        // The message follows elapsed time, not the temperature shown: less than 30 minutes
        // (1,800,000 ms) since "guide_cool_time" counts as normal. For example, 10 minutes ago
        // gives 600,000, which shows the normal background and text; 40 minutes gives 2,400,000,
        // which shows the too-hot one.
        if ((Date().time - PrefsHelper.getLong("guide_cool_time")) < 1000 * 60 * 30) {
            findViewById<LinearLayoutCompat>(R.id.ll_top_info).setBackgroundResource(R.mipmap.phone_cool_bg_d)
            findViewById<AppCompatTextView>(R.id.tv_tem_tip).text = "手机温度正常"
        } else {
            findViewById<LinearLayoutCompat>(R.id.ll_top_info).setBackgroundResource(R.mipmap.phone_cool_bg_higt)
            findViewById<AppCompatTextView>(R.id.tv_tem_tip).text = "手机温度过高"
        }

        //-------返回事件-----------------------
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ViewClickHelper.bindClick(ivBack, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                finish()
            }
        })
        val tvCommit = findViewById<TextView>(R.id.tv_commit)
        ViewClickHelper.bindClick(tvCommit, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                goToSplash()
            }
        })
    }

    //跳转到 降温动画页面
    private fun goToSplash() {
        // Uses the same extra key, so SplashActivity reads the flag back; finish keeps this screen
        // out of the back stack.
        startActivity<SplashActivity>(
            "ifFromGuidePage" to fromGuidePage
        )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun getLayoutId() = R.layout.phone_cool_activity
    /**
     * Built when the activity is constructed, with this activity passed in.
     */
    private val adapter = AppListAdapter(this)
    override fun initData() {
        StatusBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))

        // Six apps per row.
        findViewById<RecyclerView>(R.id.app_list).layoutManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.app_list).adapter = adapter

        val list = PhoneValidator.getRunningApps(this)
        // The count is the size of the whole running list, not of the selected items.
        findViewById<AppCompatTextView>(R.id.tv_app_number).text = "${list.size}个运行中的软件发热"
        adapter.setData(list)
        // Flips isSelect on the tapped item and redraws only that row; the count label above does
        // not change.
        adapter.setOnItemClick { position, item ->
            adapter.getData()[position].isSelect = !adapter.getData()[position].isSelect
            adapter.notifyItemChanged(position)
        }

    }

}
