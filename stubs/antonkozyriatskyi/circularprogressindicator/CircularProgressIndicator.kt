// Stand-in for CircularProgressIndicator (com.github.antonKozyriatskyi:CircularProgressIndicator),
// published only on JitPack, which this build cannot reach. Draws the progress as a plain arc.
package antonkozyriatskyi.circularprogressindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private var current = 0.0
    private var max = 100.0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        color = Color.WHITE
    }
    private val bounds = RectF()

    /**
     * The body is empty, so progress changes are never animated here, whereas the library animates
     * them while animation is enabled.
     */
    fun setAnimationEnabled(enabled: Boolean) {
    }

    fun setProgress(current: Double, max: Double) {
        this.current = current
        this.max = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (max <= 0.0) return
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        val sweep = (360.0 * current.coerceIn(0.0, max) / max).toFloat()
        canvas.drawArc(bounds, -90f, sweep, false, paint)
    }
}
