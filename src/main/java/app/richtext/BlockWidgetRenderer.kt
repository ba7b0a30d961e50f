package app.richtext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.format.node.BlockItem
import app.format.node.WidgetNode
import app.spans.SpanViewBinder
import com.zentelor.android.data.threadformat.BlockType

/**
 * Builds and binds the view shown over a widget span of one block type, and tells how much room
 * the span must keep in the text.
 */
interface BlockWidgetRenderer {
    val blockType: BlockType

    fun inflate(inflater: LayoutInflater, parent: ViewGroup, widget: BlockItem): View

    fun bindView(view: View, widget: BlockItem)

    fun measure(widgetSpan: WidgetNode): SpanViewBinder.SpanSize
}
