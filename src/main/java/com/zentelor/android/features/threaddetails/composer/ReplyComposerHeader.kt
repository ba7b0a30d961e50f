/*
 * Sets the label from cached data: the thread by threadId, then the comment by parentId inside it,
 * then its author by actorId. It falls back to the plain reply label when any step finds nothing.
 * Post taps send Unit to focusEvents, and setSubmitEnabled toggles Post.
 */
package com.zentelor.android.features.threaddetails.composer

import android.view.View
import android.widget.TextView
import app.cache.ModelCache
import app.comment.composer.CommentComposerController
import app.comment.composer.CommentDraft
import app.core.WeakObserverList
import com.zentelor.android.R
import com.zentelor.android.data.models.ExpandedThread

/**
 * Header of the composer for a reply to a comment: names the author replied to when the thread
 * is cached. Its Post button submits while submitting is enabled.
 */
class ReplyComposerHeader(
    view: View,
    private val controller: CommentComposerController
) : CommentComposerController.ComposerHeader {

    private val label: TextView = view.findViewById(R.id.composer_header_label)
    private val post: View = view.findViewById(R.id.composer_header_post)

    override val focusEvents = WeakObserverList<Unit>()

    init {
        post.setOnClickListener { focusEvents.notifyObservers(Unit) }
    }

    override fun bindMode(threadId: String, parentId: String, isReply: Boolean, draft: CommentDraft) {
        // The nullable cast turns a missing thread into null, but a cached thread of another type
        // throws ClassCastException.
        val thread = ModelCache.ThreadCache.instance.getById(threadId) as ExpandedThread?
        val authorId = thread?.findChildContent(parentId)?.actorId
        val author = authorId?.let { ModelCache.UserCache.instance.getById(it) }
        // Null when any lookup failed, for example a comment that is not in the cached thread.
        if (author != null) {
            label.text = label.context.getString(R.string.reply_composer_replying_to_author_comment, author.displayName())
        } else {
            label.setText(R.string.label_reply_composer_header)
        }
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        post.isEnabled = enabled
    }
}
