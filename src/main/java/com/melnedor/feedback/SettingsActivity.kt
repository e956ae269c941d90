/*
 * Builds the settings screen: initView binds a click handler to each row, and most handlers only
 * act if PhoneValidator.checkAndRun invokes the lambda they pass it. Some rows open a web page
 * whose address is read from PrefsHelper, some start another activity, and one runs an update
 * check on a main-thread coroutine that may show UpdateDialog. Account unregister and delete both
 * end by posting the shared exitRunnable on handler with a 3000 ms delay. onDestroy cancels the
 * coroutine kept in updateCheckJob and clears mainHandler.
 */
package com.melnedor.feedback

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.melnedor.nouuxqef.web.WebNavigator
import com.melnedor.app.base.BaseActivity
import com.google.gson.Gson
import com.jf.powersave.almighty.R
import com.network.api.ApiClient
import com.network.api.ApiResponse
import com.common.util.ActivityTracker
import com.common.util.AppVersionUtil
import com.common.util.ChannelUtil
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ToastUtil
import com.common.util.VersionChecker
import com.common.util.ViewClickHelper
import com.umeng.analytics.MobclickAgent
import com.data.model.VersionInfo
import com.data.model.VersionRequest
import com.data.model.VersionResponse
import com.phone.check.PhoneValidator
import com.widget.dialog.DeleteDialog
import com.widget.dialog.LogoutDialog
import com.widget.dialog.UpdateDialog
import com.privacy.config.PrivacyConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * 设置页面
 * 功能：展示版本信息、隐私协议勾选、检测更新、各类协议入口、账号注销
 */
class SettingsActivity : BaseActivity() {
    /**
     * Second-stage dialog, built with mode 1 by showLogoutDialog; its confirm starts the delayed
     * exit.
     */
    private var unregisterDialog: LogoutDialog? = null
    private var updateDialog: UpdateDialog? = null
    /**
     * First-stage dialog, built with mode 0; its confirm opens unregisterDialog, so unregistering
     * needs two confirmations.
     */
    private var logoutDialog: LogoutDialog? = null
    private var channel: String? = null
    private var deleteDialog: DeleteDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both confirm flows post exitRunnable here. The no-argument constructor binds to the looper
     * of the thread that builds the activity.
     */
    private var handler = Handler()
    /**
     * Runs 3000 ms after an unregister or delete confirmation. It clears pending work on handler,
     * sets agreement to false in PrivacyConfig so it no longer reports
     * consent, and then exits the whole app.
     */
    private val exitRunnable = Runnable {
        handler.removeCallbacksAndMessages(null)
        PrivacyConfig.setAgreed(false)
        ActivityTracker.getInstance().exitApp()
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_fragment_me
    }

    override fun initData() {
    }

    /**
     * Holds the job of the most recent update check. Each click overwrites it, and onDestroy
     * cancels whichever job it holds at that point.
     */
    private var updateCheckJob: Job? = null

