/*
 * Holds a section header row whose title TextView is looked up once when the holder is built.
 * setTitleRes fills it by resolving a string resource id against the row's Context.
 */
package draleza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class SectionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleView = view.findViewById<TextView>(R.id.title_textView)

    fun setTitleRes(id: Int) {
        titleView.text = itemView.context.getString(id)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): SectionHeaderViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = inflater.inflate(R.layout.item_section_header_row, parent, false)
            return SectionHeaderViewHolder(view)
        }
    }
}
