/*
 * Adapts a mixed list of reaction items to a RecyclerView. getItemViewType maps text items to 0
 * and emoji items to 1. onCreateViewHolder turns that number into a header holder or a reaction
 * holder. onBindViewHolder binds each holder to its item, and emoji rows also get the click
 * listener passed to the constructor. Any other item kind throws IllegalStateException in each
 * step.
 */
package app.emoji

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import draleza.PositionedListAdapter

class ItemsAdapter(private val delegate: ReactionViewHolder.ReactionClickListener) :
    PositionedListAdapter<ReactionItem, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is ReactionItem.TextItem -> 0
            is ReactionItem.EmojiItem -> 1
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    // region PositionedListAdapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            0 -> HeaderViewHolder.create(layoutInflater, parent)
            1 -> ReactionViewHolder.create(layoutInflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // The casts work only because the view type was chosen from the same item class, so the
        // three when blocks must stay in step.
        when (item) {
            is ReactionItem.TextItem -> (holder as HeaderViewHolder).bind(item)
            is ReactionItem.EmojiItem -> (holder as ReactionViewHolder).bind(item, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }
    // endregion
}
