/*
 * Ties a ReactionButton to a ReactionsViewModel. bind loads the reactions, and the view model then
 * pushes highlight and user-list changes back through its observers. Clicks call addReaction or
 * removeReaction, depending on the view model's selected flag. Long clicks pass the view model's
 * reaction list to the listener. The observers are registered in the constructor, before bind is
 * called, so the first setContent already updates the button.
 */
package app.reactions.summary;

import android.content.Context;
import android.view.View;

import app.cache.EmojiRepository;

import com.zentelor.android.data.models.Reaction;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

/**
 * Binds a ReactionButton to the reactions with one emoji on a content item.
 * A click toggles the current user's reaction, a long click hands the
 * reactions to the listener.
 *
 * Displays:
 * - First reaction emoji
 * - Reaction count as label
 */
public final class ReactionSummaryView implements KoinComponent {

    public interface ReactionLongClickListener {
        boolean onReactionsLongClick(List<Reaction> reactions);
    }

    private final ReactionsViewModel state;
    /**
     * button and badgeView both hold the view passed to the constructor. Every display update goes
     * through badgeView.
     */
    private final ReactionButton button;
    private final ReactionButton badgeView;
    private final ReactionLongClickListener delegate;

    public ReactionSummaryView(ReactionButton view,
                               ReactionSummaryView.ReactionLongClickListener delegate) {
        this.button = view;
        this.delegate = delegate;
        this.badgeView = view;
        // Building the view model resolves UserSession through Koin right away, so Koin must
        // already be started.
        this.state = new ReactionsViewModel();
        observe();

        view.setOnClickListener(v -> handleClick(this, v));
        view.setOnLongClickListener(v -> handleLongClick(this, v));
    }

    private void observe() {
        // A null highlight value counts as not highlighted.
        state.getHighlighted().addObserver(this, highlighted -> setHighlighted(highlighted != null && highlighted));
        // A null users list is replaced by CollectionsKt.emptyList(), so updateLabel never receives null.
        state.getReactionUsers().addObserver(this, users -> updateLabel(users != null ? users : CollectionsKt.emptyList()));
    }

    private static void handleClick(final ReactionSummaryView this$0, final View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        // Toggles based on the view model's flag. That flag turns true as soon as addReaction
        // starts, before the server replies.
        if (this$0.state.isSelected()) {
            this$0.state.removeReaction();
        } else {
            this$0.state.addReaction();
        }
    }

    private static boolean handleLongClick(final ReactionSummaryView this$0, final View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        // Passes the view model's live reaction list, not a copy. The listener's return value
        // decides whether the long click is consumed.
        return this$0.delegate.onReactionsLongClick(this$0.state.getReactionsList());
    }

    /**
     * Users are counted once per user id. For example, ids [a, b, a] keep two users and the label
     * shows "2". An empty list clears the label by passing null.
     */
    private void updateLabel(List<ReactionUser> users) {
        // Count each user only once
        HashSet set = new HashSet();
        ArrayList accepted = new ArrayList();
        Iterator<ReactionUser> it = users.iterator();
        while (it.hasNext()) {
            ReactionUser user = it.next();

            if (set.add(user.getUserId())) {
                accepted.add(user);
            }
        }

        int count = accepted.size();
        // Zero reactions show no label rather than "0".
        this.badgeView.setLabelText(count > 0 ? String.valueOf(count) : null);
    }

    private void setHighlighted(boolean highlighted) {
        ReactionButton.ReactionState newState;
        if (highlighted) {
            newState = ReactionButton.ReactionState.HIGHLIGHTED;
        } else {
            newState = ReactionButton.ReactionState.NEUTRAL;
        }

        this.badgeView.setState(newState);
    }

    public void bind(Context context, String contentId, List<Reaction> reactionsForContent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(reactionsForContent, "reactionsForContent");
        
        // With no reactions the button is hidden and the view model keeps its
        // earlier content.
        if (reactionsForContent.isEmpty()) {
            this.badgeView.setVisibility(View.GONE);
        } else {
            // The first reaction's emoji code chooses the image and becomes the emoji the view
            // model adds or removes for the current user.
            Reaction first = (Reaction)CollectionsKt.first(reactionsForContent);
            int imageResId = EmojiRepository.Companion.getEmojiResId(context, first.getEmojiCode());
            this.badgeView.setImageResId(imageResId);
            this.state.setContent(contentId, first.getEmojiCode(), reactionsForContent);
        }
    }

    @Override
    public Koin getKoin() {
        // Uses Koin's default global instance.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
