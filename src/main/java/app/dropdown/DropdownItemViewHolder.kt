/*
 * Binds one dropdown menu row, made of a text view that carries the start icon and title plus a
 * badge dot, and forwards taps to an optional listener. The companion create inflates the row
 * layout, after which bind is called with each item the row shows.
 */
package app.dropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.setDrawableStartTinted
import com.zentelor.android.R

class DropdownItemViewHolder(private val view: View, private val controller: ItemClickListener?) : RecyclerView.ViewHolder(view) {

    fun bind(item: DropdownItem) {
        // Checked items get a tinted icon, in the destructive color when the item is destructive;
        // unchecked items show the plain drawable at its own bounds with no tint.
        if (item.isChecked) {
            view.findViewById<TextView>(ResourceIds.rowTextView).setDrawableStartTinted(item.iconRes, if (item.isDestructive) R.color.iris_red else R.color.iris_dark_stone)
        } else {
            view.findViewById<TextView>(ResourceIds.rowTextView).setCompoundDrawablesWithIntrinsicBounds(view.context.getDrawable(item.iconRes), null, null, null)
        }

        view.findViewById<TextView>(ResourceIds.rowTextView).apply {
            setText(item.titleRes)
            setTextColor(ContextCompat.getColor(view.context, if (item.isDestructive) R.color.iris_red else R.color.iris_near_black))
            // The listener is replaced on every bind, so a recycled row reports the item it shows
            // now.
            setOnClickListener { onRowClicked(item, it) }
        }

        // GONE rather than INVISIBLE, so a row without a badge keeps no space for it.
        view.findViewById<ImageView>(ResourceIds.redDotView).visibility = if (item.showBadge) View.VISIBLE else View.GONE
    }

    private fun onRowClicked(item: DropdownItem, clickedView: View) {
        // With a null controller the tap does nothing.
        controller?.onItemClick(item)
    }

    interface ItemClickListener {
        fun onItemClick(item: DropdownItem)
    }

    companion object ViewHolderFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, controller: ItemClickListener?): DropdownItemViewHolder {
            return DropdownItemViewHolder(
                    inflater.inflate(R.layout.layout_dropdown_menu_item, parent, false),
                    controller)
        }
    }
}
