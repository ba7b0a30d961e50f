package app.ui.commentactions

import com.zentelor.android.R
import com.zentelor.android.data.models.Comment
import pelvilor.ListItem

/**
 * The rows of the comment actions sheet. Each row carries the ids its action needs, and the
 * thread screen dispatches on the row type when one is picked.
 */
sealed class CommentAction(titleRes: Int) : ListItem(titleRes, 0) {

    /** Marks the comment [id] as the answer to its parent [parentId]. */
    class MarkAsAnswer(val id: String, val parentId: String) : CommentAction(R.string.label_answer)

    /** Removes the answer [id] of a comment that already has one. */
    class RemoveAnswer(val id: String) : CommentAction(R.string.remove_answer)

    class FollowUp(val id: String) : CommentAction(R.string.follow_up)

    class RemoveFollowUp(val id: String) : CommentAction(R.string.follow_up_completed)

    /** Edits [comment] in the comment composer. */
    class EditComment(val comment: Comment) : CommentAction(R.string.edit)

    class DeleteComment(val id: String) : CommentAction(R.string.delete)
}
