package app.text.spans

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * The span styles used with SpannableBuilder.
 */
object BoldSpans {
    @JvmStatic
    fun bold(): SpanStyle = TypefaceStyle(Typeface.BOLD)

    @JvmStatic
    fun italic(): SpanStyle = TypefaceStyle(Typeface.ITALIC)

    /**
     * Takes a resolved color value, not a resource id.
     */
    @JvmStatic
    fun foreground(color: Int): SpanStyle = ColorSpanProvider(0, color)

    private class TypefaceStyle(private val style: Int) : SpanStyle {
        override fun createSpan(): Any = StyleSpan(style)
    }
}
