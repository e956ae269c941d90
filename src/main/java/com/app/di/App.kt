/*
 * Sets up app-wide services when a process starts. It stores the application context in a
 * companion property, initializes MMKV, and on Android P and later gives WebView a per-process
 * data directory for any process whose name differs from the package name. Koin, the default
 * load-more footer, the channel value and the optional Umeng analytics are set up only in the
 * process whose name equals mainPackageName; every other process returns early. The process name
 * is read from /proc/self/cmdline, and MultiDex is installed in attachBaseContext, before onCreate
 * runs.
 */
package com.app.di

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView

import androidx.multidex.MultiDex

import com.analytics.config.AnalyticsSwitch
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.common.util.ActivityTracker
import com.common.util.ChannelUtil
import com.common.util.PrefsHelper
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.widget.adapter.loadmore.LoadMoreViews

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import kotlin.properties.Delegates

class App : Application(),Application.ActivityLifecycleCallbacks {
    private var handler = Handler()
    /**
     * Compared with the current process name in onCreate; a process with any other name stops
     * after MMKV and WebView setup.
     */
    private val mainPackageName = "com.jf.powersave.almighty"
    override fun onCreate() {
        super.onCreate()

        // Assigned first so App.CONTEXT is usable in every process; reading it before this line
        // throws, because the delegate is notNull.
        CONTEXT = applicationContext

        // 初始化 MMKV
        val context: Context = this
        // Runs before the process check, so MMKV is ready in all processes, not only the main one.
        MMKV.initialize(context)


        // On P and later, WebView cannot share one data directory across processes, so a process
        // named for example "pkg:remote" gets the suffix "pkg:remote".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            if (packageName != processName) {
                //判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName!!)
            }
        }

        // 获取当前进程名
        val processName = getProcessName(context)

        // All setup below runs only in the main process.
        if (!TextUtils.equals(mainPackageName, processName)) {
            return
        }

        // Koin is started here with INFO logging and this Application as its Android context.
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@App)
            modules(modules)
        }

        //上拉加载
        LoadMoreModuleConfig.defLoadMoreView = LoadMoreViews()

        MMKV.initialize(context)


        // 渠道包
        initChannel()

        //友盟统计
        if (AnalyticsSwitch.isEnabled()){
            initUmeng()
        }


    }

    /**
     * Calls preInit and then init with the same key and channel, turns on automatic page
     * collection and cross-process event syncing, then registers this App for activity callbacks.
     */
    fun initUmeng(){

        val context:Context = this
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(context));

        UMConfigure.init(
            context,  // 应用上下文对象，必填
            "YOUR_UMENG_APPKEY",  // AppKey
            ChannelUtil.getChannel(context),  //渠道名称，必填，最好动态获取
            1,  // 设备类型：手机
            ""  // Push 推送业务的 secret
        )

        // 设置页面收集模式（必填）
        // 选择AUTO模式，无需开发者再次埋点，SDK将自动采集，
        // 选择Manual模式，SDK不自动采集，开发者需要自己集成MobclickAgent.onPageStart / onPageEnd 。
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        // 开启进程同步（选填，默认为false) 开启后，在其他进程钟埋点会在主进程中积累后一起上传
        // 开启前，请先确认已开启Auto代码模式
        UMConfigure.setProcessEvent(true);

        registerActivityLifecycleCallbacks(this)
    }

    /**
     * 初始化渠道
     */
    private fun initChannel(){
        // Saves the channel under the key "dst_chl".
        PrefsHelper.put("dst_chl", ChannelUtil.getChannel(this))
    }

    private fun getProcessName(context: Context): String? {
        var processName: String? = null
        try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            var line = reader.readLine()
            reader.close()
            // 去除空格
            var startIndex = 0
            var endIndex = line.length - 1
            var pastStartingSpace = false
            // The first phase advances startIndex to the first printable character. The second
            // phase moves endIndex back to the last printable one. If the line is blank, the
            // result is an empty string.
            while (endIndex >= startIndex) {
                val isProcessChara = line[if (!pastStartingSpace) startIndex else endIndex] > ' '
                if (!pastStartingSpace) {
                    if (isProcessChara) {
                        pastStartingSpace = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (isProcessChara) {
                        break
                    } else {
                        endIndex--
                    }
                }
            }
            processName = line.subSequence(startIndex, endIndex + 1).toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return processName
    }

    /* 分包 */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Secondary dex files must load here so their classes are available before onCreate.
        MultiDex.install(base)
    }

    companion object {
        var CONTEXT: Context by Delegates.notNull()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Reports each destroyed activity to ActivityTracker.
        ActivityTracker.getInstance().trackDestroyed(activity)
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // Reports each resumed activity to ActivityTracker.
        ActivityTracker.getInstance().trackResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

}
