/*
 * Shows one template as a clickable row. bind writes the template's title and the text of its
 * content holder into two text views, and routes a click anywhere on the row to the given listener
 * with that template. Both views are found once at creation, and the companion inflates the row
 * layout without attaching it.
 */
package app.compose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R
import com.zentelor.android.data.models.ThreadTemplate

class TemplateRowViewHolder(view: View): RecyclerView.ViewHolder(view) {

    private val titleView = itemView.findViewById<TextView>(ResourceIds.templateTitle_textView)
    private val contentView = itemView.findViewById<TextView>(ResourceIds.templateText_textView)


    interface OnTemplateClickListener {

        fun onTemplateClicked(template: ThreadTemplate)

    }

    private fun onRowClicked(delegate: OnTemplateClickListener,templateListItem: TemplateListItem.TemplateItem, view: View) {
        delegate.onTemplateClicked(templateListItem.template)
    }

    fun bind(templateListItem: TemplateListItem.TemplateItem, delegate: OnTemplateClickListener) {
        titleView.text = templateListItem.template.title
        contentView.text = "${templateListItem.template.contentHolder().text}"

        // The listener is set again on every bind, so a recycled holder reports the template it
        // was bound to last.
        itemView.setOnClickListener { onRowClicked(delegate, templateListItem, it) }
    }

    companion object TemplateRowFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): TemplateRowViewHolder {
            return TemplateRowViewHolder(inflater.inflate(R.layout.item_compose_home_template_row, parent, false))
        }
    }

}
