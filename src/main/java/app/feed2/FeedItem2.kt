/*
 * Defines the sealed, diffable feed item type, whose template variant treats any two template
 * items as the same item with equal contents, whatever template each one holds.
 */
package app.feed2

import com.zentelor.android.data.models.DefaultThreadTemplate
import draleza.DiffableItem

sealed class FeedItem2 : DiffableItem {

    class TemplateItem(val template: DefaultThreadTemplate?) : FeedItem2() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is TemplateItem

        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is TemplateItem
    }
}
