/*
 * A `RecyclerView` holder for one row of a thread-version list. `create` inflates the row layout,
 * and `bind` fills in the author, the date and an optional restored button. Both the row and the
 * button report a uid to `VersionActionListener`: the row click sends the item's own `uid`, while
 * the button sends the uid stored in `extra`, so the same listener receives different targets from
 * the two.
 */
package app.galvalix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.TimeFormatKt.formatTimeAgo
import app.viewutil.setDrawableStartTinted
import com.zentelor.android.R

class VersionRowHolder(
    private val rootView: View,
    private val listener: VersionActionListener
) :
    RecyclerView.ViewHolder(rootView) {

    companion object Factory {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup,
            listener: VersionActionListener
        ): VersionRowHolder {
            val view = layoutInflater.inflate(
                R.layout.item_thread_version_list_modal_row,
                parent,
                false
            )

            return VersionRowHolder(view, listener)
        }
    }

    /**
     * Receives only a uid string, which is either the row's own version or the version named by
     * `extra`.
     */
    interface VersionActionListener {
        fun onVersionSelected(versionUid: String)
    }

    /**
     * The icon and tint are set once per holder, since they don't vary by item; `bind` only
     * toggles visibility and the click handler.
     */
    init {
        rootView.findViewById<Button>(app.resources.ResourceIds.restored_button)
            .setDrawableStartTinted(
                R.drawable.ic_history_heavy,
                R.color.iris_primary
            )
    }

    fun bind(version: VersionListItem.VersionItem) {
        // A non-null `extra` shows the button and wires it to that item. Null hides it, so a
        // recycled row never shows a button for the wrong item.
        if (version.extra != null) {
            rootView.findViewById<Button>(app.resources.ResourceIds.restored_button).visibility = View.VISIBLE
            rootView.findViewById<Button>(app.resources.ResourceIds.restored_button).setOnClickListener {
                onRestoreButtonClick(version, it)
            }
        } else {
            rootView.findViewById<Button>(app.resources.ResourceIds.restored_button).visibility = View.GONE
        }

        // The current version shows the "you" string instead of its label.
        rootView.findViewById<TextView>(app.resources.ResourceIds.author_name).text =
            if (version.isCurrent) {
                rootView.context.getString(R.string.author_you)
            } else {
                version.label
            }

        // A null date sets the text to null, clearing any date left over from a recycled row.
        rootView.findViewById<TextView>(app.resources.ResourceIds.version_date).text =
            version.date?.let {
                formatTimeAgo(
                    rootView.context,
                    it
                )
            }

        // Reassigned on every bind so a recycled holder reports the item it now shows.
        rootView.setOnClickListener {
            onRowClick(version, it)
        }
    }

    private fun onRestoreButtonClick(version: VersionListItem.VersionItem, view: View) {
        // `extra` is non-null here because this handler is only attached in the non-null branch of
        // `bind`.
        listener.onVersionSelected(version.extra!!)
    }

    private fun onRowClick(version: VersionListItem.VersionItem, view: View) {
        listener.onVersionSelected(version.uid)
    }

}
