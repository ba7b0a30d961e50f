/*
 * Models the entries of the text-actions toolbar as a closed set of two kinds: a rich-text Style,
 * or an action type with its own icon. Each entry takes its label from the style or type name.
 * Each entry implements DiffableItem so a list can tell whether two entries are the same item and
 * whether their contents changed. Both checks look only at the style or type. For action entries,
 * equals also compares the icon.
 */
package app.mentions

import app.richtext3.Style
import com.zentelor.android.ui.widget.content.TextActionType
import draleza.DiffableItem

sealed class ComposerItem private constructor(val label: String) : DiffableItem {

    abstract val iconRes: Int

    class StyleItem(
        val textStyle: Style
    ) : ComposerItem(
        label = textStyle.name
    ) {
        override val iconRes: Int = textStyle.iconRes

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is StyleItem && otherItem.textStyle == textStyle
        }

        /**
         * Identity uses matches, but contents use ==. So two styles that match without being equal
         * count as the same item with changed contents.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is StyleItem && otherItem.textStyle.matches(textStyle)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StyleItem) return false

            if (textStyle != other.textStyle) return false

            return true
        }

        override fun hashCode(): Int {
            return textStyle.hashCode()
        }

        override fun toString(): String {
            return "Style(textStyle=$textStyle)"
        }
    }

    class ActionItem(
        val type: TextActionType,
        override val iconRes: Int
    ) : ComposerItem(
        label = type.name
    ) {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ActionItem && otherItem.type == type
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is ActionItem && otherItem.type == type

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionItem) return false

            if (type != other.type) return false
            if (iconRes != other.iconRes) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + iconRes
            return result
        }

        override fun toString(): String {
            return "Activity(type=$type, imageRes=$iconRes)"
        }
    }
}
