/*
 * Both setters redraw at once. onDraw rebuilds the wave path on every frame and clips it to the
 * circle.
 */
package com.custom.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

/** A circle filled with water up to value / maxValue of its height, the surface drawn as a wave. */
class WaveProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var value = 0f
        set(v) {
            field = v
            invalidate()
        }

    var maxValue = 100f
        set(v) {
            field = v
            invalidate()
        }

    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.parseColor("#2DD36F")
    }
    private val water = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#802DD36F") }
    private val clip = Path()
    private val wave = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = minOf(w, h) / 2
        // The ratio is clamped to 0–1. For value 30 of 100 on a view 200px tall, the surface sits
        // at y 140.
        val top = h - h * (value / maxValue).coerceIn(0f, 1f)
        wave.reset()
        wave.moveTo(0f, h)
        var x = 0f
        while (x <= w) {
            // Two full sine periods span the width, sampled every 4px, with a peak height of h/30.
            wave.lineTo(x, top + sin(x / w * 4 * Math.PI).toFloat() * h / 30)
            x += 4f
        }
        // Closing the path down to the bottom corners turns the area under the wave into a shape
        // that can be filled.
        wave.lineTo(w, h)
        wave.close()
        clip.reset()
        clip.addCircle(w / 2, h / 2, radius, Path.Direction.CW)
        // Save and restore keep the circular clip from affecting the ring.
        canvas.save()
        canvas.clipPath(clip)
        canvas.drawPath(wave, water)
        canvas.restore()
        // The radius less 2 keeps the 4px stroke inside the circle.
        canvas.drawCircle(w / 2, h / 2, radius - 2f, ring)
    }
}
