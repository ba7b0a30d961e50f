/*
 * Holds one header row of the reaction sheet. The holder looks up its title view once when it is
 * built, and bind copies a text item's text into that view.
 */
package app.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R
import org.koin.core.component.KoinComponent

class HeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view), KoinComponent {

    /**
     * This is found once here, so rebinding a recycled holder does no view search.
     */
    private val titleView: TextView = view.findViewById(ResourceIds.headerTitle)

    fun bind(item: ReactionItem.TextItem) {
        titleView.text = item.text
    }

    companion object {

        fun create(inflater: LayoutInflater, parent: ViewGroup): HeaderViewHolder {
            val view = inflater.inflate(R.layout.item_reaction_sheet_header, parent, false)

            return HeaderViewHolder(view)
        }
    }
}
