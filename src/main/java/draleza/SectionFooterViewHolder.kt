/*
 * Holds a section footer row whose single TextView is found once when the holder is built.
 * setTitleRes resolves a string resource through the row's Context, setTitle takes text directly,
 * and either call replaces the previous title. getItemView exposes the row view to callers.
 */
package draleza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class SectionFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView = view.findViewById<TextView>(R.id.title_textView)

    fun setTitleRes(id: Int) {
        titleView.text = itemView.context.getString(id)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun getItemView() = itemView

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): SectionFooterViewHolder {
            val view = inflater.inflate(R.layout.item_section_footer_row, parent, false)
            return SectionFooterViewHolder(view)
        }
    }
}
