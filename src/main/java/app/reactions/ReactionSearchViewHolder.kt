/*
 * Renders one reaction search row, showing the item's emojiName and imageRes, and sends row taps
 * to a ReactionClickListener. The title and icon views are looked up once, at construction. The
 * create factory inflates the row layout without attaching it to the parent, because RecyclerView
 * attaches rows itself.
 */
package app.reactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R
import org.koin.core.component.KoinComponent

class ReactionSearchViewHolder(view: View) : RecyclerView.ViewHolder(view), KoinComponent {

    private val titleView: TextView = view.findViewById(ResourceIds.reaction_name)
    private val iconView: ImageView = view.findViewById(ResourceIds.reaction_image)

    fun bind(item: ReactionsSearchResultItem, delegate: ReactionClickListener) {
        titleView.text = item.emojiName
        iconView.setImageResource(item.imageRes)
        // Each bind replaces the click listener, so a recycled holder reports the item it
        // currently shows rather than an earlier one.
        itemView.setOnClickListener {
            delegate.onReactionClick(item)
        }
    }

    interface ReactionClickListener {
        fun onReactionClick(item: ReactionsSearchResultItem)
    }

    companion object {

        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): ReactionSearchViewHolder {
            val view = layoutInflater.inflate(R.layout.item_reaction_search_result, parent, false)
            return ReactionSearchViewHolder(view)
        }
    }
}
