/*
 * Turns an EditText into a token field: each selected AudienceItem becomes an AudienceSectionType
 * span on a one-character placeholder, followed by a plain space, and SpanViewBinder draws it.
 * After every text change a watcher reports the word at the cursor as search text and reports
 * tokens whose spans were deleted. setTokens rebuilds the whole text from the caller's list, and
 * tokenSpans must match the spans in the text for deletion detection to work.
 */
package app.audience

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.EditText
import app.richtext.SpanExtractor
import app.spans.SpanViewBinder
import app.text.SimpleTextWatcher

class AudienceTokenInput(
        container: ViewGroup,
        private val editText: EditText,
        private val delegate: TokenInputListener
) : SpanViewBinder.Listener<AudienceSectionType> {

    private val tokenSpanHelper = SpanViewBinder(container, editText, this)
    private val tokenSpans = mutableListOf<AudienceSectionType>()

    init {
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                tokenSpanHelper.invalidate()
                s?.let {
                    notifySearchText(it)
                    removeDeletedTokens(it)
                }
            }
        })

        tokenSpanHelper.setProvider(TokenLayoutHelper(container))
    }

    /**
     * Returns the live backing list, not a copy.
     */
    override fun getSpans(): List<AudienceSectionType> {
        return tokenSpans
    }

    override fun getSpanStart(span: AudienceSectionType): Int {
        return (editText.text as Spannable).getSpanStart(span)
    }

    companion object TokenBoundaries {
        /**
         * Returns the first index at or after position where Char.isWhitespace holds, or text.length if
         * none. A negative position is returned unchanged.
         */
        private fun scanForwardToSeparator(text: Spannable, position: Int): Int {
            var index = position
            while (index < text.length && index > -1) {
                if (text[index].isWhitespace()) {
                    return index
                }
                index++
            }
            return index
        }

        /**
         * Walks left until the character just before index carries a token span, or index reaches
         * 0. The result is where the typed query begins.
         */
        private fun scanBackToToken(text: Spannable, position: Int): Int {
            var index = position
            while (index > 0) {
                val spans = text.getSpans(index - 1, index, AudienceSectionType::class.java)
                if (spans.isNotEmpty()) {
                    break
                }
                index--
            }
            return index
        }
    }

    /**
     * Replaces all text and spans, then puts the cursor at the end so typing continues after the
     * last token. setText fires the watcher, which finds the new spans present and removes
     * nothing.
     */
    fun setTokens(tokens: List<AudienceItem>) {
        tokenSpans.clear()

        val ssb = SpannableStringBuilder()
        tokens.forEach { token ->
            addToken(token, ssb)
        }

        editText.setText(ssb)
        editText.setSelection(editText.text.length)
    }

    private fun addToken(token: AudienceItem, ssb: SpannableStringBuilder) {
        val span = AudienceSectionType(token, editText.context)
        tokenSpans.add(span)

        SpanExtractor.appendSpans(ssb, " ", span)
        ssb.append(" ")
    }

    /**
     * Example: a token sits on index 0, a space on 1, and "jo" on 2–3, with the cursor at 4. The
     * back scan stops at 1, where the preceding character carries the span. The forward scan
     * reaches the end at 4. Then " jo" trims to "jo". With no selection, nothing is reported.
     */
    private fun notifySearchText(text: Editable) {
        if (editText.selectionStart < 0) {
            return
        }

        val start = scanBackToToken(text, editText.selectionStart)
        val end = scanForwardToSeparator(text, editText.selectionStart)
        val query = text.subSequence(start, end).trim().toString()
        delegate.onTokenSearchText(query)
    }

    /**
     * A span start of -1 means the span is no longer in the text, because its placeholder was
     * deleted. Those items are reported and then dropped so they are not reported again.
     */
    private fun removeDeletedTokens(text: Editable) {
        val removedSpans = tokenSpans.filter { text.getSpanStart(it) == -1 }

        if (removedSpans.isNotEmpty()) {
            val tokens = removedSpans.map { it.item }
            delegate.onTokensRemoved(tokens)
            tokenSpans.removeAll(removedSpans)
        }
    }

    interface TokenInputListener {
        fun onTokenSearchText(text: String)
        fun onTokensRemoved(tokens: List<AudienceItem>)
    }
}
