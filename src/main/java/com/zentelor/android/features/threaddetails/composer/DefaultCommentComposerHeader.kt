package com.zentelor.android.features.threaddetails.composer

import android.view.View
import android.widget.TextView
import app.comment.composer.CommentComposerController
import app.comment.composer.CommentDraft
import app.core.WeakObserverList
import com.zentelor.android.R

/**
 * Header of the composer for a top-level comment or an edit. Tapping it submits while submitting
 * is enabled.
 */
class DefaultCommentComposerHeader(
    view: View,
    private val controller: CommentComposerController
) : CommentComposerController.ComposerHeader {

    private val label: TextView = view as TextView

    override val focusEvents = WeakObserverList<Unit>()

    init {
        label.setOnClickListener { focusEvents.notifyObservers(Unit) }
    }

    override fun bindMode(threadId: String, parentId: String, isReply: Boolean, draft: CommentDraft) {
        label.setText(
            if (isReply) R.string.label_reply_composer_header else R.string.label_comment_composer_header
        )
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        label.isEnabled = enabled
        label.isClickable = enabled
    }
}
