/*
 * Describes the block-quote style, named after BlockType.BLOCK_QUOTE and shown with a drawable
 * icon. matches treats any two quote styles as equal, whatever their deltaType.
 */
package app.richtext3

import com.zentelor.android.R
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType

data class QuoteBlockStyle(val deltaType: DiffDocumentDeltaType = DiffDocumentDeltaType.NONE) : Style(BlockType.BLOCK_QUOTE.name) {
    override val iconRes = R.drawable.ic_block_quote

    override fun matches(style: Style): Boolean {
        return style is QuoteBlockStyle
    }
}
