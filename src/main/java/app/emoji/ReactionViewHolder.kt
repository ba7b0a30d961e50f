/*
 * Shows one emoji icon in a RecyclerView cell and forwards taps on the whole cell to a
 * ReactionClickListener. Factory.create inflates the cell layout, and bind fills it for a given
 * EmojiItem.
 */
package app.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import app.resources.ResourceIds
import org.koin.core.component.KoinComponent

class ReactionViewHolder constructor(view: View) : RecyclerView.ViewHolder(view), KoinComponent {

    /**
     * Looked up once per holder and reused across every bind.
     */
    private val imageView = view.findViewById<ImageView>(ResourceIds.reaction_image)

    fun bind(item: ReactionItem.EmojiItem, clickListener: ReactionClickListener) {
        // iconResId is a drawable resource id, so it must name a valid drawable.
        this.imageView.setImageResource(item.iconResId)

        // Replaced on each bind, so a recycled holder reports the item it currently shows, not an
        // earlier one.
        itemView.setOnClickListener {
            clickListener.onEmojiSelected(item)
        }
    }

    companion object Factory {
        /**
         * attachToRoot is false so the inflated cell gets the parent's layout params while
         * RecyclerView stays in charge of adding it.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): ReactionViewHolder =

            ReactionViewHolder(inflater.inflate(R.layout.item_reaction_sheet, parent, false))
    }

    interface ReactionClickListener {
        fun onEmojiSelected(emojiItem: ReactionItem.EmojiItem)
    }
}
