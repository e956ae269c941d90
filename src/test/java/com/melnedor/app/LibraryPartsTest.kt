/*
 * Each test builds its own bare AppCompatActivity as a host. The main looper is advanced so
 * fragment commits and animators finish before views are read. tearDown stops Koin, which the
 * application starts for every test.
 */
package com.melnedor.app

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.animation.AlphaInAnimation
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The progress dialog, the fade-in animator and the default load-more footer. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * by lazy: built on first use inside a test, once Robolectric has set up that test's
     * application.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Test
    fun progressDialogShowsItsMessageOrTheLoadingMessage() {
        val dialog = ProgressDialogFragment()
        dialog.show(activity.supportFragmentManager, "progress")
        // show commits the fragment asynchronously, so its view exists only after the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        // With no message given, the dialog falls back to the loading text.
        assertEquals("加载中…", dialog.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
        val named = ProgressDialogFragment.newInstance(R.string.app_name)
        named.show(activity.supportFragmentManager, "named")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("省电管家", named.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
    }

    @Test
    fun alphaInFadesAViewIn() {
        val view = View(activity).apply { alpha = 0.3f }
        val animators = AlphaInAnimation().createAnimators(view)
        assertEquals(300L, animators.single().duration)
        animators[0].start()
        // Starting the animator sets alpha to 0 at once, whatever it was before; 350 ms of looper
        // time covers the 300 ms run up to 1.
        assertEquals(0f, view.alpha, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        assertEquals(1f, view.alpha, 0f)
    }

    @Test
    fun loadMoreFooterShowsTheFailedState() {
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, mutableListOf("a")),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: String) {}
        }
        // The load-more listener is set before the list is shown and the failure is reported.
        adapter.loadMoreModule.setOnLoadMoreListener {}
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        adapter.loadMoreModule.loadMoreFail()
        shadowOf(Looper.getMainLooper()).idle()
        // Of the four footer views, read in this order, only the failed one is expected to be
        // visible.
        val shown = listOf(R.id.loa_more_loaing_view, R.id.loa_more_loa_fail_view, R.id.loa_more_loa_complete_view, R.id.loa_more_loa_end_view)
            .map { list.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false, false), shown)
    }
}
