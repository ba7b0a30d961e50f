/*
 * Draws the bullet of an unordered list item and reserves its indent as a leading-margin span that
 * reports itself as an unordered-list block. Colour and sizes are read once from the context at
 * construction. The indent is computed from level and used both for the bullet position and for
 * the margin. The bullet is drawn only on the item's first line, with its shape chosen by the
 * level.
 */
package app.format.node

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.style.LeadingMarginSpan
import androidx.core.content.ContextCompat
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.NodeType

class UnorderedListBlockSpan(
    context: Context,
    val level: Int,
) : LeadingMarginSpan, BlockNode {

    override fun getBlockType(): BlockType = BlockType.UNORDERED_LIST_ITEM

    override fun getNodeType(): NodeType = BlockNode.BlockNodeDefaults.getNodeType(this)

    private val markerColor =
        ContextCompat.getColor(context, R.color.iris_primary)

    private val itemGap = context.resources.getDimensionPixelSize(R.dimen.list_item_gap)

    private val markerMargin: Int =
        context.resources.getDimensionPixelSize(R.dimen.list_item_marker_margin)

    private val circleRadius = context.resources.getDimensionPixelSize(
        R.dimen.list_item_marker_circle_radius
    )

    private val squareWidth = context.resources.getDimensionPixelSize(
        R.dimen.list_item_marker_square_width
    )

    private val markerContainer = context.resources.getDimensionPixelSize(
        R.dimen.list_item_marker_container
    )

    private fun indentWidth(): Int {
        // Example: level 1 gives 2 * itemGap, and level 2 gives markerContainer + 3 * itemGap.
        return (markerContainer * (level - 1)) + (itemGap * (level + 1))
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
        val savedStyle = paint.style
        val savedColor = paint.color
        paint.color = markerColor

        // Circles are centred on cx, and cy lies halfway between the line top and the baseline.
        val cx = x + dir * indentWidth().toFloat()
        val cy = (top + baseline) / 2f

        // Bullet shape cycles with the nesting level: filled circle, hollow circle, square.
        when (level % 3) {
            0 -> {
                paint.style = Paint.Style.FILL
                c.drawCircle(cx, cy, circleRadius.toFloat(), paint)
            }

            1 -> {
                // Stroke width is not set here, so the outline uses whatever width the paint
                // already carries.
                paint.style = Paint.Style.STROKE
                c.drawCircle(cx, cy, circleRadius.toFloat(), paint)
            }

            2 -> {
                paint.style = Paint.Style.FILL
                // The square's left edge is at cx and it extends squareWidth to the right whatever
                // dir is, so unlike the circles it is not centred on cx; it is centred vertically
                // on cy.
                c.drawRect(
                    RectF(
                        cx,
                        cy - squareWidth / 2f,
                        cx + squareWidth,
                        cy + squareWidth / 2f
                    ), paint
                )
            }
        }

        paint.style = savedStyle
        paint.color = savedColor
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // Ignores first, so every line of the item is indented by the bullet's indent plus its
        // container and margin.
        return indentWidth() + markerContainer + markerMargin
    }
}
