/*
 * Drives MainActivity's bottom tabs and back key under Robolectric. Clicks switch which tab
 * fragment is visible and recolour the tab texts. Each page is added once and then reused, and a
 * recreate keeps the three pages while showing home again. Koin is stopped after each test.
 */
package com.melnedor.app

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jf.powersave.almighty.R
import com.melnedor.battery.ui.BatteryHomeFragment
import com.melnedor.nouuxqef.dustbin.DustbinFragment
import com.melnedor.notebookpicture.NotebookFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun eachTabShowsItsFragmentAndRestyles() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // ImmersionBar keeps a fragment of its own beside the tab pages.
        val tabs = { a: MainActivity -> a.supportFragmentManager.fragments.filter { it is BatteryHomeFragment || it is DustbinFragment || it is NotebookFragment } }
        val fm = activity.supportFragmentManager
        val accent = ContextCompat.getColor(activity, R.color.colorAccent)
        val grey = ContextCompat.getColor(activity, R.color.color_cccccc)
        // At start only the battery home page exists; the other pages are added on their first
        // click.
        assertTrue(tabs(activity).single() is BatteryHomeFragment)
        assertTrue(activity.findViewById<android.view.View>(R.id.ll_main_one).isSelected)

        activity.findViewById<android.view.View>(R.id.ll_main_two).performClick()
        // Clicks commit fragment transactions that run later, so they are executed before
        // visibility is checked.
        fm.executePendingTransactions()
        assertTrue(tabs(activity).filter { it.isVisible }.single() is DustbinFragment)
        // The selected tab's text takes the accent colour and the others turn grey.
        assertEquals(accent, activity.findViewById<TextView>(R.id.tv_main_two).currentTextColor)
        assertEquals(grey, activity.findViewById<TextView>(R.id.tv_main_one).currentTextColor)

        activity.findViewById<android.view.View>(R.id.ll_main_three).performClick()
        fm.executePendingTransactions()
        assertTrue(tabs(activity).filter { it.isVisible }.single() is NotebookFragment)

        activity.findViewById<android.view.View>(R.id.ll_main_one).performClick()
        fm.executePendingTransactions()
        assertTrue(tabs(activity).filter { it.isVisible }.single() is BatteryHomeFragment)
        // After every tab has been visited there are still three pages: switching back reuses the
        // existing page instead of adding a second copy.
        assertEquals(3, tabs(activity).size)

        // Recreated on the dustbin tab (as on rotation): the restored tabs are taken back, home shows.
        activity.findViewById<android.view.View>(R.id.ll_main_two).performClick()
        fm.executePendingTransactions()
        val again = controller.recreate().get()
        again.supportFragmentManager.executePendingTransactions()
        assertEquals(3, tabs(again).size)
        assertTrue(tabs(again).filter { it.isVisible }.single() is BatteryHomeFragment)
        again.findViewById<android.view.View>(R.id.ll_main_two).performClick()
        again.supportFragmentManager.executePendingTransactions()
        assertTrue(tabs(again).filter { it.isVisible }.single() is DustbinFragment)
        // Still three after switching on the recreated activity, so the restored pages are reused
        // rather than added beside new ones.
        assertEquals(3, tabs(again).size)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first back only shows the toast. The second comes with no time passing, well within
        // the two seconds, so it finishes the activity.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
