/*
 * Fills the whole view with a vertical gradient, rebuilt on every onDraw from the colour passed to
 * setColor; setColor invalidates, so the view redraws with the new colour.
 */
package com.velretix.drama.max.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/** A panel that fades from transparent at its top to a solid colour at its bottom. */
class ColorPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint()
    private var color = Color.TRANSPARENT

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Masking with 0x00FFFFFF keeps red, green and blue but zeroes alpha, so 0xFF123456 fades
        // from 0x00123456 at y 0 to opaque at the bottom.
        paint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            color and 0x00FFFFFF, color, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