    override fun initView(savedInstanceState: Bundle?) {
        channel = ChannelUtil.getChannel(this)

        // === 状态栏处理 ===
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_top))
        
        // === 返回按钮 ===
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // === 权限设置（隐藏）===
        val rlPermissionSettings = findViewById<RelativeLayout>(R.id.rl_permission_settings)
        rlPermissionSettings.visibility = View.GONE

        // === 版本号显示 ===
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // A version name of 1.2.3 is shown as "V 1.2.3".
        tvVersion.text = "V " + AppVersionUtil.getVersionName()

        // === 隐私协议勾选框 ===
        val ivProtocolCheck = findViewById<ImageButton>(R.id.iv_check)
        // The box starts from the stored consent flag, so it matches what PrivacyConfig reports
        // before any click.
        ivProtocolCheck.isSelected = PrivacyConfig.isAgreed()

        ViewClickHelper.bindClick(ivProtocolCheck) {
            PhoneValidator.checkAndRun(this) {
                // Flip the selection first, then persist the new state, so the stored flag always
                // equals what the box shows.
                ivProtocolCheck.isSelected = !ivProtocolCheck.isSelected
                PrivacyConfig.setAgreed(ivProtocolCheck.isSelected)
            }
        }

        // === 备案信息（打开备案查询页）===
        val tvBeian = findViewById<TextView>(R.id.tv_beian)
        tvBeian.paintFlags = Paint.UNDERLINE_TEXT_FLAG  // 下划线样式
        val llBeian = findViewById<LinearLayout>(R.id.ll_bn)
        // This row is not routed through PhoneValidator.checkAndRun, so it opens the filing page
        // in WebNavigator, under the title 备案, on every click.
        ViewClickHelper.bindClick(llBeian) {
            val url = "https://beian.miit.gov.cn/#/Integrated/recordQuery"
            WebNavigator.open(this, url, "备案")
        }

        // === 检测更新（使用版本检查接口）===
        val update = findViewById<RelativeLayout>(R.id.rl_update1)
        ViewClickHelper.bindClick(update) {
            PhoneValidator.checkAndRun(this) {
                // The analytics event is recorded before the request is built, so it counts clicks
                // that were let through, not successful checks.
                MobclickAgent.onEvent(this, "jcgx")
                // The request fields are sent as given. The channel is read fresh from ChannelUtil
                // rather than from the channel field.
                val versionReq = VersionRequest().apply {
                    this.appSource = "qnxfzs"
                    this.channelName = ChannelUtil.getChannel(this@SettingsActivity)
                    this.configKey = "version_message_info"
                }
                // Retrofit's suspend call leaves the main thread, so the toasts and the dialog
                // stay on it; the returned Job is kept in updateCheckJob.
                updateCheckJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val service = ApiClient(2).createService()
                        val result: ApiResponse<VersionResponse?> = service.checkUpdateStatus(versionReq)
                        val versionDetail  = result.data
                        val resStatus = result.code
                        // Only a 200 code with a non-null, non-empty configValue gets parsed.
                        // Every other answer shows the same "latest version" toast; a failed
                        // request shows that the check failed.
                        if (resStatus == 200 && versionDetail != null && !versionDetail.configValue.isNullOrEmpty()) {
                            // Gson throws on malformed JSON, which reaches the catch below and
                            // shows the failure toast. It can also return null, for example for
                            // input that is only whitespace.
                            val versionInfo = Gson().fromJson(versionDetail.configValue, VersionInfo::class.java)
                            // Only status 1 leads on to the version comparison. Any other status
                            // shows the latest-version toast.
                            if(versionDetail.status==1) {
                                val versionId = versionInfo?.versionId
                                val versionBody = versionInfo?.versionBody
                                val downloadUrl = versionInfo?.downloadUrl
                                // If versionInfo or versionId is null, neither a toast nor a
                                // dialog is shown and the check ends silently.
                                if (versionInfo != null && versionId != null) {
                                    // The current version name goes first and the server versionId
                                    // second. The dialog appears only when isNewer returns true.
                                    if (VersionChecker.isNewer(AppVersionUtil.getVersionName(), versionId)){
                                        // versionBody, downloadUrl and mustUpdate are asserted
                                        // non-null. If any is null, the NullPointerException lands
                                        // in the catch below and the user sees the failure toast.
                                        updateDialog = UpdateDialog(
                                            context = this@SettingsActivity,
                                            versionId = versionId,
                                            versionBody = versionBody!!,
                                            downloadUrl = downloadUrl!!,
                                            mustUpdate = versionInfo.mustUpdate!!
                                        )
                                        // The dialog is kept in updateDialog, so a later check
                                        // replaces the reference with a new dialog.
                                        updateDialog?.show()
                                    }else{
                                        // 服务端版本不比当前版本新 不更新
                                        ToastUtil.show("您已是最新版本")
                                    }
                                }
                            }else{
                                ToastUtil.show("您已是最新版本")
                            }
                        } else {
                            ToastUtil.show("您已是最新版本")
                        }
                    } catch (e: Exception) {
                        // Leaving the screen cancels the request, which needs no toast.
                        if (e !is CancellationException) ToastUtil.show("检查更新失败，请稍后重试")
                    }
                }
            }
        }

        // === 用户协议 ===
        val invite = findViewById<RelativeLayout>(R.id.rl_invite1)
        ViewClickHelper.bindClick(invite) {
            PhoneValidator.checkAndRun(this) {
                MobclickAgent.onEvent(this, "xhys")
                // The address is read from PrefsHelper under "user_agreement" at click time, so a
                // value stored after the screen opened is still used.
                WebNavigator.open(this, PrefsHelper.getString("user_agreement"), "用户协议")
            }
        }

        // === 关于我们 ===
        val about = findViewById<RelativeLayout>(R.id.rl_gywm)
        ViewClickHelper.bindClick(about) {
            PhoneValidator.checkAndRun(this) {
                MobclickAgent.onEvent(this, "gywm")
                // Anko's reified startActivity starts AboutActivity with no extras.
                startActivity<AboutActivity>()
            }
        }
        
        // === 意见反馈 ===
        val feedback = findViewById<RelativeLayout>(R.id.rl_yjfk)
        ViewClickHelper.bindClick(feedback) {
            PhoneValidator.checkAndRun(this) {
                MobclickAgent.onEvent(this, "yjfk")
                startActivity<FeedbackActivity>()
            }
        }

        // === 隐私协议 ===
        val privacy = findViewById<RelativeLayout>(R.id.rl_ys)
        ViewClickHelper.bindClick(privacy) {
            PhoneValidator.checkAndRun(this) {
                MobclickAgent.onEvent(this, "ysxy")
                // Like the user agreement row, this reads its address from PrefsHelper under
                // "privacy_agreement" on each click.
                WebNavigator.open(this, PrefsHelper.getString("privacy_agreement"), "隐私政策")
            }
        }

        // === 账号注销 ===
        val rlUnregist = findViewById<RelativeLayout>(R.id.rl_account_unregist)
        // The check is a case-sensitive substring match. A channel of "vivo_store" hides the row,
        // while "Vivo" leaves it visible.
        rlUnregist.visibility = if (ChannelUtil.getChannel(this).contains("vivo")) View.GONE else View.VISIBLE
        ViewClickHelper.bindClick(rlUnregist) {
            PhoneValidator.checkAndRun(this) {
                // The dialog is created once and reused. setOnConfirm runs on every click, but it
                // sets the same action each time.
                if (logoutDialog == null) logoutDialog = LogoutDialog(this, 0)
                logoutDialog?.setOnConfirm {
                    showLogoutDialog()
                }
                logoutDialog?.show()
            }
        }

        // === 第三方SDK列表 ===
        val rlSdk = findViewById<RelativeLayout>(R.id.rl_sdk)
        ViewClickHelper.bindClick(rlSdk) {
            PhoneValidator.checkAndRun(this) {
                // The SDK list and the personal-information list rows follow the same pattern,
                // each using its own PrefsHelper key and page title.
                WebNavigator.open(this, PrefsHelper.getString("sdk_list_agreement"), "第三方SDK列表")
            }
        }

        // === 收集个人信息 ===
        val rlDetailed = findViewById<RelativeLayout>(R.id.rl_detailed)
        ViewClickHelper.bindClick(rlDetailed) {
            PhoneValidator.checkAndRun(this) {
                WebNavigator.open(this, PrefsHelper.getString("detailed_list_agreement"), "收集个人信息明示清单")
            }
        }
        
        // === 删除用户 ===
        val rlDeleteUser = findViewById<RelativeLayout>(R.id.rl_delete_user)
        ViewClickHelper.bindClick(rlDeleteUser) {
            PhoneValidator.checkAndRun(this) {
                // Unlike unregistering, deletion needs only this one confirmation before the exit
                // is scheduled.
                if (deleteDialog == null) deleteDialog = DeleteDialog(this)
                deleteDialog?.setOnConfirm {
                    Toast.makeText(this, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                    // If confirm is pressed more than once, several copies are posted. The first
                    // copy to run calls removeCallbacksAndMessages(null) on handler, which drops
                    // the rest.
                    handler.postDelayed(exitRunnable, 3000)
                }
                deleteDialog?.show()
            }
        }

    }

    /**
     * Called only from the first-stage logoutDialog confirm. It lazily builds the mode-1 dialog
     * and reuses it on later calls.
     */
    fun showLogoutDialog() {
        if (unregisterDialog == null) unregisterDialog = LogoutDialog(this, 1)
        unregisterDialog?.setOnConfirm {
            Toast.makeText(this, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
            // Same 3000 ms delayed exit as the delete flow, so both paths clear consent and quit
            // the app the same way.
            handler.postDelayed(exitRunnable, 3000)
        }
        unregisterDialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes the pending suspend call throw CancellationException, which the
        // coroutine's catch skips without showing a toast.
        updateCheckJob?.cancel()
        mainHandler.removeCallbacksAndMessages(null)
    }

}
