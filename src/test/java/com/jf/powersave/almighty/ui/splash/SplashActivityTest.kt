/*
 * Runs SplashActivity under Robolectric along its consent paths: a first run with agree or
 * disagree, links fetched from the local API server, and a second run with a channel set in
 * meta-data. Consent is read back through PrivacyConfig. The delayed start of MainActivity is
 * timed by advancing the main looper. Koin is stopped after each test so the next test's
 * application can start it anew.
 */
package com.jf.powersave.almighty.ui.splash

import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.app.di.App
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.common.util.PrefsHelper
import com.jf.powersave.almighty.R
import com.melnedor.app.MainActivity
import com.privacy.config.PrivacyConfig
import com.stub.server.awaitMain
import com.stub.server.startApiServer
import com.widget.adapter.loadmore.LoadMoreViews
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun firstRunAgreeStoresConsentAndOpensMainAfterThreeSeconds() {
        // App ran its main-process branch: Koin and the load-more footer are set up.
        assertTrue(GlobalContext.getOrNull() != null)
        assertTrue(LoadMoreModuleConfig.defLoadMoreView is LoadMoreViews)
        // Without channel meta-data, the stored channel is "official".
        assertEquals("official", PrefsHelper.getString("dst_chl"))

        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()

        assertTrue(PrivacyConfig.isAgreed())
        // 2.9 s of looper time is not enough and nothing has started yet; 0.2 s more crosses the 3
        // s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity learns it came from the splash through the "tag" extra.
        assertEquals("splash", next.getStringExtra("tag"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun disagreeClosesTheSplash() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No looper time is needed: disagreeing finishes the splash at once and writes no consent.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_disagree).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(PrivacyConfig.isAgreed())
    }

    @Test
    fun otherChannelsStoreTheLinksTheServerLists() {
        // Runs on the default channel with the server up. The links arrive asynchronously, so the
        // test waits until detailed_list_agreement is stored and then expects the server's privacy
        // and SDK-list links to be stored too.
        val server = startApiServer()
        try {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            awaitMain { PrefsHelper.getString("detailed_list_agreement").isNotEmpty() }
            assertEquals("https://h5.example/protocol-config/qnxfzs/privacy.html", PrefsHelper.getString("privacy_agreement"))
            assertEquals("https://h5.example/protocol-config/qnxfzs/sdk-list.html", PrefsHelper.getString("sdk_list_agreement"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun secondRunOnBaiduChannelSkipsTheDialogAndStoresFixedLinks() {
        // Consent is given beforehand and a channel is set. The splash then shows no dialog,
        // stores a fixed user agreement link right after setup with no server running, and still
        // opens MainActivity after the 3 s delay.
        PrivacyConfig.setAgreed(true)
        val context = RuntimeEnvironment.getApplication()
        // Writes the channel into the app's own meta-data, where the splash looks for it.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu_01")

        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(PrefsHelper.getString("user_agreement").endsWith("0776fb200f7f43cea494cea062e0b816.html"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
