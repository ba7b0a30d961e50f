package app.richtext2

import app.format.node.FormatNode
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.NodeType

/**
 * Marks a run of plain text that becomes one text node. hasZeroLengthContent is true when the run
 * is only a placeholder space standing for empty text.
 */
class TextSpan(val hasZeroLengthContent: Boolean = false) : FormatNode {
    override fun getBlockType(): BlockType? = null

    override fun getNodeType(): NodeType = NodeType.TEXT
}
