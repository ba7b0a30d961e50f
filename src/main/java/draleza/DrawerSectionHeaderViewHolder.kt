/*
 * Shows a drawer section title in one TextView, which is looked up once when the holder is built
 * and reused for every bind. bind lets the SectionItem turn the row's Context into its title text,
 * and setText writes any CharSequence directly.
 */
package draleza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class DrawerSectionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleView = view.findViewById<TextView>(R.id.drawer_section_header)

    fun bind(item: SectionItem) {
        setText(item.resolveTitle(itemView.context))
    }

    fun setText(value: CharSequence) {
        titleView.text = value
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): DrawerSectionHeaderViewHolder {
            val view = inflater.inflate(R.layout.item_drawer_section_header_row, parent, false)
            return DrawerSectionHeaderViewHolder(view)
        }
    }

    /**
     * Implemented by items shown as drawer section headers; resolveTitle is called on every bind.
     */
    interface SectionItem {
        fun resolveTitle(context: Context): CharSequence
    }
}
