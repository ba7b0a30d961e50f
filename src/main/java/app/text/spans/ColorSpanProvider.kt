/*
 * Builds a foreground color span when isBackground is 0 and a background color span for any other
 * value.
 */
package app.text.spans

import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan

class ColorSpanProvider(private val isBackground: Int, private val color: Int) : SpanStyle {

    override fun createSpan(): Any {
        return when (isBackground) {
            0 -> ForegroundColorSpan(color)
            else -> BackgroundColorSpan(color)
        }
    }
}
