/*
 * Picks a view size inside a container whose width-to-height ratio stays within allowed ranges,
 * and sets margins to letterbox or pillarbox the view. The constructor parses the range string
 * once. Fit or FitView then finds the allowed ratio nearest the container ratio and sets the
 * view's ConstraintLayout margins. GetOrientation derives a screen orientation from the same
 * ranges.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class AspectRatioFitter(aspectRatios: String) {

    /**
     * Each range holds width/height ratios, so a value of 1.0 or more means at least as wide as
     * tall.
     */
    private val _aspectRanges = mutableListOf<ClosedRange<Double>>()

    init {
        _aspectRanges.clear()
        _aspectRanges.addAll(ParseAspectRanges(aspectRatios))
    }

    /**
     * "16:9" gives 16 / 9.0 ≈ 1.778. Text without a colon, or with spaces around the numbers,
     * makes this throw.
     */
    private fun ParseRatio(ratio: String): Double {
        val parts = ratio.split(":")
        return parts[0].toInt() / parts[1].toInt().toDouble()
    }

    fun FitView(view: View) {
        // Before the parent has been laid out its size is 0, and Fit then returns without changing
        // anything.
        val parent = view.parent as View
        Fit(view, parent.width.toDouble(), parent.height.toDouble())
    }

    fun Fit(view: View, containerWidth: Double, containerHeight: Double) {
        if (containerWidth <= 0 || containerHeight <= 0) return
        val containerRatio = containerWidth / containerHeight
        val targetRatio = FindAspect(containerRatio)
        Fit(view, containerWidth, containerHeight, targetRatio)
    }

    fun GetOrientation(): Int {
        for (range in _aspectRanges) {
            // Only the first range decides. With no ranges the loop is skipped and the method
            // falls through to sensor landscape.
            return if (range.endInclusive >= 1.0) {
                Log.d("Orientation", "AspectRatioFitter: RangeLandscape");
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                Log.d("Orientation", "AspectRatioFitter: RangePortrait");
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
        Log.d("Orientation", "AspectRatioFitter: RangeDefaultPortrait");
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * The ranges are separated by commas, as in "4:3-16:9,21:9". A single ratio becomes a range
     * holding one point. Parts with more than one dash are dropped.
     */
    private fun ParseAspectRanges(ranges: String): List<ClosedRange<Double>> =
        ranges.split(",")
            .asSequence()
            .map { it.split("-").map { p -> ParseRatio(p) } }
            .mapNotNull {
                when (it.size) {
                    2 -> it[0]..it[1]
                    1 -> it[0].let { v -> v..v }
                    else -> null
                }
            }
            .toList()

    /**
     * The container ratio is returned as it is if any range contains it. Otherwise the method
     * returns the nearest range bound. For ranges 4:3-16:9 and 21:9 and a ratio of 2.0, the
     * distances are 0.222 to 16:9 and 0.333 to 21:9, so 1.778 is chosen.
     */
    private fun FindAspect(containerAspect: Double): Double {
        var minDifference = Double.POSITIVE_INFINITY
        var aspect = 0.0
        for (range in _aspectRanges) {
            if (containerAspect > range.endInclusive) {
                val difference = containerAspect - range.endInclusive
                if (difference < minDifference) {
                    minDifference = difference
                    aspect = range.endInclusive
                }
            } else if (containerAspect < range.start) {
                val difference = range.start - containerAspect
                if (difference < minDifference) {
                    minDifference = difference
                    aspect = range.start
                }
            } else {
                aspect = containerAspect
                break
            }
        }
        return aspect
    }

    // Letterboxes the view inside its container with margins so that it keeps the desired aspect
    private fun Fit(view: View, containerWidth: Double, containerHeight: Double, desiredAspect: Double) {
        // The view takes the full width and shrinks in height. For example, 1000x1000 at 16:9
        // gives (1000 - 562.5) → 437, halved by shr 1 to 218 at the top and at the bottom.
        if (desiredAspect >= containerWidth / containerHeight) {
            val margin = maxOf(0.0, containerHeight - containerWidth / desiredAspect).toInt() shr 1
            (view.layoutParams as ConstraintLayout.LayoutParams).let {
                it.topMargin = margin
                it.bottomMargin = margin
                it.leftMargin = 0
                it.rightMargin = 0
            }
        } else {
            // The view takes the full height. For example, 2000x1000 at 1.778 gives 222, so the
            // margins are 111 at the left and 111 at the right. Any odd pixel is dropped.
            val margin = maxOf(0.0, containerWidth - containerHeight * desiredAspect).toInt() shr 1
            (view.layoutParams as ConstraintLayout.LayoutParams).let {
                it.topMargin = 0
                it.bottomMargin = 0
                it.leftMargin = margin
                it.rightMargin = margin
            }
        }
        // The new margins only take effect after a layout pass on the view and its parent.
        view.requestLayout()
        view.parent.requestLayout()
    }
}
