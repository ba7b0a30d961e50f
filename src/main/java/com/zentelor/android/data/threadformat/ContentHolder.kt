/*
 * Pairs rendered span text with its attachments and collects the widget spans found in that text,
 * so callers can find where each widget sits.
 */
package com.zentelor.android.data.threadformat

import android.text.SpannableStringBuilder
import com.zentelor.android.data.models.Attachment
import app.format.node.WidgetNode
import app.richtext.SpanExtractor

data class ContentHolder(
    val text: SpannableStringBuilder?,
    val attachments: List<Attachment> = emptyList()
) {
    /**
     * Filled once at construction; spans added to text afterwards are not picked up, and a null
     * text leaves the list empty.
     */
    val widgetSpans: List<WidgetNode> = mutableListOf<WidgetNode>()
        .apply {
            text?.let { addAll(SpanExtractor.extract(it)) }
        }

    /**
     * Returns -1 when text is null, as SpannableStringBuilder does for a span it does not hold.
     */
    fun getSpanEnd(widgetSpan: WidgetNode): Int {
        return text?.getSpanEnd(widgetSpan) ?: -1
    }

    fun getSpanStart(widgetSpan: WidgetNode): Int {
        return text?.getSpanStart(widgetSpan) ?: -1
    }
}
