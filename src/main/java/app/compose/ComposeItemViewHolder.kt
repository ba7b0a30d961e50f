/*
 * Shows one compose-home row with a title, a body and a meta line for three kinds of list item,
 * filling any empty field with a grey placeholder. Each public bind method first re-attaches the
 * click and long-click listeners to the current item, so a recycled holder reports the item it now
 * shows. Draft-backed items share bindTitle and bindDraft, while TaskItem fills the same three
 * views from its own fields and status. Holders come from Factory.create, and callers receive
 * clicks through ItemListener.
 */
package app.compose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.TimeFormatKt.formatRelativeTime
import app.resources.ResourceIds
import app.text.spans.BoldSpans
import app.text.spans.SpannableBuilder
import app.viewutil.getForegroundColor
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.Status
import java.util.Locale

class ComposeItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Views are looked up once per holder and reused across every bind.
     */
    private val titleView = itemView.findViewById<TextView>(ResourceIds.draftTitle)
    private val metaView = itemView.findViewById<TextView>(ResourceIds.draftMeta)
    private val bodyView = itemView.findViewById<TextView>(ResourceIds.draftBody)

    fun bindItem(item: DraftListItem2.DraftWithLabel, delegate: ItemListener) {
        itemView.setOnClickListener { delegate.onItemClicked(item) }
        itemView.setOnLongClickListener { delegate.onItemLongClicked(item) }
        bindTitle(item.label)
        bindDraft(item.draft)
    }

    fun bindPostItem(item: DraftListItem2.TaskItem, delegate: ItemListener) {
        itemView.setOnClickListener { delegate.onItemClicked(item) }
        itemView.setOnLongClickListener { delegate.onItemLongClicked(item) }

        // A null or empty description shows the untitled string in iris_dark_stone instead of
        // leaving the title blank.
        if (item.description.isNullOrEmpty()) {
            titleView.setText(SpannableBuilder().appendStyled(
                titleView.context.getString(R.string.untitled),
                getForegroundColor(titleView.context, R.color.iris_dark_stone)
            ), TextView.BufferType.SPANNABLE)
        } else {
            titleView.text = item.description
        }

        if (item.subtitle.isNullOrEmpty()) {
            bodyView.setText(SpannableBuilder().appendStyled(
                bodyView.context.getString(R.string.draft_no_content_placeholder),
                getForegroundColor(bodyView.context, R.color.iris_dark_stone),
                BoldSpans.italic()
            ), TextView.BufferType.SPANNABLE)
        } else {
            bodyView.text = item.subtitle
        }

        // isEnabled picks the type word: true gives the draft string, false gives the thread
        // string.
        val typeStringRes = if (item.isEnabled) R.string.draft else R.string.thread
        // This when has no else, so adding a Status constant stops it compiling until that value
        // is mapped; NOT_STARTED and ERROR share one label.
        val statusStringRes = when (item.status) {
            Status.NOT_STARTED,
            Status.ERROR -> R.string.not_uploaded_label
            Status.IN_PROGRESS -> R.string.uploading_label
            Status.COMPLETE -> R.string.uploaded
        }
        val description = metaView.context.getString(typeStringRes)
        val spannable = SpannableBuilder()
            .appendStyled(description, BoldSpans.bold())
            .append(" ")
            .append(metaView.context.getString(statusStringRes))

        // Italic is applied to the whole line after it is built, so the type word ends up bold
        // italic and the status text only italic.
        spannable.applyStyles(0, spannable.length, BoldSpans.italic())

        metaView.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    fun bindDraftItem(item: DraftListItem2.DraftItem, delegate: ItemListener) {
        itemView.setOnClickListener { delegate.onItemClicked(item) }
        itemView.setOnLongClickListener { delegate.onItemLongClicked(item) }
        val draft = item.draft
        bindTitle(draft.title)
        bindDraft(draft)
    }

    private fun bindDraft(draft: ContentDraft) {
        // Null or empty plain text shows the italic grey no-content placeholder, so the row never
        // has an empty body.
        if (draft.plainText.isNullOrEmpty()) {
            bodyView.setText(SpannableBuilder().appendStyled(
                bodyView.context.getString(R.string.draft_no_content_placeholder),
                getForegroundColor(bodyView.context, R.color.iris_dark_stone),
                BoldSpans.italic()
            ), TextView.BufferType.SPANNABLE)
        } else {
            bodyView.text = draft.plainText
        }

        // Bind metadata text
        val time = formatRelativeTime(metaView.context, draft.createdTimeMs)
        // Only THREAD, COMMENT and REPLY get a word, lowercased in the device locale; any other
        // type yields an empty string.
        val contentType = when (draft.contentType) {
            ContentType.THREAD -> metaView.context.getString(R.string.thread).lowercase(Locale.getDefault())
            ContentType.COMMENT -> metaView.context.getString(R.string.comment).lowercase(Locale.getDefault())
            ContentType.REPLY -> metaView.context.getString(R.string.reply).lowercase(Locale.getDefault())
            else -> ""
        }

        val description = if (draft.isEdit()) {
            metaView.context.getString(R.string.drafted_edits_to_a_contentType, contentType)
        } else {
            metaView.context.getString(R.string.drafted_a_contentType, contentType)
        }

        // The meta line is the formatted description, then contentType again in iris_red bold,
        // then a bullet and the relative creation time; for a COMMENT draft that reads
        // description, the styled comment word, " • ", then the time.
        val spannable = SpannableBuilder(description)
            .appendWithStyles(
                contentType,
                getForegroundColor(metaView.context, R.color.iris_red),
                BoldSpans.bold())
            .append(" • ").append(time)

        metaView.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    private fun bindTitle(title: String?) {
        if (title.isNullOrEmpty()) {
            titleView.setText(SpannableBuilder().appendStyled(
                titleView.context.getString(R.string.untitled),
                getForegroundColor(titleView.context, R.color.iris_dark_stone)
            ), TextView.BufferType.SPANNABLE)
        } else {
            titleView.text = title
        }
    }

    companion object Factory {

        fun create(inflater: LayoutInflater, parent: ViewGroup): ComposeItemViewHolder {
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            val itemView = inflater.inflate(R.layout.item_compose_home_draft, parent, false)
            return ComposeItemViewHolder(itemView)
        }

    }

    interface ItemListener {

        fun onItemClicked(item: DraftListItem2)
        /**
         * The returned Boolean is handed back from the long-click listener and tells Android
         * whether the long press was consumed.
         */
        fun onItemLongClicked(item: DraftListItem2): Boolean

    }

}
