package app.richtext3

import android.text.Editable
import analytics.Analytics
import app.richtext.lineEndIndex
import app.richtext.lineRangeAt
import app.richtext.lineRanges
import app.richtext.lineStartIndex
import app.richtext.previousLineRange
import org.koin.core.component.KoinComponent

/**
 * Applies, removes and reads inline, plain and line styles of rich text.
 */
// TODO change into interface?
class RichTextStyler : KoinComponent {

    /**
     * Messages passed here are still built by their callers, including any subSequence call in the
     * template.
     */
    companion object {
        // no-op logger
        private fun log(message: String) {
        }
    }

    private val stylerEngine by lazy {
        getKoin().get<SpanStyler>()
    }

    /*************************
     * Styling
     *
     ************************/


    fun applyInlineStyle(content: Editable, inlineStyle: MarkStyle, start: Int, end: Int) {
        stylerEngine.applyStyle(content, inlineStyle, start, end)
    }

    /**
     * Existing block styles in the range are cleared first, so this path leaves one block style
     * per range.
     */
    fun applyLineStyle(content: Editable, lineStyle: BlockStyle, start: Int, end: Int) {
        // subSequence runs even though the log discards it, so start and end must be valid indices
        // into content.
        log("Applying ${lineStyle.blockType} to ${content.subSequence(start, end)}")
        stylerEngine.clearBlockStyles(content, start, end)
        stylerEngine.applyStyle(content, lineStyle, start, end)
    }

    fun applyPlainStyle(content: Editable, start: Int, end: Int) {
        // Plain style is represented by QuoteBlockStyle. Apply, remove and hasPlainStyle all use
        // that class.
        stylerEngine.applyStyle(content, QuoteBlockStyle(), start, end)
    }

    /**********************
     * Unlike applyering these methods will not create new spans of different style to keep
     * the previously set style.
     *
     * Instead they will delete the span matching this style.
     */

    fun removeLineStyles(content: Editable, start: Int, end: Int) {
        // Every block style found is removed over the same start..end range.
        stylerEngine.getBlockStylesInRange(content, start, end).forEach { blockStyle ->
            stylerEngine.removeStyle(content, blockStyle, start, end)
        }
    }


    fun removePlainStyle(content: Editable, start: Int, end: Int) {
        stylerEngine.removeStyle(content, QuoteBlockStyle(), start, end)
    }

    fun removeInlineStyle(content: Editable, inlineStyle: MarkStyle, start: Int, end: Int) {
        stylerEngine.removeStyle(content, inlineStyle, start, end)
    }

    fun clearAllStyles(content: Editable, start: Int, end: Int) {
        stylerEngine.clearStyles(content, start, end)
    }

    /*********************
     * Getters
     * Searches for the span in text.
     * We always have only one text view in one text, so there won't be multiple line style spans.
     * In case there are such spans while getting it's a programmer error and it should be logged.
     * But if  it happens, it should be fine to merge such spans to keep text coherent
     */


    /*****
     * Important!
     * This method assumes that start and end are start and end of lines,
     * i.e. they don't contain any text from other lines
     *
     * We do not allow multiple line styles now.
     */
    fun getLineStyleAt(content: Editable, start: Int, end: Int): BlockStyle? {
        val lineStyles = stylerEngine.getBlockStylesInRange(content, start, end)
        when {
            // Re-applying the first style clears the others, because applyLineStyle clears first.
            // The style returned is still the first from the list read before the merge.
            lineStyles.size > 1 -> {
                Analytics.info(
                    "ComposingTextStyler",
                    "More than one line style: ${lineStyles.map { it.blockType.name }}, merging into ${lineStyles.first().blockType}"
                )
                /**
                 * If this is really bad - we could keep above style, remove all
                 * styles and set only first
                 * If it was one single line only replace it
                 */
                applyLineStyle(content, lineStyles.first(), start, end)
            }
            // With no style, only a debug entry is logged and null is returned.
            lineStyles.isEmpty() -> Analytics.debug("ComposingTextStyler", "empty line style")
        }
        return lineStyles.firstOrNull()
    }

    fun getLineStyleAtCursor(content: Editable, cursor: Int): BlockStyle {
        val start = content.lineStartIndex(cursor)
        val end = content.lineEndIndex(start)
        // Unstyled lines count as paragraphs. The copy advances ordered lists, so ordinal 3
        // becomes 4 at the same depth.
        val lineStyle = getLineStyleAt(content, start, end) ?: BlockStyle.ParagraphStyle.instance
        // ordered lists continue with the next ordinal
        return copyLineStyle(lineStyle)
    }

