/*
 * Binds a settings row that shows a title string resource and an optional description string
 * resource.
 */
package app.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class DescriptionHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(titleRes: Int, description: Int?) {
        view.findViewById<TextView>(R.id.titleTxt).setText(titleRes)
        // Visibility is set on both branches because a recycled holder may still carry an earlier
        // row's state. A null description uses GONE, so the empty text takes no space.
        if (description != null) {
            view.findViewById<TextView>(R.id.descriotionTxt).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.descriotionTxt).setText(description)
        } else {
            view.findViewById<TextView>(R.id.descriotionTxt).visibility = View.GONE
        }
    }

    companion object DescriptionHolderFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): DescriptionHolder {
            val view = inflater.inflate(
                R.layout.item_settings_description_row,
                parent,
                false
            )
            return DescriptionHolder(view)
        }
    }
}
