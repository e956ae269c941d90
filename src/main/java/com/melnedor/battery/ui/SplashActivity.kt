/*
 * Shows a "cooling in progress" screen that ignores back presses. After three seconds it runs
 * PhoneValidator.checkAndRun, and in its callback opens CoolingResultActivity with from_statu 10
 * and the guide-page flag, then closes itself.
 */
package com.melnedor.battery.ui

import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.StatusBarHelper
import com.phone.check.PhoneValidator
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.phone_cool_animation_activity
    /**
     * Read from the incoming intent and forwarded to CoolingResultActivity.
     */
    var fromGuidePage = false//是不是从引导页面进来
    override fun initView(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "手机降温中"
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
    }

    /**
     * Left empty so back cannot leave during the wait.
     */
    override fun onBackPressed() {
        //屏蔽返回事件
    }
    override fun initData() {

        StatusBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        // Handler() here binds to the calling thread's looper, and the block runs after 3000 ms.
        Handler().postDelayed({
            PhoneValidator.checkAndRun(this) {
                startActivity<CoolingResultActivity>(
                    "from_statu" to 10, "ifFromGuidePage" to fromGuidePage
                )
                finish()
            }


        }, 3000)



    }
}
