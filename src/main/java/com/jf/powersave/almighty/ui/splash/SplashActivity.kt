/*
 * Runs the splash screen. It stores the agreement page links, gets privacy consent, plays an
 * animation and then opens the main screen after a delay. playSplashAnimation posts goMainTask on
 * the shared handler. That task passes startIndex to navigateToMain. onDestroy drops any task
 * still pending.
 */
package com.jf.powersave.almighty.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.melnedor.app.MainActivity
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.privacy.config.PrivacyConfig
import com.network.api.ApiClient
import com.common.util.ChannelUtil
import com.common.util.PrefsHelper
import com.common.util.LogUtil
import com.app.di.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    private val handler = Handler()
    /**
     * This is the tab index passed on to the main screen. It is set from the launching intent just
     * before the delayed task is posted, so the task always reads the set value.
     */
    private var startIndex = 0

    private val goMainTask = object : Runnable {
        override fun run() {
            LogUtil.d("splash", "goMain")
            navigateToMain(startIndex)
        }
    }

    override fun getLayoutId() = R.layout.sj_activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        // This runs before the consent check, so the links are stored or requested whether or not
        // the user has agreed yet.
        getAgreementList()
        if(PrivacyConfig.isAgreed()){
            startSplash()
        }else{
            //需同意隐私协议才能下一步
            PrivacyDialog.show(this,object :
                PrivacyDialog.Callback {
                // Consent is saved first so later launches skip the dialog. The app-level init
                // call runs only on this path.
                override fun onAgree() {
                    //同意
                    PrivacyConfig.setAgreed(true)
                    (App.CONTEXT as App).initUmeng()
                    startSplash()
                }

                override fun onDisagree() {
                    finish()
                }
            })
        }
    }

    private fun getAgreementList() {
        val channel = ChannelUtil.getChannel(this)
        // Channels whose name contains this text get fixed links written at once, with no network
        // call. All other channels fetch the links.
        if (channel.contains("baidu")){
            PrefsHelper.putString(
                "privacy_agreement",
                "https://h5.example/protocol-config/qnxfzs/1f5fc793b0b9499a8907dc810c6a3699.html"
            )
            PrefsHelper.putString(
                "user_agreement",
                "https://h5.example/protocol-config/qnxfzs/0776fb200f7f43cea494cea062e0b816.html"
            )
            PrefsHelper.putString(
                "sdk_list_agreement",
                "https://h5.example/protocol-config/qnxfzs/422d7ea39afe448898c771c2d5652ef5.html"
            )
            PrefsHelper.putString(
                "detailed_list_agreement",
                "https://h5.example/protocol-config/qnxfzs/30e43258fc7541edb9b37721a28d9364.html"
            )
        }else{
            // The fetch runs on the IO dispatcher in a scope not tied to this activity, so the
            // preferences may be written after the splash has moved on.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val service = ApiClient(
                        2
                    ).createService()
                    // 在后台线程执行网络请求
                    val result = service.getProtocolList()
                    // Only a 200 code with non-null data changes anything. Otherwise, or on any
                    // exception, the links stored earlier stay as they were.
                    if (result.code == 200 && result.data != null) {
                        for (i in result.data!!.iterator()) {
                            // Types 1, 2, 7 and 8 go to the privacy, user, SDK-list and
                            // detailed-list keys. Null entries and other types are skipped. A
                            // later entry of the same type overwrites an earlier one.
                            if (i?.protocolType == 1) {
                                PrefsHelper.putString(
                                    "privacy_agreement",
                                    i.protocolUrl
                                )
                            }
                            if (i?.protocolType == 2) {
                                PrefsHelper.putString("user_agreement", i.protocolUrl)
                            }
                            if (i?.protocolType == 7) {
                                PrefsHelper.putString(
                                    "sdk_list_agreement",
                                    i.protocolUrl
                                )
                            }
                            if (i?.protocolType == 8) {
                                PrefsHelper.putString(
                                    "detailed_list_agreement",
                                    i.protocolUrl
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 网络异常
                }
            }
        }
    }

    /** 真正进入 Splash 动画阶段  */
    private fun startSplash() {
        playSplashAnimation()
    }

    fun playSplashAnimation() {
        val ani =
            findViewById<LottieAnimationView>(R.id.iv_ani)
        ani.visibility = View.VISIBLE
        ani.playAnimation()
        // A missing extra gives index 0.
        startIndex = intent.getIntExtra("index", 0)
        // The main screen opens 3000 ms after playback starts, without waiting for the animation
        // to end.
        handler.postDelayed(goMainTask, 3000)
    }

    private fun navigateToMain(index: Int) {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("tag", "splash")
            putExtra("index", index)
            putExtra("fromTag", 1)
            // CLEAR_TOP reuses a main screen already in the back stack by clearing the activities
            // above it. The finish call below then removes the splash, so Back does not return to
            // it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels a pending goMainTask so no navigation starts after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
