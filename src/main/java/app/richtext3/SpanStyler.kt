/*
 * Keeps rich-text styling on an Android Spannable in two layers: a marker span records which style
 * covers which range, and ordinary rendering spans (colors, typefaces, sizes, list, quote and link
 * spans) make it visible. applyStyle lays down a marker with its rendering spans, then folds
 * overlapping markers of the same style into one. removeStyle strips rendering spans first, then
 * cuts the markers back so only the parts outside the removed range remain. The query methods read
 * styles back from the markers alone. setContext has to run before anything is styled, because
 * every color and size is resolved from that context on first use and then cached.
 */
package app.richtext3

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.Spanned.SPAN_PRIORITY
import android.text.Spanned.SPAN_PRIORITY_SHIFT
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import app.format.node.OrderedListBlockSpan
import app.format.node.QuoteBlockSpan
import app.format.node.SimpleFormatNode
import app.format.node.UnorderedListBlockSpan
import app.richtext2.BlockTypeSpan
import app.richtext2.LinkSpan
import app.richtext2.ParagraphSpan
import app.viewutil.DimensionExtensionsKt.dpToPx
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType
import com.zentelor.android.data.threadformat.Mark
import com.zentelor.android.data.threadformat.NodeType

// Applies and removes styles as spans; every applied style is tracked by a TextStyleMarkerSpan.
class SpanStyler {
    /**
     * Must be called before the first apply or remove; reading any lazy value below while context
     * is unset throws UninitializedPropertyAccessException.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    private lateinit var context: Context
    /**
     * Each value is resolved once, on first access, from whatever context is set at that moment;
     * calling setContext again later does not refresh values already read.
     */
    private val primaryTint by lazy { ContextCompat.getColor(context, R.color.iris_primary_tint) }
    private val primary by lazy { ContextCompat.getColor(context, R.color.iris_primary) }
    private val darkStone by lazy { ContextCompat.getColor(context, R.color.iris_dark_stone) }
    private val rechargeTint by lazy { ContextCompat.getColor(context, R.color.iris_recharge_tint) }
    private val alchemyTint by lazy { ContextCompat.getColor(context, R.color.iris_alchemy_tint) }
    private val rechargeText by lazy { ContextCompat.getColor(context, R.color.iris_recharge_text) }
    private val alchemyText by lazy { ContextCompat.getColor(context, R.color.iris_alchemy_text) }
    /**
     * Resolves the same color resource as darkStone, so quote and strikethrough removal each take
     * out only the foreground span of this color at their own marker's range.
     */
    private val darkStoneHighlight by lazy { ContextCompat.getColor(context, R.color.iris_dark_stone) }
    /**
     * Pixel sizes for the quote bar stroke and spacing, converted from dp with the context's
     * display metrics.
     */
    private val strokeWidthSmall by lazy { dpToPx(context, 2) }
    private val spacingLarge by lazy { dpToPx(context, 16) }
    /**
     * Resolves the same color resource as primary; it is used only as the quote bar color when the
     * delta type is NONE.
     */
    private val primaryBackground by lazy { ContextCompat.getColor(context, R.color.iris_primary) }
    private val rechargeBackground by lazy { ContextCompat.getColor(context, R.color.iris_recharge) }
    private val alchemyBackground by lazy { ContextCompat.getColor(context, R.color.iris_alchemy) }
    private val underlineWidth by lazy { dpToPx(context, 2) }

    /**
     * Reads styles from markers only, not from rendering spans, in getSpans order; a style with
     * several markers in the range appears once per marker.
     */
    fun getStylesInRange(content: Spannable, start: Int, end: Int) =
        content.getSpans(start, end, TextStyleMarkerSpan::class.java).map { it.style }

    fun getMarkStylesInRange(content: Spannable, start: Int, end: Int): List<MarkStyle> {
        return getStylesInRange(content, start, end).filterIsInstance<MarkStyle>()
    }

    fun getBlockStylesInRange(content: Spannable, start: Int, end: Int): List<BlockStyle> {
        return getStylesInRange(content, start, end).filterIsInstance<BlockStyle>()
    }

    /**
     * Goes through every block style the factory knows, not only those present, so any block
     * styling in the range is removed even if it is not being queried.
     */
    fun clearBlockStyles(content: Spannable, start: Int, end: Int) {
        BlockStyle.factory.allStyles().forEach { style ->
            removeStyle(content, style, start, end)
        }
    }

