/*
 * Maps search items to four kinds of rows in a RecyclerView and diffs submitted lists with
 * DiffItemCallback. getItemViewType picks a view type for each item, onCreateViewHolder builds the
 * holder for that type, and onBindViewHolder fills it with the item. Clicks and load-more requests
 * from the rows go to the single Listener passed in.
 */
package search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.feed2.LoadMoreViewHolder
import draleza.DiffItemCallback

class SearchResultAdapter(
        private val delegate: Listener
) : ListAdapter<SearchItem, RecyclerView.ViewHolder>(DiffItemCallback<SearchItem>()) {


    /**
     * The numbers 1, 2 and 3 must match the cases in onCreateViewHolder; every other item shares
     * SearchResultViewHolder.ITEM_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is SearchItem.LoadMoreItem -> 1
            is SearchItem.RecentSearchHeaderItem -> 2
            is SearchItem.EmptyStateItem -> 3
            else -> SearchResultViewHolder.ITEM_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Header items fall to the last branch, where the safe cast to SearchResultViewHolder
        // fails, so header rows get no bind call.
        if (item is SearchItem.LoadMoreItem) {
            (holder as? LoadMoreViewHolder)?.bind()
        } else if (item is SearchItem.EmptyStateItem) {
            (holder as? EmptyStateViewHolder)?.bind(item)
        } else {
            (holder as? SearchResultViewHolder)?.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            SearchResultViewHolder.ITEM_TYPE -> SearchResultViewHolder.create(inflater, parent, delegate)
            1 -> LoadMoreViewHolder.Factory.create(inflater, parent, delegate)
            2 -> RecentSearchHeaderHolder.create(inflater, parent)
            3 -> EmptyStateViewHolder.create(inflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    interface Listener : SearchResultViewHolder.Listener, LoadMoreViewHolder.LoadMoreListener
}
