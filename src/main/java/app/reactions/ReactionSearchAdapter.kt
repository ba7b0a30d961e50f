/*
 * Shows reaction search results in a RecyclerView and lets ListAdapter diff the list with
 * DiffItemCallback. Every position reports view type 0, which inflates a ReactionSearchViewHolder.
 * Binding passes both the item and the delegate, so a tapped row reaches the listener.
 */
package app.reactions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class ReactionSearchAdapter(private val delegate: ReactionAdapterClickListener) :
    ListAdapter<ReactionsSearchResultItem, RecyclerView.ViewHolder>(DiffItemCallback<ReactionsSearchResultItem>()) {

    /**
     * Re-exposes the view holder's click contract, so a caller implements a single type.
     */
    interface ReactionAdapterClickListener : ReactionSearchViewHolder.ReactionClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ReactionSearchViewHolder)?.bind(getItem(position), delegate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Any other view type throws IllegalStateException through error().
            0 -> ReactionSearchViewHolder.create(inflater, parent)
            else -> error("Unsupported view type")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