    fun clearStyles(content: Spannable, start: Int, end: Int) {
        // The styles are collected before any removal starts, so removing one style cannot change
        // which styles are visited.
        val styles = getStylesInRange(content, start, end)
        styles.forEach { style -> removeStyle(content, style, start, end) }
    }

    /**
     * Rendering spans must go before the markers: removeOwnedSpans finds its spans by the ranges
     * of the markers still present, so it would find nothing if the markers were removed first.
     */
    fun removeStyle(content: Spannable, style: Style, start: Int, end: Int) {
        when (style) {
            is MarkStyle -> removeMarkSpans(content, style, start, end)
            is BlockStyle -> removeBlockSpans(content, style, start, end)
            else -> removeOtherSpans(content, style, start, end)
        }

        // Each marker touching the range is dropped and rebuilt only outside it. Example: marker
        // 0..10, removal 3..6 gives new markers with rendering spans at 0..3 and 6..10, both with
        // the old marker's flags.
        findStyleMarkers(content, style, start, end).forEach { span ->
            val spanStart = content.getSpanStart(span)
            val spanEnd = content.getSpanEnd(span)
            val flags = content.getSpanFlags(span)

            content.removeSpan(span)
            // addStyleSpan restores the rendering spans for the kept piece as well, since removal
            // above took out the ones tied to the whole marker range.
            if (spanStart < start) addStyleSpan(content, style, spanStart, start, flags)
            if (spanEnd > end) addStyleSpan(content, style, end, spanEnd, flags)
        }
    }

    /**
     * Overlapping markers of the same style end up as one marker, so repeated applies do not pile
     * up spans.
     */
    fun applyStyle(content: Spannable, style: Style, start: Int, end: Int, flags: Int = SPAN_EXCLUSIVE_EXCLUSIVE) {
        addStyleSpan(content, style, start, end, flags)
        mergeAdjacentSpans(content, style, start, end, flags)
    }

    /**
     * The lookup also returns the marker just added; with one match there is nothing to merge.
     */
    private fun mergeAdjacentSpans(content: Spannable, style: Style, start: Int, end: Int, flags: Int) {
        val spans = findStyleMarkers(content, style, start, end)
        if (spans.size <= 1) return

        // Grows the range to the union of all matched markers. Example: existing 2..8 and new
        // 5..12 give 2..12.
        var newStart = start
        var newEnd = end

        spans.forEach { span ->
            val oldStart = content.getSpanStart(span)
            val oldEnd = content.getSpanEnd(span)
            if (oldStart < newStart) newStart = oldStart
            if (oldEnd > newEnd) newEnd = oldEnd
        }

        // Every matched marker lies inside the union, so removeStyle leaves no trimmed pieces
        // behind, and a single marker is then laid over the union with the flags of the latest
        // apply.
        removeStyle(content, style, newStart, newEnd)
        addStyleSpan(content, style, newStart, newEnd, flags)
    }

