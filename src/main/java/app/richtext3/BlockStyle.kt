/*
 * Models block-level editor styles, one per BlockType. Paragraph, heading and OTHER styles are
 * singletons behind private constructors, while list and default styles are data classes made per
 * use. create maps a BlockType to its style, and allStyles returns new list instances alongside
 * the singletons in a fixed order.
 */
package app.richtext3

import com.zentelor.android.R
import com.zentelor.android.data.threadformat.BlockType

sealed class BlockStyle(open val blockType: BlockType) : Style(blockType.name) {
    /**
     * Compares blockType only, so list styles of different depth or ordinal still match each
     * other, and a DefaultBlockStyle(H1) matches Heading1Style.instance.
     */
    override fun matches(style: Style): Boolean {
        return style is BlockStyle && style.blockType == blockType
    }

    class ParagraphStyle private constructor() : BlockStyle(BlockType.PARAGRAPH) {
        companion object {
            @JvmField val instance = ParagraphStyle()
        }
    }

    data class UnorderedListStyle(val depth: Int = 0) : BlockStyle(BlockType.UNORDERED_LIST_ITEM) {
        override val iconRes = R.drawable.ic_unordered_list
    }

    /**
     * startValue is a mutable constructor property, so changing it also changes this data class's
     * equals and hashCode.
     */
    data class OrderedListStyle(
        val listOrdinal: Int = 1,
        val depth: Int = 0,
        var startValue: Int? = null,
    ) : BlockStyle(BlockType.ORDERED_LIST_ITEM) {
        override val iconRes = R.drawable.ic_numbered_list
    }

    class Heading1Style private constructor() : BlockStyle(BlockType.H1) {
        companion object {
            @JvmField val instance = Heading1Style()
        }
    }

    class Heading2Style private constructor() : BlockStyle(BlockType.H2) {
        override val iconRes = R.drawable.ic_header_medium
        companion object {
            @JvmField val instance = Heading2Style()
        }
    }

    class Heading3Style private constructor() : BlockStyle(BlockType.H3) {
        override val iconRes = R.drawable.ic_header_small
        companion object {
            @JvmField val instance = Heading3Style()
        }
    }

    data class DefaultBlockStyle(override val blockType: BlockType) : BlockStyle(blockType)

    class OtherBlockStyle private constructor() : BlockStyle(BlockType.OTHER) {
        companion object {
            @JvmField val instance = OtherBlockStyle()
        }
    }

    companion object factory {
        /**
         * Types without their own case, ORDERED_LIST_ITEM and OTHER among them, become a new
         * DefaultBlockStyle, and UNORDERED_LIST_ITEM gets depth 0.
         */
        fun create(blockType: BlockType): BlockStyle {
            return when (blockType) {
                BlockType.PARAGRAPH -> ParagraphStyle.instance
                BlockType.H1 -> Heading1Style.instance
                BlockType.H2 -> Heading2Style.instance
                BlockType.H3 -> Heading3Style.instance
                BlockType.UNORDERED_LIST_ITEM -> UnorderedListStyle()
                else -> DefaultBlockStyle(blockType)
            }
        }

        /**
         * Each call builds new list styles with depth 0 and ordinal 1, and ParagraphStyle and
         * Heading1Style keep the base iconRes of 0.
         */
        fun allStyles() = listOf(
            ParagraphStyle.instance,
            UnorderedListStyle(),
            OrderedListStyle(),
            Heading2Style.instance,
            Heading3Style.instance,
            Heading1Style.instance
        )
    }
}
