/*
 * Drives SettingsActivity under Robolectric: a click on its ll_bn view must start WebActivity.
 * WebActivity, built from that same intent, must then load the expected address into its WebView,
 * show 备案 as its title and finish when iv_back is clicked.
 */
package com.melnedor.nouuxqef.web

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.jf.powersave.almighty.R
import com.melnedor.feedback.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @After
    fun tearDown() {
        // Koin's context is global across tests, and startKoin throws while one is already
        // running, so it is stopped after each test.
        stopKoin()
    }

    @Test
    fun beianLinkOpensWebPageWithItsAddressAndTitle() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.ll_bn).performClick()
        // Robolectric only records this intent and launches nothing, so WebActivity is built by
        // hand from it next.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)

        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val url = "https://beian.miit.gov.cn/#/Integrated/recordQuery"
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("备案", web.findViewById<TextView>(R.id.tv_title).text.toString())
        web.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(web.isFinishing)
    }
}