    /**
     * Used to get style of selected text
     */
    fun getInlineStylesInRange(content: Editable, start: Int, end: Int): List<Style> {
        return stylerEngine.getStylesInRange(content, start, end)
    }

    fun hasPlainStyle(content: Editable, start: Int, end: Int): Boolean {
        // Only the exact class matches; subclasses of QuoteBlockStyle do not count.
        return stylerEngine.getStylesInRange(content, start, end).any { it.javaClass == QuoteBlockStyle::class.java }
    }

    /***************
     * Deflating
     */

    fun setInlineStyles(content: Editable, inlineStyles: List<MarkStyle>, start: Int, end: Int) {
        // Mark styles not in inlineStyles are removed, then every requested style is applied,
        // including ones already present.
        val appliedStyles = stylerEngine.getStylesInRange(content, start, end).filterIsInstance<MarkStyle>()
        appliedStyles.filter { !inlineStyles.contains(it) }.forEach {
            stylerEngine.removeStyle(content, it, start, end)
        }

        inlineStyles.forEach {
            applyInlineStyle(content, it, start, end)
        }
    }

    fun togglePlainStyle(content: Editable, applyStyle: Boolean, start: Int, end: Int) {
        // The range is widened to whole lines. With no line ranges, start and end are used
        // unchanged.
        val ranges = content.lineRanges(start, end)
        var rangeStart = start
        var rangeEnd = end
        // the plain style always covers whole lines
        if (ranges.isNotEmpty()) {
            rangeStart = ranges.first().first
            rangeEnd = ranges.last().second
        }
        if (applyStyle) {
            applyPlainStyle(content, rangeStart, rangeEnd)
        } else {
            removePlainStyle(content, rangeStart, rangeEnd)
        }
    }

    /*
     * TODO: create tests that will create TextView with some amount of text.
     *  Then we programatically select some text, check it's style,
     *  change it's indentation, set new depth and verify that ordinal numbers are correct
     *
     *  I'll need it also for android stylering.
     *  I think that this class can be refactored to greatly decrease amount of
     *  code.
     */

    fun outdentLineStyle(content: Editable, lineStyle: BlockStyle, cursor: Int): BlockStyle? {
        // The line at the cursor must itself carry an ordered list style, or createListLineStyle
        // throws IllegalStateException.
        if (lineStyle is BlockStyle.OrderedListStyle) {
            return if (lineStyle.depth > 0) {
                val lineStart = content.lineStartIndex(cursor)
                val lineEnd = content.lineEndIndex(cursor)
                /**
                 * Check if in list with depth-1 there is already some item that could
                 * hold ordinal to continue numbering list in coherent way
                 */
                createListLineStyle(
                    content,
                    lineStart,
                    lineEnd,
                    lineStyle.depth - 1
                )
            } else {
                // Outdenting from depth 0 leaves the list entirely.
                BlockStyle.ParagraphStyle.instance
            }
        }

        if (lineStyle is BlockStyle.UnorderedListStyle) {
            return if (lineStyle.depth > 0) {
                BlockStyle.UnorderedListStyle(
                    lineStyle.depth - 1
                )
            } else {
                BlockStyle.ParagraphStyle.instance
            }
        }
        // Null means the style has no outdent, for example a paragraph.
        return null
    }

    /**
     * For lines that are not newly created we should not set any style, unless it's a part of text
     * selection to create row, not try to make paragraph in the middle of it.
     */
    fun setLineStyle(
        content: Editable,
        lineStyle: BlockStyle,
        applySpan: Boolean,
        start: Int,
        end: Int
    ) {
        val ranges = content.lineRanges(start, end)
        // probably shouldn't happen but just to make sure
        if (ranges.isEmpty()) {
            return
        }

        // if style is added to line, then we have to make sure it's only added to this line
        if (applySpan) {
            if (ranges.size == 1) {
                applyLineStyle(content, lineStyle, ranges[0].first, ranges[0].second)
            } else {
                // each following line gets the style derived from the previous line's style
                val lineStyles = mutableListOf<BlockStyle>(lineStyle)
                ranges.indices.iterator().forEach {
                    if (it > 0) {
                        lineStyles.add(copyLineStyle(lineStyles[it - 1]))
                    }
                }

                ranges.forEachIndexed { index, range ->
                    applyLineStyle(content, lineStyles[index], range.first, range.second)
                }
            }
        } else {
            log("applying paragraph line styles")
            // Removing a style sets each line to ParagraphStyle rather than deleting its spans.
            ranges.forEach { range ->
                clearLineStyle(content, range.first, range.second)
            }
        }

        // todo change logic to startLineRange and check styles for list
        if (lineStyle is BlockStyle.OrderedListStyle && applySpan) {
            // Renumbering starts at the first styled line. In the other case it starts at the line
            // after the last range, which may now continue a list.
            applyListStyle(content, ranges.first(), null)
        } else {
            ranges.last().let { lastRange ->
                content.lineRangeAt(lastRange.second)?.let { nextLineRange ->
                    applyListStyle(content, nextLineRange, null)
                }
            }
        }
    }

