package app.comment.composer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Read-only "replying to author" header showing the comment being replied to
 * (avatar + replying-to label + the comment's body).
 */
class CommentPreviewViewHolder(private val view: View)
    : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once per holder. An id missing from item_comment_preview fails here at
     * construction, not in bind.
     */
    private val avatar: CircleImageView = view.findViewById(ResourceIds.item_comment_preview_avatar)
    private val replyingToText: TextView = view.findViewById(ResourceIds.item_comment_preview_replying_to)
    private val bodyText: TextView = view.findViewById(ResourceIds.item_comment_preview_body)

    /**
     * Fills the header with the [item] being replied to: its avatar, the "replying to" label with
     * the author's name, and the comment's body. A missing name falls back to the generic user
     * placeholder; a missing avatar URL is loaded as an empty string.
     */
    fun bind(item: CommentItem) {
        loadImage(avatar, item.avatarUrl ?: "")
        val author = item.authorName ?: view.context.getString(R.string.user_placeholder_name)
        // The author name, or the placeholder when it is missing, fills the format argument of the
        // replying-to string.
        replyingToText.text =
                view.context.getString(R.string.reply_composer_replying_to_author_comment, author)
        bodyText.text = item.bodyText
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): CommentPreviewViewHolder {
            // attachToRoot is false because RecyclerView attaches the view itself; parent still
            // supplies the layout params.
            val view = inflater.inflate(R.layout.item_comment_preview, parent, false)
            return CommentPreviewViewHolder(view)
        }
    }
}
