/*
 * Wraps a view whose child ProgressBar shows a fraction from 0 to 1 as a percent, with a drawable
 * that can be swapped.
 */
package com.calsania.rooplay.progress

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar

import app.ui.setClipped

import net.dorlebex.rooplay.R

class ProgressView(val view: View) {
    private val progressBar: ProgressBar = view.findViewById(R.id.bar)

    init {
        progressBar.setClipped()
    }

    fun setDrawable(drawable: Drawable) {
        progressBar.progressDrawable = drawable
    }

    /**
     * toInt truncates, so 0.426 becomes 42; this matches the bar's default max of 100.
     */
    fun setProgress(progress: Float) {
        progressBar.progress = (progress * 100.0F).toInt()
    }
}
