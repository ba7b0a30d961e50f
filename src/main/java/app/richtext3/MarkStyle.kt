/*
 * Models inline mark styles, one per Mark.Type. Bold, italic, underline, inline code and
 * strikethrough are singletons behind private constructors, and all of them except inline code
 * carry a drawable icon. Any other mark type is wrapped in a new Other data class. fromMarkType
 * maps a type to its style, and matches compares mark types alone.
 */
package app.richtext3

import com.zentelor.android.R
import com.zentelor.android.data.threadformat.Mark

sealed class MarkStyle(open val markType: Mark.Type) : Style(markType.name) {

    /**
     * Compares markType only, so Other(DELETE) matches another Other(DELETE) but not Other(ADD).
     */
    override fun matches(style: Style): Boolean {
        return style is MarkStyle && style.markType == markType
    }

    class BoldStyle private constructor() : MarkStyle(Mark.Type.BOLD) {
        override val iconRes: Int = R.drawable.ic_bold

        companion object {
            val instance = BoldStyle()
        }
    }

    class ItalicStyle private constructor() : MarkStyle(Mark.Type.ITALIC) {
        override val iconRes: Int = R.drawable.ic_italic

        companion object {
            val instance = ItalicStyle()
        }
    }

    class UnderlineStyle private constructor() : MarkStyle(Mark.Type.UNDERLINE) {
        override val iconRes: Int = R.drawable.ic_underline

        companion object {
            val instance = UnderlineStyle()
        }
    }

    class InlineCodeStyle private constructor() : MarkStyle(Mark.Type.INLINE_CODE) {
        companion object {
            val instance = InlineCodeStyle()
        }
    }

    class StrikethroughStyle private constructor() : MarkStyle(Mark.Type.STRIKETHROUGH) {
        override val iconRes: Int = R.drawable.ic_strikethrough

        companion object {
            val instance = StrikethroughStyle()
        }
    }

    data class Other(override val markType: Mark.Type) : MarkStyle(markType)

    companion object {

        /**
         * The when lists every Mark.Type and has no else, so a type added to Mark.Type stops this
         * from compiling until it gets a case here.
         */
        fun fromMarkType(mark: Mark.Type): MarkStyle {
            return when (mark) {
                Mark.Type.BOLD -> BoldStyle.instance
                Mark.Type.ITALIC -> ItalicStyle.instance
                Mark.Type.UNDERLINE -> UnderlineStyle.instance
                Mark.Type.STRIKETHROUGH -> StrikethroughStyle.instance
                Mark.Type.INLINE_CODE -> InlineCodeStyle.instance
                Mark.Type.OTHER, Mark.Type.DELETE, Mark.Type.ADD -> Other(mark)
            }
        }
    }
}
