/*
 * Makes a drag shadow that draws a given drawable as a square of size pixels, with the touch point
 * at its centre.
 */
package com.calsania.rooplay.view.bonus.widget

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View

class ImageDragShadowBuilder(private val _drawable: Drawable, private val size: Int) : View.DragShadowBuilder() {
    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        // The bounds are fixed here, before the framework calls onDrawShadow, so the drawable
        // fills the square from the origin.
        _drawable.setBounds(0, 0, size, size)
        outShadowSize[size] = size
        // shr 1 halves size with integer division, so size 101 gives touch point (50, 50).
        outShadowTouchPoint[size shr 1] = size shr 1
    }

    override fun onDrawShadow(canvas: Canvas) {
        _drawable.draw(canvas)
    }
}
