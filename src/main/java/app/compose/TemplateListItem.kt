/*
 * Describes template-list rows for diffing. A title row is keyed and compared by its string
 * resource id. A template row is keyed by the template's uid and compared by template equality, so
 * an edited template with the same uid is updated in place rather than moved.
 */
package app.compose

import com.zentelor.android.data.models.ThreadTemplate
import draleza.DiffableItem

sealed class TemplateListItem : DiffableItem {

    class TitleItem(val titleRes: Int) : TemplateListItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TitleItem && otherItem.titleRes == titleRes
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TitleItem && otherItem.titleRes == titleRes
        }
    }

    class TemplateItem(val template: ThreadTemplate) : TemplateListItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TemplateItem && otherItem.template.uid == template.uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TemplateItem && otherItem.template == template
        }

    }

}
