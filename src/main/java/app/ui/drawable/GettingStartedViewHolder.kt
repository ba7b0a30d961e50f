/*
 * Displays one getting-started card in a RecyclerView. create inflates the row and wraps it, and
 * bind fills the title, description, image and an optional button from resource ids. Clicks on
 * that button and on the dismiss button are reported to the GettingStartedListener.
 */
package app.ui.drawable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class GettingStartedViewHolder(
    private val view: View,
    private val delegate: GettingStartedListener
) : RecyclerView.ViewHolder(view) {

    fun bind(
        @StringRes header: Int,
        @StringRes description: Int,
        @DrawableRes image: Int,
        @StringRes buttonText: Int?
    ) {
        view.findViewById<TextView>(ResourceIds.title).text = view.context.getString(header)
        // getText keeps any styling in the description resource, while the header is read as a
        // plain String.
        view.findViewById<TextView>(ResourceIds.description).text =
            view.context.getText(description)
        view.findViewById<ImageView>(ResourceIds.imageView).setImageResource(image)
        // Holders are reused, so every bind sets the button's visibility; a null buttonText hides
        // it with GONE, so it takes no space and keeps no state from an earlier row.
        if (buttonText != null) {
            view.findViewById<Button>(ResourceIds.button).visibility = View.VISIBLE
            view.findViewById<Button>(ResourceIds.button).text =
                view.context.getString(buttonText)
            view.findViewById<Button>(ResourceIds.button).setOnClickListener {
                delegate.onPrimaryAction()
            }
        } else {
            view.findViewById<Button>(ResourceIds.button).visibility = View.GONE
        }
        // Click listeners are set again on each bind and replace the previous ones.
        view.findViewById<ImageButton>(ResourceIds.dismissButton).setOnClickListener {
            delegate.onDismiss()
        }
    }

    interface GettingStartedListener {
        fun onDismiss()
        fun onPrimaryAction()
    }

    companion object {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            delegate: GettingStartedListener
        ): GettingStartedViewHolder {
            // attachToRoot is false because the RecyclerView adds the item view itself; parent
            // only supplies the layout params.
            return GettingStartedViewHolder(
                inflater.inflate(R.layout.item_getting_started_row, parent, false),
                delegate
            )
        }
    }
}
