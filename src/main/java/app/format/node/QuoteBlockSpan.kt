/*
 * Quote span that paints a filled stripe of the quote colour along the leading edge of each line
 * and reserves stripe + gap pixels as the margin. On the quote's first line the stripe starts
 * topOffset pixels lower. The paint's style and colour are restored after each draw.
 */
package app.format.node

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spannable
import android.text.style.QuoteSpan
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.NodeType

class QuoteBlockSpan(
    color: Int,
    private val stripe: Int,
    private val gap: Int,
    private val topOffset: Int
) : QuoteSpan(color), BlockNode {

    override fun getBlockType(): BlockType = BlockType.BLOCK_QUOTE

    override fun getNodeType(): NodeType = BlockNode.BlockNodeDefaults.getNodeType(this)

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean, layout: Layout
    ) {
        val style = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = this.color

        // The stripe of the first line of the quote starts a little lower.
        val isFirstSpan = if (text is Spannable) text.getSpanStart(this) == start else first
        if (isFirstSpan) {
            // The stripe's right edge is x + stripe * dir, so it grows rightward in left-to-right
            // text and leftward in right-to-left text.
            c.drawRect(
                x.toFloat(),
                top.toFloat() + topOffset,
                (x + stripe * dir).toFloat(),
                bottom.toFloat(),
                p
            )
        } else {
            c.drawRect(
                x.toFloat(), top.toFloat(), (x + stripe * dir).toFloat(), bottom.toFloat(), p
            )
        }

        p.style = style
        p.color = color
    }

    override fun getLeadingMargin(first: Boolean): Int {
        return stripe + gap
    }
}
