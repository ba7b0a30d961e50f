/*
 * Binds one search result row, with a circular image and title, subtitle and detail lines, for
 * user, thread or free-text search items, and forwards taps to a Listener. The views are looked up
 * once per holder. bind then fills them according to the item type and replaces the click
 * listeners, so a recycled row always reports its current item.
 */
package search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.bumptech.glide.Glide
import com.zentelor.android.R
import com.zentelor.android.data.models.ExpandedThread
import de.hdodenhof.circleimageview.CircleImageView

class SearchResultViewHolder(
    private val rowView: View,
    val delegate: Listener
) : RecyclerView.ViewHolder(rowView) {

    interface Listener {
        fun onItemLongClick(item: SearchItem): Boolean
        fun onItemClick(item: SearchItem)
    }

    private val context: Context = rowView.context
    private val image: CircleImageView = rowView.findViewById(ResourceIds.image)
    private val subtitle: TextView = rowView.findViewById(ResourceIds.subtitle)
    private val title: TextView = rowView.findViewById(ResourceIds.title)
    private val detail: TextView = rowView.findViewById(ResourceIds.detail)

    /**
     * Each branch sets the image and the visibility of subtitle and detail itself, because a
     * recycled row still carries whatever the previous item left there.
     */
    fun bind(item: SearchItem) {
        when (item) {
            is SearchItem.UserItem -> {
                val user = item.user
                val avatarUrl = user?.avatarUrl().orEmpty()
                // Clearing the background resource keeps a thread or space icon from an earlier
                // bind from showing behind the avatar.
                image.setBackgroundResource(0)
                image.loadImage(avatarUrl)

                subtitle.isGone = true

                val displayName = user?.displayName()
                title.text = displayName

                val position = user?.position.orEmpty()
                val email = user?.email.orEmpty()

                val info = when {
                    position.isEmpty() || email.isEmpty() -> email
                    else -> context.getString(R.string.search_result_user_role_email, email, position)
                }

                with(detail) {
                    isVisible = true
                    text = info
                }
            }
            is SearchItem.ThreadItem -> {
                // Clearing the Glide request cancels any avatar load still pending for this
                // recycled view, so that load cannot overwrite the thread icon.
                Glide.with(rowView).clear(image)
                image.setBackgroundResource(R.drawable.ic_thread)

                val thread: ExpandedThread? = item.thread
                val displayName = thread?.title
                title.text = displayName

                val orgGroup =
                    thread?.parentDisplayName(context, item.group).orEmpty()

                val time = thread?.simpleDate?.toString().orEmpty()

                // The format string is used only when a date exists, so a thread without one gets
                // an empty detail line instead of a bare label.
                val timeStr =
                    if (time.isEmpty()) ""
                    else {
                        context.getString(
                            R.string.search_result_thread_time,
                            time
                        )
                    }

                detail.isVisible = true
                detail.text = timeStr

                subtitle.isVisible = true

                // With a query, the subtitle combines the query and the parent name; without one,
                // it shows the parent name alone.
                item.query?.let { query ->
                    subtitle.text = context.getString(
                        R.string.search_result_thread_org_and_group,
                        query,
                        orgGroup
                    )
                } ?: run {
                    subtitle.text = orgGroup
                }
            }
            is SearchItem.SearchTextItem -> {
                Glide.with(rowView).clear(image)
                image.setBackgroundResource(R.drawable.ic_space)

                title.text = item.title

                if (item.subtitle == null || item.subtitle.isBlank()) {
                    detail.isGone = true
                } else {
                    detail.isVisible = true
                    detail.text = item.subtitle
                }

                if (item.imageUrl != null) {
                    subtitle.isVisible = true
                    subtitle.text = item.imageUrl
                } else {
                    subtitle.isGone = true
                }
            }
        }

        // Set on every bind so the callbacks capture this bind's item instead of one from an
        // earlier use of the recycled row.
        rowView.run {
            setOnClickListener {
                delegate.onItemClick(item)
            }
            setOnLongClickListener {
                delegate.onItemLongClick(item)
            }
        }
    }


    companion object {
        const val ITEM_TYPE = 0
        fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                delegate: Listener
        ): SearchResultViewHolder {
            val view = inflater.inflate(R.layout.item_search_result_row, parent, false)
            return SearchResultViewHolder(view, delegate)
        }
    }

}
