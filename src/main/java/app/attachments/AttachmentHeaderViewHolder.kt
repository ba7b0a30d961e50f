/*
 * Shows a section header row in the thumbnail grid; create inflates its layout and bindTitle fills
 * in the text.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class AttachmentHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindTitle(title: String?, count: Int) {
        // A null title falls back to the attachments_count plural, so an untitled set of 4
        // attachments shows the quantity form for 4 with 4 filled in.
        itemView.findViewById<TextView>(ResourceIds.text_title).text = title ?: itemView.context.resources
            .getQuantityString(R.plurals.attachments_count, count, count)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): AttachmentHeaderViewHolder {
            val view = inflater.inflate(R.layout.item_attachment_thumbnail_header, parent, false)
            return AttachmentHeaderViewHolder(view)
        }
    }
}
