/*
 * Subclasses give the layout and wire their views in initView, which onCreate calls after
 * setContentView and window sizing, so findViewById already finds those views there. The enter
 * animator targets the window's decor view on each onStart. dismiss plays the exit animator on
 * that same view and closes only when the animation ends.
 */
package com.widget.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog

/**
 * Base dialog: shows getLayoutId() at getDialogWidthRatio() of the screen width over a backdrop
 * dimmed by getDimAmount(), runs initView() once, and plays the enter and exit animators when set.
 */
abstract class BaseDialog(private val owner: Context) : AppCompatDialog(owner) {

    /**
     * Set while the exit animator plays and cleared when it ends.
     */
    private var leaving = false

    abstract fun getLayoutId(): Int

    protected open fun initView() {}
    open fun getDimAmount(): Float = 0.5f
    open fun getDialogWidthRatio(): Float = 0.85f
    open fun createEnterAnimator(): AnimatorSet? = null
    open fun createExitAnimator(): AnimatorSet? = null

    /** The views of getLayoutId() are always there once the dialog is created. */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    /** The context the dialog was made with (the activity that owns it). */
    fun ownerContext(): Context = owner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(getDimAmount())
            // Example: a 1080-pixel-wide screen at the default 0.85 gives a 918-pixel-wide dialog;
            // height wraps the content.
            it.setLayout((context.resources.displayMetrics.widthPixels * getDialogWidthRatio()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initView()
    }

    override fun onStart() {
        super.onStart()
        createEnterAnimator()?.apply { setTarget(window?.decorView); start() }
    }

    override fun dismiss() {
        val exit = createExitAnimator()
        // Without an exit animator, or on a second dismiss while one plays, the dialog closes
        // immediately.
        if (exit == null || leaving) {
            super.dismiss()
            return
        }
        leaving = true
        exit.setTarget(window?.decorView)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                leaving = false
                // Calls AppCompatDialog's dismiss directly; this class's own dismiss would find
                // leaving cleared and start a new exit animation.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