    /**
     * Styling spans are matched by class and value, and only one per marker of the style, at that
     * marker's exact range.
     */
    private fun removeMarkSpans(content: Spannable, style: MarkStyle, start: Int, end: Int) {
        when (style.markType) {
            Mark.Type.BOLD -> {
                // Headings and quotes add StyleSpans of the same kind, so only bold spans sitting
                // exactly on a bold marker's range are taken.
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, StyleSpan::class.java)
                    .filter { it.style == Typeface.BOLD })
            }
            Mark.Type.ITALIC -> {
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, StyleSpan::class.java)
                    .filter { it.style == Typeface.ITALIC })
            }
            Mark.Type.INLINE_CODE -> {
                // Unlike the owned removals, every span in the range with these values goes,
                // whatever marker added it.
                content.getSpans(start, end, BackgroundColorSpan::class.java)
                    .filter { it.backgroundColor == primaryTint }
                    .forEach { content.removeSpan(it) }

                content.getSpans(start, end, ForegroundColorSpan::class.java)
                    .filter { it.foregroundColor == primary }
                    .forEach { content.removeSpan(it) }

                content.getSpans(start, end, TypefaceSpan::class.java)
                    .filter { it.family == "monospace" }
                    .forEach { content.removeSpan(it) }
            }
            Mark.Type.UNDERLINE -> {
                // Every UnderlineSpan in the range is removed, with no value or marker match.
                content.getSpans(start, end, UnderlineSpan::class.java)
                    .forEach { content.removeSpan(it) }
            }
            Mark.Type.STRIKETHROUGH -> {
                // DELETE also adds a StrikethroughSpan, so matching by marker range keeps a delete
                // mark's strikethrough where the two ranges differ.
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, ForegroundColorSpan::class.java)
                    .filter { it.foregroundColor == darkStone })

                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, StrikethroughSpan::class.java).toList())
            }
            Mark.Type.ADD -> {
                // Add and delete each own one background and one text color; matching on the exact
                // color keeps the other mark's spans in place.
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, BackgroundColorSpan::class.java)
                    .filter { it.backgroundColor == rechargeTint })
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, ForegroundColorSpan::class.java)
                    .filter { it.foregroundColor == rechargeText })
            }
            Mark.Type.DELETE -> {
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, BackgroundColorSpan::class.java)
                    .filter { it.backgroundColor == alchemyTint })
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, ForegroundColorSpan::class.java)
                    .filter { it.foregroundColor == alchemyText })
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, StrikethroughSpan::class.java).toList())
            }
            // This mark adds no styling spans that are removed here; removeStyle still removes
            // its markers.
            Mark.Type.OTHER -> {}
        }
    }

    private fun removeBlockSpans(content: Spannable, style: BlockStyle, start: Int, end: Int) {
        when {
            // Single-instance block styles are compared with ==, while list styles use is because
            // each carries its own depth or ordinal.
            style == BlockStyle.ParagraphStyle.instance -> {
                content.getSpans(start, end, ParagraphSpan::class.java)
                    .forEach { content.removeSpan(it) }
            }
            style is BlockStyle.UnorderedListStyle -> {
                // All list spans of this class in the range are removed, whatever their depth.
                content.getSpans(start, end, UnorderedListBlockSpan::class.java)
                    .forEach { content.removeSpan(it) }
            }
            style is BlockStyle.OrderedListStyle -> {
                content.getSpans(start, end, OrderedListBlockSpan::class.java)
                    .forEach { content.removeSpan(it) }
            }
            style == BlockStyle.Heading1Style.instance || style == BlockStyle.Heading2Style.instance || style == BlockStyle.Heading3Style.instance -> {
                // Takes bold spans only at this heading marker's range, so bold marks at other
                // ranges stay.
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, StyleSpan::class.java)
                    .filter { it.style == Typeface.BOLD })

                content.getSpans(start, end, BlockTypeSpan::class.java)
                    .filter { it.blockType == style.blockType }
                    .forEach { content.removeSpan(it) }

                // The size span is matched by the scale this heading applied, so headings of other
                // levels keep their sizes.
                val scale = getScale(style.blockType)
                content.getSpans(start, end, RelativeSizeSpan::class.java)
                    .filter { it.sizeChange == scale }
                    .forEach { content.removeSpan(it) }
            }
            style is BlockStyle.DefaultBlockStyle -> {
                // Block nodes are matched only by blockType; the node type given when the span was
                // added is not checked.
                content.getSpans(start, end, SimpleFormatNode::class.java)
                    .filter { it.blockType == style.blockType }
                    .forEach { content.removeSpan(it) }
            }
            style == BlockStyle.OtherBlockStyle.instance -> {}
        }
    }

    private fun removeOtherSpans(content: Spannable, style: Style, start: Int, end: Int) {
        when (style) {
            is QuoteBlockStyle -> {
                // Quote color and italics are taken only at quote marker ranges, so italic marks
                // and strikethrough color at other ranges stay.
                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, ForegroundColorSpan::class.java)
                    .filter { it.foregroundColor == darkStoneHighlight })

                removeOwnedSpans(content, style, start, end, content.getSpans(start, end, StyleSpan::class.java)
                    .filter { it.style == Typeface.ITALIC })

                // Every QuoteBlockSpan in the range is removed, whichever delta color it has.
                content.getSpans(start, end, QuoteBlockSpan::class.java)
                    .forEach { content.removeSpan(it) }
            }
            is Style.LinkStyle -> {
                // All link spans in the range go, whatever their URL.
                content.getSpans(start, end, LinkSpan::class.java)
                    .forEach { content.removeSpan(it) }
            }
            is Style.DefaultInlineNodeStyle -> {
                // Inline nodes are matched only by blockType.
                content.getSpans(start, end, SimpleFormatNode::class.java)
                    .filter { it.blockType == style.blockType }
                    .forEach { content.removeSpan(it) }
            }
        }
    }

    /**
     * Removes, for each marker of the style, one of the given spans with that marker's exact range,
     * so equal spans added by other markers stay.
     */
    private fun removeOwnedSpans(content: Spannable, style: Style, start: Int, end: Int, spans: List<Any>) {
        // A working copy so a span already removed for one marker is not chosen again for another.
        // Example: two bold markers at 0..5 and two bold spans at 0..5 remove both; one marker
        // there removes only one.
        val candidates = spans.toMutableList()
        findStyleMarkers(content, style, start, end).forEach { marker ->
            val markerStart = content.getSpanStart(marker)
            val markerEnd = content.getSpanEnd(marker)
            // Spans with no marker at exactly the same start and end are left as they are.
            candidates.firstOrNull { content.getSpanStart(it) == markerStart && content.getSpanEnd(it) == markerEnd }
                ?.let { candidates.remove(it); content.removeSpan(it) }
        }
    }

    /**
     * Which markers count is decided by Style.matches on each marker's stored style.
     */
    private fun findStyleMarkers(
        content: Spannable,
        style: Style,
        start: Int,
        end: Int,
    ) = content.getSpans(start, end, TextStyleMarkerSpan::class.java)
        .filter { style.matches(it.style) }

    fun addStyleSpan(
        content: Spannable,
        style: Style,
        start: Int,
        end: Int,
        flags: Int = SPAN_EXCLUSIVE_EXCLUSIVE,
    ) {
        // The marker goes first, and the rendering spans share its exact range and flags, which is
        // what the range matching in removal depends on. Calling this directly skips the merge
        // done by applyStyle.
        content.setSpan(TextStyleMarkerSpan(style), start, end, flags)

        when (style) {
            is MarkStyle -> applyMarkSpans(content, style, start, end, flags)
            is BlockStyle -> applyBlockSpans(content, style, start, end, flags)
            else -> applyOtherSpans(content, style, start, end, flags)
        }
    }

    private fun applyMarkSpans(
        content: Spannable,
        style: MarkStyle,
        start: Int,
        end: Int,
        flags: Int,
    ) {
        // OTHER adds no rendering spans, but the marker set by addStyleSpan still records it.
        when (style.markType) {
            Mark.Type.BOLD -> {
                content.setSpan(StyleSpan(Typeface.BOLD), start, end, flags)
            }
            Mark.Type.ITALIC -> {
                content.setSpan(StyleSpan(Typeface.ITALIC), start, end, flags)
            }
            Mark.Type.INLINE_CODE -> {
                content.setSpan(BackgroundColorSpan(primaryTint), start, end, flags)
                content.setSpan(ForegroundColorSpan(primary), start, end, flags)
                content.setSpan(TypefaceSpan("monospace"), start, end, flags)
            }
            Mark.Type.UNDERLINE -> {
                content.setSpan(UnderlineSpan(), start, end, flags)
            }
            Mark.Type.STRIKETHROUGH -> {
                // DELETE adds another StrikethroughSpan of the same kind, which is why
                // strikethrough removal goes by marker range.
                content.setSpan(StrikethroughSpan(), start, end, flags)
                content.setSpan(ForegroundColorSpan(darkStone), start, end, flags)
            }
            Mark.Type.ADD -> {
                content.setSpan(BackgroundColorSpan(rechargeTint), start, end, flags)
                content.setSpan(ForegroundColorSpan(rechargeText), start, end, flags)
            }
            Mark.Type.DELETE -> {
                content.setSpan(BackgroundColorSpan(alchemyTint), start, end, flags)
                content.setSpan(ForegroundColorSpan(alchemyText), start, end, flags)
                content.setSpan(StrikethroughSpan(), start, end, flags)
            }
            Mark.Type.OTHER -> {}
        }
    }

    private fun applyBlockSpans(
        content: Spannable,
        style: BlockStyle,
        start: Int,
        end: Int,
        flags: Int,
    ) {
        when {
            style == BlockStyle.ParagraphStyle.instance -> {
                content.setSpan(ParagraphSpan(), start, end, flags)
            }
            style is BlockStyle.UnorderedListStyle -> {
                // list spans use priority 0
                val paraFlags = flags and SPAN_PRIORITY.inv() or (0 shl SPAN_PRIORITY_SHIFT)
                // Since and and or are infix calls evaluated left to right, this clears the
                // caller's priority bits and then sets priority 0, the lowest, so overlapping
                // quote spans rank ahead of list spans.
                content.setSpan(UnorderedListBlockSpan(context, style.depth), start, end, paraFlags)
            }
            style is BlockStyle.OrderedListStyle -> {
                // Same priority handling as unordered lists, with the ordinal passed through for
                // numbering.
                val paraFlags = flags and SPAN_PRIORITY.inv() or (0 shl SPAN_PRIORITY_SHIFT)
                content.setSpan(OrderedListBlockSpan(context, style.depth, style.listOrdinal), start, end, paraFlags)
            }
            style == BlockStyle.Heading1Style.instance || style == BlockStyle.Heading2Style.instance || style == BlockStyle.Heading3Style.instance -> {
                // The size, bold and block-type spans are matched again in removeBlockSpans by
                // scale, bold value and blockType.
                content.setSpan(RelativeSizeSpan(getScale(style.blockType)), start, end, flags)
                content.setSpan(StyleSpan(Typeface.BOLD), start, end, flags)
                content.setSpan(BlockTypeSpan(style.blockType), start, end, flags)
            }
            style is BlockStyle.DefaultBlockStyle -> {
                // Added with NodeType.BLOCK; removal matches only the blockType.
                content.setSpan(SimpleFormatNode(NodeType.BLOCK, style.blockType), start, end, flags)
            }
            style == BlockStyle.OtherBlockStyle.instance -> {}
        }
    }

    /**
     * Any block type other than the three headings maps to 1f, which leaves text size unchanged.
     * Example: H2 gives 1.28f, so 16sp text renders at about 20.5sp.
     */
    private fun getScale(blockType: BlockType): Float =
        when (blockType) {
            BlockType.H1 -> HEADING1_SCALE
            BlockType.H2 -> HEADING2_SCALE
            BlockType.H3 -> HEADING3_SCALE
            else -> 1f
        }

    private fun applyOtherSpans(
        content: Spannable,
        style: Style,
        start: Int,
        end: Int,
        flags: Int,
    ) {
        when (style) {
            is Style.LinkStyle -> {
                content.setSpan(LinkSpan(style.url, style.nodeType), start, end, flags)
            }
            is QuoteBlockStyle -> {
                content.setSpan(ForegroundColorSpan(darkStoneHighlight), start, end, flags)
                content.setSpan(StyleSpan(Typeface.ITALIC), start, end, flags)
                // the quote span gets priority 1
                val paraFlags = flags and SPAN_PRIORITY.inv() or (1 shl SPAN_PRIORITY_SHIFT)
                // The when covers every delta type without an else, so a new enum value will not
                // compile until it is given a bar color here.
                val color = when(style.deltaType) {
                    DiffDocumentDeltaType.ADD -> rechargeBackground
                    DiffDocumentDeltaType.DELETE -> alchemyBackground
                    DiffDocumentDeltaType.NONE -> primaryBackground
                }
                // The quote bar uses the priority-1 flags from above, while its color and italic
                // spans keep the caller's flags.
                content.setSpan(QuoteBlockSpan(color, strokeWidthSmall, spacingLarge, underlineWidth), start, end, paraFlags)
            }
            is Style.DefaultInlineNodeStyle -> {
                // Added with NodeType.INLINE, but removal matches any SimpleFormatNode with this
                // blockType, block ones included.
                content.setSpan(SimpleFormatNode(NodeType.INLINE, style.blockType), start, end, flags)
            }
            else -> {}
        }
    }

    /**
     * Heading size factors read only through getScale, largest for H1 and smallest for H3.
     */
    companion object {
        private const val HEADING1_SCALE = 1.42f
        private const val HEADING2_SCALE = 1.28f
        private const val HEADING3_SCALE = 1.14f
    }
}
