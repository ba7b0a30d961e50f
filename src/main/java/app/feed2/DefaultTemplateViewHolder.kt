/*
 * Fills one template tile: it takes half the parent's measured width less a dpToPx margin, shows
 * the template's title and illustration over a tinted background, and reports taps to a
 * TemplateSelectionListener. A null template is the start-thread tile with fallback text and the
 * blank image, and its tap passes null.
 */
package app.feed2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.resources.ResourceIds
import app.viewutil.dpToPx
import com.zentelor.android.R
import com.zentelor.android.data.models.DefaultThreadTemplate

class DefaultTemplateViewHolder(
    private val view: View,
    private val parent: ViewGroup,
    private val delegate: TemplateSelectionListener
) : RecyclerView.ViewHolder(view) {

    interface TemplateSelectionListener {
        fun onComposeClicked(template: DefaultThreadTemplate?)
    }

    fun bind(item: FeedItem2.TemplateItem) {
        // Example: a parent measured at 1081 px gives 540 after toInt; before the parent is
        // measured this is 0, and the inflated width is kept.
        val width = (parent.measuredWidth * 0.5).toInt()

        if (width > 0) {
            view.layoutParams = view.layoutParams.apply {
                this.width = width - dpToPx(view.context, 18)
            }
        }

        val template = item.template

        if (template != null) {
            view.findViewById<TextView>(ResourceIds.templateTitle).text = template.title
            // A null illustration makes the name end in "null"; any name with no matching drawable
            // gets 0 from getIdentifier and falls back to template_blank.
            val drawableName = "template_${template.illustration?.name?.lowercase()}"
            val resId = view.context.resources.getIdentifier(drawableName, "drawable", view.context.packageName)

            if (resId == 0) {
                view.findViewById<ImageView>(ResourceIds.templateImage).setImageResource(R.drawable.template_blank)
            } else {
                view.findViewById<ImageView>(ResourceIds.templateImage).setImageResource(resId)
            }

            val color = template.illustration?.backgroundColor

            if (color != null) {
                val background = view.findViewById<ImageView>(ResourceIds.templateImage).background

                // mutate gives this view its own drawable state, so the tint does not spread to
                // other views sharing the resource; parseColor throws on a color string it cannot
                // read.
                if (background is GradientDrawable) {
                    (background.mutate() as GradientDrawable).setColor(Color.parseColor(color))
                }
            }
        } else {
            view.findViewById<TextView>(ResourceIds.templateTitle).text = view.context.getString(R.string.template_start_thread)
            view.findViewById<ImageView>(ResourceIds.templateImage).setImageResource(R.drawable.template_blank)
        }

        view.findViewById<ImageView>(ResourceIds.templateImage).clipToOutline = true

        view.setOnClickListener {
            delegate.onComposeClicked(item.template)
        }
    }


    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: TemplateSelectionListener): DefaultTemplateViewHolder {
            val view = inflater.inflate(R.layout.item_default_template_row, parent, false)

            return DefaultTemplateViewHolder(view, parent, delegate)
        }
    }
}
