/*
 * Exercises the settings screen under Robolectric: version label, consent toggle, links to the
 * agreement page and about screen, the unregister and revoke flows, and the update check against
 * the stub API server. Consent lives in PrivacyConfig and links in PrefsHelper, which outlive the
 * activity, so tests set them before open() and read them after clicks. Timed steps run through
 * idle(), which advances the main looper's clock so delayed work runs without real waiting.
 * tearDown stops any server and Koin so each test starts fresh.
 */
package com.melnedor.feedback

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.di.App
import com.common.util.PrefsHelper
import com.jf.powersave.almighty.R
import com.melnedor.nouuxqef.web.WebActivity
import com.privacy.config.PrivacyConfig
import com.stub.server.API_DATA
import com.stub.server.ApiStubServer
import com.stub.server.awaitMain
import com.stub.server.startApiServer
import com.widget.dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private var server: ApiStubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        stopKoin()
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Moves the main looper's clock forward by ms and runs everything that falls due, including
     * delayed posts.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsVersionTogglesConsentAndOpensStoredAgreementAndAbout() {
        // The agreement link is read from prefs, and the web page started later must carry this
        // exact url extra.
        PrefsHelper.putString("user_agreement", "https://h5.example/user.html")
        val activity = open()
        assertEquals("V 1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        // With no channel metadata set, the unregister row is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_account_unregist).visibility)

        val check = activity.findViewById<View>(R.id.iv_check)
        assertFalse(check.isSelected)
        check.performClick()
        assertTrue(check.isSelected && PrivacyConfig.isAgreed())

        activity.findViewById<View>(R.id.rl_invite1).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://h5.example/user.html", web.getStringExtra("url"))
        activity.findViewById<View>(R.id.rl_gywm).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unregisterRowIsHiddenOnVivoChannels() {
        val app = RuntimeEnvironment.getApplication()
        // Writes channel metadata into the package info before open(), since the screen reads it
        // while setting up the row.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "vivo_store")
        assertEquals(View.GONE, open().findViewById<View>(R.id.rl_account_unregist).visibility)
    }

    @Test
    fun unregisterAndDeleteClearConsentAndExitAfterThreeSeconds() {
        PrivacyConfig.setAgreed(true)
        (App.CONTEXT as App).initUmeng() // as the splash does on agreement: activities get tracked
        val first = open()
        first.findViewById<View>(R.id.rl_account_unregist).performClick()
        val step1 = ShadowDialog.getLatestDialog()
        step1.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        val step2 = ShadowDialog.getLatestDialog()
        // Unregistering asks twice: the second confirm must sit in a new dialog.
        assertNotSame(step1, step2)
        step2.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // At 2.9 s consent is still on; only once the 3 s delay has passed (2.9 + 0.2 s) is it
        // cleared and the activity finished.
        idle(2900)
        assertTrue(PrivacyConfig.isAgreed())
        idle(200)
        assertFalse(PrivacyConfig.isAgreed())
        assertTrue(first.isFinishing)

        PrivacyConfig.setAgreed(true)
        val second = open()
        second.findViewById<View>(R.id.rl_delete_user).performClick()
        // Revoking needs one confirmation only and uses the same 3 s delay before clearing consent
        // and finishing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        idle(3000)
        assertFalse(PrivacyConfig.isAgreed())
        assertTrue(second.isFinishing)
    }

    @Test
    fun updateCheckShowsDialogForNewerVersionElseToast() {
        server = startApiServer()
        val activity = open()
        activity.findViewById<View>(R.id.rl_update1).performClick()
        // The check is asynchronous; this waits until an UpdateDialog is the latest dialog, since
        // the stub reports 1.0.1 against the installed 1.0.0.
        awaitMain { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("发现新版本 V1.0.1", dialog.findViewById<TextView>(R.id.tv_update_version).text.toString())

        server!!.stop()
        val same = File.createTempFile("api-data", ".json")
        // Restarts the stub with a copy of its data whose version equals the installed one, so the
        // check must answer with the up-to-date toast.
        same.writeText(API_DATA.readText().replace("\"1.0.1\"", "\"1.0.0\""))
        server = startApiServer(same)
        // Lets main-looper work left from the first check run before tapping again.
        idle(600)
        activity.findViewById<View>(R.id.rl_update1).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }
}
