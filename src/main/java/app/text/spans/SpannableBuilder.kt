package app.text.spans

import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * A SpannableStringBuilder that takes SpanStyles. The append forms add text at the end; the
 * styling forms (addSpans, build, appendWithStyles) style the first occurrence of a piece of
 * text already in the builder. appendStyled does either: it styles the text where it already
 * occurs (as in a formatted string that names it), and appends it styled otherwise.
 */
class SpannableBuilder(text: CharSequence = "") : SpannableStringBuilder(text) {

    override fun append(text: CharSequence?): SpannableBuilder {
        super.append(text)
        return this
    }

    fun append(text: CharSequence, vararg styles: SpanStyle): SpannableBuilder {
        val start = length
        super.append(text)
        return applyStyles(start, length, *styles)
    }

    fun appendStyledInPlace(text: CharSequence, vararg styles: SpanStyle): SpannableBuilder = append(text, *styles)

    fun appendStyled(text: CharSequence, vararg styles: SpanStyle): SpannableBuilder {
        return if (text.isNotEmpty() && indexOf(text.toString()) >= 0) addSpans(text, *styles) else append(text, *styles)
    }

    fun appendWithStyles(text: CharSequence, vararg styles: SpanStyle): SpannableBuilder = appendStyled(text, *styles)

    /**
     * Does nothing when the text is empty or does not occur.
     */
    fun addSpans(text: CharSequence, vararg styles: SpanStyle): SpannableBuilder {
        if (text.isEmpty()) return this
        val start = indexOf(text.toString())
        if (start < 0) return this
        return applyStyles(start, start + text.length, *styles)
    }

    fun build(text: CharSequence, vararg styles: SpanStyle): CharSequence = addSpans(text, *styles)

    fun applyStyles(start: Int, end: Int, vararg styles: SpanStyle): SpannableBuilder {
        if (start < end) {
            for (style in styles) {
                setSpan(style.createSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return this
    }
}
