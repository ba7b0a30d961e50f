/*
 * Binds a header view. The label shows the reply or comment title, the Post view's enabled state
 * follows setSubmitEnabled, and each Post tap sends Unit to the focusEvents observers.
 */
package com.zentelor.android.features.threaddetails.composer

import android.view.View
import android.widget.TextView
import app.comment.composer.CommentComposerController
import app.comment.composer.CommentDraft
import app.core.WeakObserverList
import com.zentelor.android.R

/**
 * Header of the composer for a top-level comment or an edit. Its Post button submits while
 * submitting is enabled.
 */
class DefaultCommentComposerHeader(
    view: View,
    private val controller: CommentComposerController
) : CommentComposerController.ComposerHeader {

    private val label: TextView = view.findViewById(R.id.composer_header_label)
    private val post: View = view.findViewById(R.id.composer_header_post)

    override val focusEvents = WeakObserverList<Unit>()

    init {
        post.setOnClickListener { focusEvents.notifyObservers(Unit) }
    }

    /**
     * Only isReply is read; the thread, parent and draft leave the label unchanged.
     */
    override fun bindMode(threadId: String, parentId: String, isReply: Boolean, draft: CommentDraft) {
        label.setText(
            if (isReply) R.string.label_reply_composer_header else R.string.label_comment_composer_header
        )
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        // A disabled view gets no click callback, so taps send no event while submitting is off.
        post.isEnabled = enabled
    }
}
