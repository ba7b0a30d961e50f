package app.richtext3

import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.NodeType

// Style that can be applied to text in the text editor.
//
// A style is identified by its name, which is taken from the block type or the mark type it represents.
sealed class Style(
    val name: String,
) {
    /**
     * Subclasses that have a drawable override this; the rest, such as InlineCodeStyle and
     * Heading1Style, keep 0.
     */
    open val iconRes: Int = 0

    /**
     * Compares the kind of style, not data equality: two Links with different urls match although
     * equals tells them apart.
     */
    abstract fun matches(style: Style): Boolean

    data class DefaultInlineNodeStyle(val blockType: BlockType) : Style(blockType.name) {
        override fun matches(style: Style): Boolean {
            return style is DefaultInlineNodeStyle && style.blockType == blockType
        }
    }

    /**
     * The name is always LINK's name, whatever the nodeType.
     */
    data class LinkStyle(val url: String = "", val nodeType: NodeType = NodeType.INLINE) : Style(BlockType.LINK.name) {

        // Any link matches any other link, whatever its url
        override fun matches(style: Style): Boolean {
            return style is LinkStyle
        }

    }

}
