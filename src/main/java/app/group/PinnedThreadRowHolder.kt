/*
 * Binds a pinned-thread row. create inflates the layout and wraps it, then bind fills the title
 * and subtitle and routes taps to the listener with the thread's uid.
 */
package app.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class PinnedThreadRowHolder(
    private val view: View,
    private val delegate: PinnedThreadClickListener
) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(ResourceIds.pinnedThreadTitle)
    private val subtitleView: TextView = view.findViewById(ResourceIds.pinnedThreadSubtitle)

    fun bind(data: GroupListItem.PinnedThreadItem) {
        titleView.text = data.title
        subtitleView.text = data.subtitle
        // The listener is replaced on each bind, so a recycled row reports the uid of the item it
        // currently shows, not the first one it held.
        view.setOnClickListener {
            delegate.onThreadClick(data.uid)
        }
    }

    interface PinnedThreadClickListener {

        fun onThreadClick(uid: String)
    }

    companion object {

        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            delegate: PinnedThreadClickListener
        ): PinnedThreadRowHolder {
            // attachToRoot is false, so the parent only supplies layout params, and the
            // RecyclerView adds the view itself.
            val view = inflater.inflate(R.layout.item_group_pinned_thread_row, parent, false)
            return PinnedThreadRowHolder(view, delegate)
        }
    }
}
