/*
 * Binds a template row. create inflates the layout, and bind shows the template title and avatar
 * and hands the whole ThreadTemplate to the listener on tap.
 */
package app.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.ThreadTemplate
import de.hdodenhof.circleimageview.CircleImageView

class TemplateRowHolder(
    private val view: View,
    private val delegate: TemplateClickListener
) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(ResourceIds.templateTitle)
    private val avatarView: CircleImageView = view.findViewById(ResourceIds.templateAvatar)

    fun bind(item: GroupListItem.TemplateItem) {
        titleView.text = item.template.title
        // A null avatarUrl is passed on as an empty string, so loadImage is still called on every
        // bind, including rows with no avatar.
        avatarView.loadImage(item.avatarUrl ?: "")
        // The listener is reset on each bind, so a recycled row hands over the template it
        // currently shows.
        view.setOnClickListener {
            delegate.onTemplateClick(item.template)
        }
    }

    interface TemplateClickListener {

        fun onTemplateClick(template: ThreadTemplate)
    }

    companion object {

        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            delegate: TemplateClickListener
        ): TemplateRowHolder {
            // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to
            // the parent.
            val view = inflater.inflate(R.layout.item_group_drawer_template_row, parent, false)
            return TemplateRowHolder(view, delegate)
        }
    }
}