    /******************
     * Private utility methods
     ******************/

    private fun copyLineStyle(c: BlockStyle): BlockStyle {
        // Only ordered lists change: the ordinal goes up by 1 and the depth is kept. Any other
        // known style becomes a paragraph.
        return when(c) {
            is BlockStyle.UnorderedListStyle -> BlockStyle.UnorderedListStyle(c.depth)
            is BlockStyle.OrderedListStyle -> BlockStyle.OrderedListStyle(c.listOrdinal + 1, c.depth)
            is BlockStyle.DefaultBlockStyle -> BlockStyle.DefaultBlockStyle(c.blockType)
            else -> BlockStyle.ParagraphStyle.instance
        }
    }

    /**
     * Creates an ordered list style for the line, continuing the numbering
     * of the previous lines at the same depth
     */
    private fun createListLineStyle(content: Editable, start: Int, end: Int, depth: Int?): BlockStyle.OrderedListStyle {
        // Throws when the line is not an ordered list item; callers must check first.
        val listStyle = getLineStyleAt(content, start, end) as? BlockStyle.OrderedListStyle ?: throw IllegalStateException("called on not list line")
        val listDepth = depth ?: listStyle.depth
        /**
         * Check if in list with depth-1 there is already some item that could
         * hold ordinal to continue numbering list in coherent way
         */
        val checkedDepth = findListOrdinal(
                content,
                listDepth,
                start
        )
        // Continues the ordinal found at this depth, or starts at 1. A previous same-depth item
        // numbered 4 gives 5.
        return BlockStyle.OrderedListStyle(
                checkedDepth?.plus(1) ?: 1,
                listDepth
        )
    }

    /**
     * Walks backwards from the line. Deeper ordered items are skipped. A shallower ordered item,
     * any other style or no style ends the search with null. For lines "1." (depth 0), "1." (depth
     * 1), "2." (depth 1), a new depth-0 item finds 1 and becomes 2.
     */
    private fun findListOrdinal(content: Editable, depth: Int, startSearchAt: Int): Int? {

        var rangeCandidate = content.previousLineRange(startSearchAt)
        while (rangeCandidate != null) {
            log("looking for ordinal in range $rangeCandidate")
            val lineStyleCandidate = getLineStyleAt(content, rangeCandidate.first, rangeCandidate.second)
            when (lineStyleCandidate) {
                is BlockStyle.OrderedListStyle -> {
                    when {
                        lineStyleCandidate.depth < depth -> {
                            log("we are done")
                            return null
                        }
                        lineStyleCandidate.depth == depth -> {
                            log("returning ordinal ${lineStyleCandidate.listOrdinal}")
                            return lineStyleCandidate.listOrdinal
                        }
                        else -> {
                        }
                    }
                }
                is BlockStyle.UnorderedListStyle -> {
                    return null
                }
                else -> {
                    // Also reached for lines with no style at all, since getLineStyleAt returns
                    // null.
                    return null
                }
            }

            // candidate is nested deeper, keep searching the previous lines
            rangeCandidate = content.previousLineRange(rangeCandidate.first)
        }

        return null
    }

    /**
     * Clear span in selected range
     *
     */
    private fun clearLineStyle(content: Editable, start: Int, end: Int) {
        applyLineStyle(content, BlockStyle.ParagraphStyle.instance, start, end)
    }

    private fun applyListStyle(content: Editable, lineRange: Pair<Int, Int>, explicitDepth: Int?) {
        // Renumbering stops at the first line that is not an ordered list item.
        val listStyle = getLineStyleAt(content, lineRange.first, lineRange.second) as? BlockStyle.OrderedListStyle
        // list may be broken in few parts so we have to continue looping, only when line is not styled => break
                ?: return
        // A null explicitDepth keeps the line's own depth.
        applyLineStyle(content, createListLineStyle(content, lineRange.first, lineRange.second, explicitDepth), lineRange.first, lineRange.second)
        // next list may be ordinated based on depth (or precise) so we need to check if we have any numbered list afterwards
        content.lineRangeAt(lineRange.second)?.let { nextLineRange ->
            applyListStyle(content, nextLineRange, null)
        }
    }

}
