/*
 * Draws the number marker of an ordered list item and reserves its indent as a leading-margin span
 * that reports itself as an ordered-list block. The colour, dimensions and label text are all
 * fixed at construction from the context, level and number. Layout asks getLeadingMargin for the
 * indent, and drawLeadingMargin draws "label." on the item's first line, aligned so that it ends
 * markerMargin short of the text.
 */
package app.format.node

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import androidx.core.content.ContextCompat
import app.richtext.RomanNumerals
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.NodeType
import java.util.Locale

class OrderedListBlockSpan(
    context: Context,
    private val level: Int,
    private val number: Int
) : LeadingMarginSpan, BlockNode {

    override fun getBlockType(): BlockType = BlockType.ORDERED_LIST_ITEM

    override fun getNodeType(): NodeType = BlockNode.BlockNodeDefaults.getNodeType(this)

    private val markerColor =
        ContextCompat.getColor(context, R.color.iris_primary)

    private val markerFontSize: Int =
        context.resources.getDimensionPixelSize(R.dimen.font_size_extra_small)

    private val itemGap: Int = context.resources.getDimensionPixelSize(R.dimen.list_item_gap)

    private val markerMargin: Int =
        context.resources.getDimensionPixelSize(R.dimen.list_item_marker_margin)

    private val markerContainer: Int = context.resources.getDimensionPixelSize(R.dimen.list_item_marker_container)

    // Marker text depends on the nesting level: decimal, letters, lowercase roman numerals.
    private val label: String = when (level) {
        0 -> number.toString()
        1 -> toAlphabetic(number)
        // Lowercasing with Locale.ROOT keeps the numerals the same on every device locale; levels
        // above 2, or below 0, fall back to decimal.
        2 -> RomanNumerals.INSTANCE.toRoman(number).lowercase(Locale.ROOT)
        else -> number.toString()
    }

    // Turns 1, 2, ..., 26, 27 into a, b, ..., z, aa.
    private fun toAlphabetic(n: Int): String {
        var s = ""
        var i = n
        while (i > 0) {
            // Decrementing before taking the remainder makes this a base 26 without a zero digit:
            // 27 becomes i=26, giving 'a' and then i=1, which gives another 'a', so the result is
            // "aa". An n of 0 or less returns an empty string.
            i--
            s = ('a' + (i % 26)) + s
            i /= 26
        }
        return s
    }

    private fun levelIndent(depth: Int): Int {
        // Example: depth 0 gives itemGap, and depth 1 gives markerContainer + 2 * itemGap.
        return (markerContainer * depth) + (itemGap * (depth + 1))
    }

    override fun drawLeadingMargin(
        c: Canvas,
        paint: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?
    ) {
        if (!first) return
        // The paint is shared with text drawing, so every field changed here is restored at the
        // end.
        val savedStyle = paint.style
        val savedColor = paint.color
        val savedAlign = paint.textAlign
        val savedTextSize = paint.textSize
        paint.color = markerColor
        // Aligning toward the text makes "9." and "10." end at the same point, markerMargin short of
        // where the text begins.
        paint.textAlign = if (dir < 0) Paint.Align.LEFT else Paint.Align.RIGHT
        paint.textSize = markerFontSize.toFloat()
        // With dir 1 and level 0, the margin is itemGap + markerContainer + markerMargin, so the
        // marker ends at x + itemGap + markerContainer; with dir -1 the same distance is measured
        // leftward.
        val markerX = x + dir * (getLeadingMargin(first) - markerMargin).toFloat()
        c.drawText("$label.", markerX, baseline.toFloat(), paint)
        paint.style = savedStyle
        paint.color = savedColor
        paint.textAlign = savedAlign
        paint.textSize = savedTextSize
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // Ignores first, so wrapped lines get the same indent as the line that carries the marker.
        return levelIndent(level) + markerContainer + markerMargin
    }
}
