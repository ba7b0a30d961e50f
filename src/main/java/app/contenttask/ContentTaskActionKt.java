/*
 * Maps a ContentTask to the ContentTaskAction constant for its kind, one constant per subtype, so
 * callers can tag a task with an action; it holds no state and needs no call order.
 */
package app.contenttask;

import com.zentelor.android.api.creation.ContentTaskAction;
import com.zentelor.android.data.models.ContentTask;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class ContentTaskActionKt {
    @NotNull
    public static final ContentTaskAction toAction(@NotNull ContentTask task) {
        ContentTaskAction action;
        // Checks run in order and the first matching subtype wins; an unrecognised subtype ends in
        // the NoWhenBranchMatchedException below rather than a default, so a new subtype needs its
        // own branch here.
        if (task instanceof ContentTask.PostThread) {
            action = ContentTaskAction.POST_THREAD_DOCUMENT;
        } else if (task instanceof ContentTask.DraftThread) {
            action = ContentTaskAction.CREATE_THREAD_DRAFT_DOCUMENT;
        } else if (task instanceof ContentTask.AddComment) {
            action = ContentTaskAction.ADD_COMMENT_DOCUMENT;
        } else if (task instanceof ContentTask.DraftComment) {
            action = ContentTaskAction.CREATE_COMMENT_DRAFT_DOCUMENT;
        } else if (task instanceof ContentTask.SendFeedback) {
            action = ContentTaskAction.SEND_FEEDBACK_DOCUMENT;
        } else if (task instanceof ContentTask.EditThread) {
            action = ContentTaskAction.EDIT_THREAD;
        } else if (task instanceof ContentTask.EditComment) {
            action = ContentTaskAction.EDIT_COMMENT;
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return action;
    }
}
