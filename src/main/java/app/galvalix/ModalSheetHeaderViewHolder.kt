/*
 * Binds a header row in the version sheet by setting its title from the header item's string
 * resource. The text view is looked up on every bind rather than cached, and the companion
 * inflates the header layout without attaching it.
 */
package app.galvalix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class ModalSheetHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {

    fun bind(version: VersionListItem.VersionHeaderItem) {
        itemView.findViewById<TextView>(ResourceIds.headerTitle_textView).text = itemView.context.getString(version.titleRes)
    }


    companion object ModalSheetHeaderFactory {

        fun create(inflater: LayoutInflater, parent: ViewGroup): ModalSheetHeaderViewHolder {
            val view = inflater.inflate(R.layout.item_modal_sheet_header_row, parent, false)
            return ModalSheetHeaderViewHolder(view)
        }
    }
}
