/*
 * Tests the notebook flow: NotebookFragment lists notes and starts AddNotebookActivity, which
 * saves or deletes through NotebookStore and can open NotebookPictureDialog to pick a picture.
 * Robolectric records started activities without launching them, so editor() takes the next
 * started intent and builds the editor from it. NotebookStore keeps its contents across the steps
 * of one test, which is how the list sees what the editor saved. Koin is stopped after each test
 * so the next one can start it again.
 */
package com.melnedor.notebookpicture

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.jf.powersave.almighty.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotebookTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Hosts the fragment in a plain AppCompatActivity; commitNow plus idling the main looper makes
     * the view and its first load ready before returning.
     */
    private fun host(): Pair<AppCompatActivity, NotebookFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NotebookFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    /**
     * Fails on the null cast if the tap started nothing, so each call also checks that the editor
     * was launched.
     */
    private fun editor(from: AppCompatActivity): AddNotebookActivity {
        val intent: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(AddNotebookActivity::class.java, intent).setup().get()
    }

    private fun AddNotebookActivity.write(title: String, content: String) {
        findViewById<EditText>(R.id.edt_title).setText(title)
        findViewById<EditText>(R.id.edt_content).setText(content)
        findViewById<View>(R.id.tv_save).performClick()
    }

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun RecyclerView.row(position: Int): View {
        // Width is exactly 1080; height spec 0 is UNSPECIFIED, so the list lays out with no height
        // limit and the holder for position exists.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun addingANoteWithAPictureListsIt() {
        val (activity, fragment) = host()
        assertTrue(fragment.requireView().shown(R.id.ll_empty))
        fragment.requireView().findViewById<View>(R.id.iv_notebook_add).performClick()
        val editor = editor(activity)
        editor.findViewById<View>(R.id.iv_add_notebook_picture).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = editor.supportFragmentManager.findFragmentByTag("notebook_picture") as NotebookPictureDialog
        val grid = picker.requireView().findViewById<RecyclerView>(R.id.recycler_notebook_picture)
        // The third cell (position 2) is the picture later stored as icon_notebook_three.
        grid.row(2).findViewById<View>(R.id.iv_notebook_picture).performClick()
        picker.requireView().findViewById<View>(R.id.tv_notebook_picture_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog may be released or just hidden; either means the save closed the picker.
        assertTrue(picker.dialog == null || !picker.dialog!!.isShowing)
        editor.write("购物", "牛奶")
        assertTrue(editor.isFinishing)
        val note = NotebookStore.loadItems().single()
        assertEquals(listOf("购物", "牛奶"), listOf(note.title, note.subtitle))
        assertEquals(R.mipmap.icon_notebook_three, note.picture!!.imageRes)
        val view = fragment.requireView()
        assertTrue(view.shown(R.id.recycler_notebook) && !view.shown(R.id.ll_empty))
        val row = view.findViewById<RecyclerView>(R.id.recycler_notebook).row(0)
        assertEquals("购物", row.findViewById<TextView>(R.id.tv_notebook_title).text.toString())
    }

    @Test
    fun pickedPictureStaysCheckedOnResumeAndThePickerSurvivesRecreation() {
        val (activity, fragment) = host()
        fragment.requireView().findViewById<View>(R.id.iv_notebook_add).performClick()
        val controller = Robolectric.buildActivity(AddNotebookActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        controller.get().findViewById<View>(R.id.iv_add_notebook_picture).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = controller.get().supportFragmentManager.findFragmentByTag("notebook_picture") as NotebookPictureDialog
        val grid = { picker.requireView().findViewById<RecyclerView>(R.id.recycler_notebook_picture) }
        grid().row(2).findViewById<View>(R.id.iv_notebook_picture).performClick()
        // Pausing and resuming the editor must not reset the picker's choice, so row 2 still shows
        // the checked drawable.
        controller.pause().resume()
        val check = grid().row(2).findViewById<ImageView>(R.id.iv_notebook_picture_state)
        assertEquals(R.mipmap.check_box_yes, shadowOf(check.drawable).createdFromResId)
        // Recreated with the picker open, as on rotation: the framework rebuilds the picker.
        val again = controller.recreate().get()
        assertTrue(again.supportFragmentManager.findFragmentByTag("notebook_picture") is NotebookPictureDialog)
    }

    @Test
    fun newNotesGetTheirOwnKeyAndEditingKeepsOneEntry() {
        val (activity, fragment) = host()
        for (title in listOf("一", "二")) {
            // Each new note starts from the current date-time, and the store hands out keys 1 and
            // 2 in order.
            AddNotebookActivity.start(activity, PictureConfig(childIds = NotebookStore.currentDateTime()), fragment)
            editor(activity).write(title, "")
        }
        assertEquals(listOf(1, 2), NotebookStore.loadItems().map { it.iconRes })
        // Editing the first note keeps its key 1 but moves it to the end, and no second entry is
        // added.
        AddNotebookActivity.start(activity, NotebookStore.loadItems()[0], fragment)
        editor(activity).write("一改", "内容")
        assertEquals(listOf("二", "一改"), NotebookStore.loadItems().map { it.title })
        assertEquals(listOf(2, 1), NotebookStore.loadItems().map { it.iconRes })
    }

    @Test
    fun deletingTheLastNoteShowsTheEmptyState() {
        // Seeds the store before host() so the fragment's first load shows this note.
        NotebookStore.addItem(PictureConfig(1, intArrayOf(2024, 5, 1, 12, 0, 5), "午饭", "面"))
        val (activity, fragment) = host()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_notebook)
        val row = list.row(0)
        // 12:05 is afternoon
        assertEquals("  下午0:5", row.findViewById<TextView>(R.id.tv_notebook_day).text.toString())
        // Tapping a row opens the editor for that note; delete there asks for confirmation in
        // NotebookDeleteDialog.
        row.performClick()
        editor(activity).findViewById<View>(R.id.tv_delete).performClick()
        (ShadowDialog.getLatestDialog() as NotebookDeleteDialog).findViewById<View>(R.id.notebook_delete_sure)!!.performClick()
        assertTrue(NotebookStore.loadItems().isEmpty())
        // isShown is false once the list is hidden, while ll_empty becomes visible.
        assertTrue(fragment.requireView().shown(R.id.ll_empty) && !list.isShown)
    }
}
