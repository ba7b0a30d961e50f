/*
 * Builds the empty-state row entirely from an EmptyStateConfig while the holder is constructed, so
 * the views are set once per holder and no bind step follows. The icon is always set. The text and
 * the action button appear only when the config supplies a text resource or an action, and
 * otherwise are GONE so they take no space. bindButton maps the action's style to background,
 * outline and content colors, then applies the text, an optional tinted start icon and the click
 * handler.
 */
package draleza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.viewutil.getColor
import app.viewutil.setDrawableStartTinted
import com.zentelor.android.R
import com.zentelor.android.ui.recyclerview.EmptyStateAction
import com.zentelor.android.ui.widget.RoundedButton

class EmptyStateViewHolder(view: View, config: EmptyStateConfig) : RecyclerView.ViewHolder(view) {

    init {
        view.findViewById<ImageView>(R.id.icon).setImageResource(config.iconResId)

        val textView: TextView = view.findViewById<TextView>(R.id.text)
        val textResId = config.textResId
        if (textResId != null) {
            textView.visibility = View.VISIBLE
            textView.setText(textResId)
        } else {
            textView.visibility = View.GONE
        }

        bindButton(config.action)
    }

    private fun bindButton(action: EmptyStateAction?) {
        val button = itemView.findViewById<RoundedButton>(R.id.button)
        if (action != null) {
            button.visibility = View.VISIBLE
            val backgroundColor: Int
            val outlineColor: Int
            // Color resource id for the text and icon.
            val contentColor: Int
            // Each style branch must assign all three vals, or their later uses would not compile.
            when (action.style) {
                EmptyStateAction.Style.PRIMARY -> {
                    backgroundColor = getColor(button.context, R.color.iris_primary)
                    // A color int of 0 is fully transparent, so a PRIMARY button gets no visible
                    // pressed stroke.
                    outlineColor = 0
                    contentColor = R.color.iris_shell
                }

                EmptyStateAction.Style.WHITE -> {
                    backgroundColor = getColor(button.context, R.color.iris_shell)
                    outlineColor = getColor(button.context, R.color.iris_primary)
                    contentColor = R.color.iris_near_black
                }
            }
            button.setDrawableBackgroundColor(backgroundColor)
            button.setPressedStrokeColor(outlineColor)
            button.setText(action.text)
            // contentColor holds a resource id, so it is resolved to a color int here, while
            // setDrawableStartTinted below takes the id itself.
            button.setTextColor(getColor(button.context, contentColor))
            val iconResId: Int? = action.iconResId
            // Without an icon id, the button's start drawable is not touched.
            if (iconResId != null) {
                button.setDrawableStartTinted(iconResId, contentColor)
            }
            button.setOnClickListener(action.onClick)
        } else {
            button.visibility = View.GONE
        }
    }

    companion object {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            config: EmptyStateConfig
        ): EmptyStateViewHolder {
            val view = inflater.inflate(R.layout.item_empty_state, parent, false)
            return EmptyStateViewHolder(view, config)
        }
    }
}
