/*
 * Draws a short white text label centred in its bounds, sized to the measured text so layouts can
 * use its intrinsic width and height.
 */
package app.feed

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue

class TextBadgeDrawable(res: Resources, private var text: CharSequence) : Drawable() {
    private var paint = Paint(1).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0f, res.displayMetrics)
    }
    /**
     * Height is the font's recommended line spacing, and width rounds the measured advance to the
     * nearest pixel, so 41.6 becomes 42.
     */
    private var textHeight: Int = paint.getFontMetricsInt(null)
    private var textWidth: Int = (paint.measureText(text, 0, text.length) + 0.5).toInt()

    override fun draw(canvas: Canvas) {
        // The y coordinate is the baseline, so the text sits above the vertical centre rather than
        // centred on it.
        canvas.drawText(text, 0, text.length, bounds.centerX().toFloat(), bounds.centerY().toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = this.textWidth

    override fun getIntrinsicHeight(): Int = this.textHeight

    companion object
}
