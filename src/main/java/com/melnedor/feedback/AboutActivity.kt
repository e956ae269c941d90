/*
 * Fills the about screen in initView: the back icon finishes the activity and the version line is
 * built from AppVersionUtil's version name.
 */
package com.melnedor.feedback

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.common.util.AppVersionUtil
import com.common.util.StatusBarHelper
import com.jf.powersave.almighty.R
import com.melnedor.app.base.BaseActivity

/** 关于我们: the app's icon, name and version. */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.sj_activity_about

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Prefixed with "V " so a version name of 1.0.1 shows as "V 1.0.1".
        findViewById<TextView>(R.id.tv_about_version).text = "V " + AppVersionUtil.getVersionName()
    }
}
