/*
 * Supplies one fade-in animator that moves a view's alpha from a chosen start value up to fully
 * opaque.
 */
package com.chad.library.adapter.base.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 透明度渐变动画
 */
class AlphaInAnimation(
    private val startAlpha: Float = 0.0f
) : AnimatorProvider {

    override fun createAnimators(view: View): Array<Animator> {
        // The fade is linear over 300 ms, so with startAlpha 0.5 the view reaches alpha 0.75 at
        // 150 ms.
        val animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f)
        animator.interpolator = LinearInterpolator()
        animator.duration = 300
        return arrayOf(animator)
    }

    companion object
}
