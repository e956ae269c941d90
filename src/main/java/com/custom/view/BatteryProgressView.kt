/*
 * Draws the battery from three rectangles on every frame; setProgress stores the raw percent and
 * requests a redraw.
 */
package com.custom.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A battery outline filled from the left to the given percent. */
class BatteryProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var progress = 0

    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2DD36F") }

    fun setProgress(percent: Int) {
        progress = percent
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The cap takes the right 6% of the width. The outline sits 2px in, so the 4px stroke is
        // not clipped.
        val cap = width * 0.06f
        val body = width - cap
        canvas.drawRect(2f, 2f, body - 2f, height - 2f, outline)
        canvas.drawRect(body, height * 0.3f, width.toFloat(), height * 0.7f, fill)
        // The percent is clamped to 0–100 only here, and the fill starts 6px inside. At width 200
        // and 50%, body is 188 and the right edge is 6 + 176 × 0.5 = 94.
        canvas.drawRect(6f, 6f, 6f + (body - 12f) * progress.coerceIn(0, 100) / 100f, height - 6f, fill)
    }
}
