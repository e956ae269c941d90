/*
 * Drives the feedback screen under Robolectric: each test builds the activity, types into its idea
 * and phone fields and taps commit, then checks toasts, the clipboard or what reached the stub API
 * server. Only the submitting test starts the server, so tearDown stops it when present. Koin is
 * always stopped so the next activity can start its DI container again.
 */
package com.melnedor.feedback

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import com.jf.powersave.almighty.R
import com.stub.server.ApiStubServer
import com.stub.server.awaitMain
import com.stub.server.startApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    private var server: ApiStubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        stopKoin()
    }

    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    /**
     * Sets both fields before the tap, so validation sees the two values together.
     */
    private fun FeedbackActivity.fill(idea: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(idea)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun submitSendsFeedbackToServerToastsReplyAndCloses() {
        server = startApiServer()
        val activity = open()
        activity.findViewById<View>(R.id.rb_gz).performClick()
        activity.fill("充电时发热严重", "13800138000")
        // Submission completes asynchronously; this waits on the main looper until the activity
        // finishes after the reply.
        awaitMain { activity.isFinishing }

        // single() also fails if the submit reached the server more than once.
        val stored = server!!.feedbacks.single()
        assertEquals("充电时发热严重", stored["content"].asString)
        assertEquals("13800138000", stored["contactInformation"].asString)
        // 3 is the type sent after the tap on rb_gz above.
        assertEquals(3, stored["feedbackType"].asInt)
        assertEquals("1.0.0", stored["appVersion"].asString)
        assertEquals("反馈已提交，编号 1，感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lengthPhoneAndBlankContentToastsAndServiceNumberCopy() {
        val activity = open()
        // 200 characters reach the limit, and the toast fires while typing, before any commit.
        activity.findViewById<EditText>(R.id.et_idea).setText("电".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        activity.fill("耗电快", "23800138000")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content of only spaces counts as blank, so the empty check works on trimmed text.
        activity.fill("   ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        // Copying from the dialog opened by tv_lxkf puts the service number on the system
        // clipboard and confirms with a toast.
        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
