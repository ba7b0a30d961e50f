/*
 * Defines the rows of the search lists as a sealed hierarchy that list diffing and text filtering
 * can both use. isItemTheSame decides whether two rows are the same entry, and areContentsTheSame
 * whether that entry needs redrawing. searchableFields gives the strings a filter matches against.
 * Header and load-more rows are singletons, and empty-state rows share one uid. User, thread and
 * text rows carry their data and a selection flag through Selectable. searchResultType maps each
 * row kind to its result type.
 */
package search

import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.SearchResultType
import com.zentelor.android.data.models.User
import app.core.SearchableItem
import draleza.DiffableItem as Diffable

sealed class SearchItem(
    override val uid: String
): Diffable, SearchableItem {

    object RecentSearchHeaderItem : SearchItem("recent_search_header"){
        private val emptySearchableFields: List<String> = emptyList()
        /**
         * Only one instance exists, so any other RecentSearchHeaderItem counts as the same item
         * with the same contents.
         */
        override fun areContentsTheSame(otherItem: Diffable): Boolean = isItemTheSame(otherItem)
        override val searchableFields: List<String> get() = emptySearchableFields

        override fun isItemTheSame(otherItem: Diffable): Boolean {
            return otherItem is RecentSearchHeaderItem
        }
    }

    object LoadMoreItem: SearchItem("load_more"){
        private val emptySearchableFields: List<String> = emptyList()
        override fun areContentsTheSame(otherItem: Diffable): Boolean = isItemTheSame(otherItem)
        override val searchableFields: List<String> get() = emptySearchableFields

        override fun isItemTheSame(otherItem: Diffable): Boolean {
            return otherItem is LoadMoreItem
        }
    }

    class UserItem(
        uid: String,
        val user: User?,
        override val isSelected: Boolean
    ): SearchItem(uid = uid), Selectable {

        override fun areContentsTheSame(otherItem: Diffable): Boolean {
            return otherItem is UserItem
                    && otherItem.uid == uid
                    && otherItem.user == user
                    && otherItem.isSelected == isSelected
        }

        /**
         * Users match by display name and email; a row with a null user matches nothing.
         */
        override val searchableFields: List<String> get() {
            return user?.let {
                listOf(it.displayName(), it.email)
            } ?: emptyList()
        }

        override fun isItemTheSame(otherItem: Diffable): Boolean {
            return otherItem is UserItem && otherItem.uid == uid
        }
    }

    class EmptyStateItem(
        val query: String?,
        val resultType: SearchResultType?
    ): SearchItem("empty_state") {
        /**
         * Every empty-state item has the uid "empty_state", so uid cannot tell two of them apart.
         */
        override val searchableFields: List<String> = emptyList()

        override fun areContentsTheSame(otherItem: Diffable): Boolean = isItemTheSame(otherItem)

        /**
         * Compares query and result type instead of uid, and contents equal identity, so a changed
         * query is treated as a new row rather than a content change.
         */
        override fun isItemTheSame(otherItem: Diffable): Boolean {
            return otherItem is EmptyStateItem
                    && otherItem.query == query
                    && otherItem.resultType == resultType
        }
    }

    class ThreadItem(
        uid: String,
        val thread: ExpandedThread?,
        val group: Group?,
        val query: String?,
        override val isSelected: Boolean
    ): SearchItem(uid = uid), Selectable {

        /**
         * Thread rows return no searchable fields, so a filter over searchableFields never matches
         * them.
         */
        override val searchableFields: List<String> = emptyList()

        override fun areContentsTheSame(otherItem: Diffable): Boolean {
            return otherItem is ThreadItem
                    && otherItem.uid == uid
                    && otherItem.thread == thread
                    && otherItem.group == group
                    && otherItem.query == query
                    && otherItem.isSelected == isSelected
        }

        override fun isItemTheSame(otherItem: Diffable): Boolean {
            return otherItem is ThreadItem && otherItem.uid == uid
        }
    }

    class SearchTextItem(
        uid: String,
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?,
        override val isSelected: Boolean
    ): SearchItem(uid = uid), Selectable {
        override fun areContentsTheSame(otherItem: Diffable): Boolean {
            return otherItem is SearchTextItem
                    && otherItem.uid == uid
                    && otherItem.title == title
                    && otherItem.subtitle == subtitle
                    && otherItem.imageUrl == imageUrl
                    && otherItem.isSelected == isSelected
        }

        override val searchableFields: List<String> get() {
            return title?.let { listOf(it) } ?: emptyList()
        }

        override fun isItemTheSame(otherItem: Diffable): Boolean {
            return otherItem is SearchTextItem && otherItem.uid == uid
        }
    }

    /**
     * Implemented by user, thread and text rows; the flag is part of their areContentsTheSame, so
     * toggling selection redraws a row without treating it as a new one.
     */
    interface Selectable {
        val isSelected: Boolean
    }

    /**
     * The when needs no else because SearchItem is sealed; text rows count as GROUP, and the
     * header, load-more and empty-state rows fall under ALL.
     */
    val searchResultType: SearchResultType get() {
        return when(this) {
            is SearchTextItem -> SearchResultType.GROUP
            is UserItem -> SearchResultType.USER
            is ThreadItem -> SearchResultType.THREAD
            is LoadMoreItem -> SearchResultType.ALL
            is RecentSearchHeaderItem -> SearchResultType.ALL
            is EmptyStateItem -> SearchResultType.ALL
        }
    }
}
