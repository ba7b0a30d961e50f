/*
 * Shows a bottom sheet of actions for one comment, headed by the author's avatar and a message
 * naming them. createContent builds the RecyclerView, fills the header from the user cache and
 * calls buildActionItems, which submits the rows to the adapter. The sheet is the adapter's
 * delegate: a tapped row goes to onItemSelected, which forwards it to the listener and hides the
 * sheet. onHidden then drops the listener.
 */
package app.ui.commentactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ModelCache;

import accounts.persistence.AuthService;

import bottomsheet.StyledBottomSheet;

import com.zentelor.android.R;
import com.zentelor.android.data.models.Comment;
import com.zentelor.android.data.models.User;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import pelvilor.ListItem;
import pelvilor.ListItemViewHolder;

import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class CommentActionsSheet
        extends StyledBottomSheet
        implements ListItemViewHolder.Delegate, KoinComponent {
    private final Comment comment;
    private final boolean replyMode;
    private CommentActionListener listener;
    /**
     * Created with this sheet as its delegate, so row taps come back to onItemSelected.
     */
    private final CommentActionAdapter adapter = new CommentActionAdapter(this);
    private Context context3;
    /**
     * Resolves AuthService through Koin on first use, which happens in buildActionItems.
     */
    private final Lazy koinLazy$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new KoinLazyInit(this, null, null));

    private final AuthService getPermissions() {
        return (AuthService) koinLazy$delegate.getValue();
    }

    public CommentActionsSheet(Context context, Comment comment, boolean replyMode, CommentActionListener listener) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(comment, "comment");
        this.comment = comment;
        this.replyMode = replyMode;
        this.listener = listener;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void onHidden() {
        // Once the listener is dropped, a selection that arrives after the sheet is hidden is not
        // forwarded.
        this.listener = null;
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(container, "container");
        Context context = container.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "container.context");
        this.context3 = context;
        Context context2 = this.context3;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        RecyclerView recyclerView = new RecyclerView(context2);
        // -1 is MATCH_PARENT, so the list fills the sheet in both directions.
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        recyclerView.setAdapter(this.adapter);
        Context context3 = this.context3;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context3));
        // If the author is not in the cache, the avatar URL and the first name both fall back to
        // empty strings.
        User it = ModelCache.UserCache.instance.getById(this.comment.getActorId());
        String avatarUrl = it != null ? it.avatarUrl() : null;
        setImageUrl(avatarUrl != null ? avatarUrl : "");
        // Replies use the replied message and other comments use the commented one; the author's
        // first name fills the single format argument.
        int resName = this.comment.isReply() ? R.string.comment_action_replied : R.string.comment_action_commented;
        Context context22 = this.context3;
        if (context22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        Object[] objArr = new Object[1];
        String firstName = it != null ? it.getFirstName() : null;
        objArr[0] = firstName != null ? firstName : "";
        String string = context22.getString(resName, objArr);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(actionRes, user?.firstName ?: \"\")");
        setMessage(string);
        buildActionItems();
        return recyclerView;
    }

    /**
     * Always adds one follow-up row and one answer row, then adds the edit and delete rows when
     * the current user wrote the comment, giving two or four rows. For example, in reply mode,
     * with an answer set and a comment written by another user, the list is FollowUp then
     * RemoveAnswer.
     */
    private final void buildActionItems() {
        List actions = new ArrayList();

        // replyMode alone picks between adding and removing a follow-up; nothing else is checked
        // here.
        if (replyMode) {
            actions.add(new CommentAction.FollowUp(this.comment.getUid()));
        } else {
            actions.add(new CommentAction.RemoveFollowUp(this.comment.getUid()));
        }

        // An existing answer offers its removal by the answer's uid; otherwise the comment itself
        // can be marked as the answer under its parent.
        if (this.comment.getAnswer() != null) {
            actions.add(new CommentAction.RemoveAnswer(this.comment.getAnswer().getUid()));
        } else {
            actions.add(new CommentAction.MarkAsAnswer(this.comment.getUid(), this.comment.getParentId()));
        }

        // Only the comment's author gets the edit and delete rows
        if (getPermissions().isCurrentUser(this.comment.getActorId())) {
            actions.add(new CommentAction.EditComment(this.comment));
            actions.add(new CommentAction.DeleteComment(this.comment.getUid()));
        }

        this.adapter.submitList(actions);
    }

    @Override
    public void onItemSelected(ListItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        CommentActionListener listener = this.listener;
        if (listener != null) {
            listener.onItemSelected(item);
        }
        // The sheet hides even when no listener is set.
        hide();
    }
}
