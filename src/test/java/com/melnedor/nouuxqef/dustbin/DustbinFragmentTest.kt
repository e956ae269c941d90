/*
 * Tests the dustbin fragment: text typed into AddDustbinDialog is saved as a paper ball in
 * DustbinStore, the thrown count is kept in PrefsHelper under dustbinCount, and the fragment
 * updates its images, tip and list to match. ClearDustbinDialog empties both store and count and
 * then shows ClearDustbinSuccessDialog. Taps are spaced by idle(), since a click inside the guard
 * interval after the last one is ignored. Koin is stopped after each test.
 */
package com.melnedor.nouuxqef.dustbin

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.common.util.PrefsHelper
import com.jf.powersave.almighty.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DustbinFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun host(): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = DustbinFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    // Waits past the double-click guard
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Null text leaves the field as the dialog restored it, which is how the draft test reads the
     * kept draft.
     */
    private fun View.openAdd(text: String?): AddDustbinDialog {
        idle()
        findViewById<View>(R.id.iv_add).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AddDustbinDialog
        if (text != null) dialog.findViewById<EditText>(R.id.edt_content)!!.setText(text)
        return dialog
    }

    private fun View.throwPaper(text: String) = openAdd(text).findViewById<View>(R.id.tv_sure)!!.performClick()

    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun throwingPaperBallsFillsTheDustbinNewestFirst() {
        val root = host()
        assertTrue(root.visible(R.id.tv_add_tip))
        // Two throws: the second, padded with spaces, is stored trimmed, and the newest comes
        // first, so ids read 2 then 1.
        root.throwPaper("烦恼一")
        root.throwPaper("  烦恼二 ")
        assertEquals(2, PrefsHelper.getInt("dustbinCount"))
        assertEquals(listOf("烦恼二", "烦恼一"), DustbinStore.getItems().map { it.content })
        assertEquals(listOf(2, 1), DustbinStore.getItems().map { it.id })
        // With two balls img2 is shown and img3 is not, so the picture follows the count.
        assertTrue(root.visible(R.id.tv_clear) && root.visible(R.id.img2) && !root.visible(R.id.img3))
        assertFalse(root.visible(R.id.tv_add_tip))
        assertEquals(2, root.findViewById<RecyclerView>(R.id.rv_dustbin).adapter!!.itemCount)
    }

    @Test
    fun cancelKeepsTheDraftAndBlankTextIsNotThrown() {
        val root = host()
        val first = root.openAdd("草稿")
        first.findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertFalse(first.isShowing)
        val second = root.openAdd(null)
        assertEquals("草稿", second.findViewById<EditText>(R.id.edt_content)!!.text.toString())
        // The counter shows the draft's 2 characters against the 1000 limit.
        assertEquals("2/1000", second.findViewById<TextView>(R.id.tv_count)!!.text.toString())
        second.findViewById<EditText>(R.id.edt_content)!!.setText("   ")
        second.findViewById<View>(R.id.tv_sure)!!.performClick()
        // Text that is blank after trimming is refused: the dialog stays open and nothing is
        // stored.
        assertTrue(second.isShowing)
        assertEquals(0, DustbinStore.getItems().size)
        second.findViewById<EditText>(R.id.edt_content)!!.setText("扔掉")
        // Waits past the guard, since the refused tap on sure just before would block this one.
        idle()
        second.findViewById<View>(R.id.tv_sure)!!.performClick()
        // A successful throw clears the saved draft.
        assertEquals("", PrefsHelper.getString("dustbin_history"))
        assertEquals(1, PrefsHelper.getInt("dustbinCount"))
    }

    @Test
    fun countStopsAtAThousand() {
        // Starting at the 1000 limit, one more throw is refused with a toast, leaving count and
        // store unchanged.
        PrefsHelper.put("dustbinCount", 1000)
        host().throwPaper("再来一个")
        assertEquals("最多支持丢入1000个纸团", ShadowToast.getTextOfLatestToast())
        assertEquals(1000, PrefsHelper.getInt("dustbinCount"))
        assertEquals(0, DustbinStore.getItems().size)
    }

    @Test
    fun clearingEmptiesTheDustbinAndReportsSuccess() {
        val root = host()
        root.findViewById<View>(R.id.iv_center).performClick()
        // With an empty dustbin the center tap opens no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null)
        root.throwPaper("旧事")
        idle()
        root.findViewById<View>(R.id.iv_center).performClick()
        (ShadowDialog.getLatestDialog() as ClearDustbinDialog).findViewById<View>(R.id.bt_quit)!!.performClick()
        assertEquals(0, PrefsHelper.getInt("dustbinCount"))
        assertEquals(0, DustbinStore.getItems().size)
        assertTrue(root.visible(R.id.tv_add_tip) && !root.visible(R.id.img1) && !root.visible(R.id.rv_dustbin))
        // The clear dialog is replaced by the success dialog, which is still showing.
        assertTrue(ShadowDialog.getLatestDialog() is ClearDustbinSuccessDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
