/*
 * Tracks the reactions with one emoji on one content item. From that list it derives the users to
 * display and whether the current user has reacted, and publishes both through two weak observer
 * lists. setContent must run before addReaction or removeReaction, because both read contentId and
 * emojiUnified and throw if these were never set. addReaction and removeReaction change the
 * displayed users and the highlight at once, then send a request through ThreadsAPI. Each callback
 * updates the reaction list only when the server result matches, then rebuilds the users from that
 * list either way, so a failed call undoes the immediate change.
 */
package app.reactions.summary;

import com.zentelor.android.data.models.Reaction;
import com.zentelor.android.data.models.User;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.UserSession;
import app.core.WeakObserverList;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

/**
 * State holder for the reactions with one emoji on a single content item.
 */
public final class ReactionsViewModel implements KoinComponent {

    /**
     * Observers receive the selected flag whenever it is set, even if it did not change.
     */
    private final WeakObserverList<Boolean> highlighted = new WeakObserverList<>();
    /**
     * Observers receive the displayedUsers list itself, which is later cleared and refilled in
     * place.
     */
    private final WeakObserverList<List<ReactionUser>> reactionUsers = new WeakObserverList<>();
    /**
     * Resolved from Koin's root scope on first use. The synchronized lazy creates it only once,
     * even across threads.
     */
    private final Lazy<ThreadsAPI> reactionRepository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> {
        Qualifier qualifier = (Qualifier)null;
        Function0 parameters = (Function0)null;
        return (ThreadsAPI)this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
    });
    private final Lazy<UserSession> userRepository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> {
        Qualifier qualifier = (Qualifier)null;
        Function0 parameters = (Function0)null;
        return (UserSession)this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UserSession.class), qualifier, parameters);
    });
    /**
     * Field initializers run in declaration order, so userRepository is already set when this
     * runs. UserSession is therefore resolved during construction.
     */
    private final String currentUserId = this.getUserRepository().getUserId();
    /**
     * The users currently shown. While a request is pending this can differ from reactions by the
     * current user's entry.
     */
    private final List<ReactionUser> displayedUsers = (List)(new ArrayList());
    /**
     * Confirmed reactions. It changes only in setContent and in successful server callbacks.
     */
    private final List<Reaction> reactions = (List)(new ArrayList());
    /**
     * Null until setContent runs.
     */
    private String contentId;
    private String emojiUnified;
    private boolean selected;

    /**
     * Returns the first reaction whose user id equals currentUserId, or null if there is none.
     */
    private Reaction findCurrentUserReaction() {
        java.util.Iterator<Reaction> it = this.reactions.iterator();
        while (it.hasNext()) {
            Reaction element = it.next();
            if (Intrinsics.areEqual(element.getUserId(), this.currentUserId)) {
                return element;
            }
        }
        return null;
    }

    private final ThreadsAPI getReactionRepository() {
        return (ThreadsAPI)this.reactionRepository.getValue();
    }

    private final UserSession getUserRepository() {
        return (UserSession)this.userRepository.getValue();
    }

    private void notifyUsersChanged() {
        this.reactionUsers.notifyObservers(this.displayedUsers);
    }

    /**
     * Refills displayedUsers in place, because observers were handed this same list instance. Each
     * reaction yields one ReactionUser, and duplicates are kept for the summary view to remove.
     * For example, reactions by [u1, me] give two users and selected becomes true.
     */
    private final void rebuildUsers() {
        displayedUsers.clear();

        List users = displayedUsers;

        // The initial capacity is the size of reactions.
        List arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(reactions, 10));

        java.util.Iterator<Reaction> reactionIterator = reactions.iterator();
        while (reactionIterator.hasNext()) {
            Reaction reaction = reactionIterator.next();
            User user = ModelCache.UserCache.instance.getById(reaction.getUserId());
            arrayList.add(new ReactionUser(reaction.getUserId(), user != null ? user.getFirstName() : null));
        }
        users.addAll(arrayList);

        java.util.Iterator<Reaction> it = this.reactions.iterator();
        boolean selected = false;
        while (it.hasNext()) {
            if (Intrinsics.areEqual(it.next().getUserId(), this.currentUserId)) {
                selected = true;
                break;
            }
        }
        this.setSelected(selected);
        // Notifies the highlight first, through setSelected, and then the users.
        this.notifyUsersChanged();
    }

    private final void setSelected(boolean selected) {
        // Observers are notified before the field is stored, so a call to isSelected from inside
        // an observer still returns the old value.
        this.highlighted.notifyObservers(selected);
        this.selected = selected;
    }

    public void addReaction() {
        // Does nothing if the current user is already marked as having reacted.
        if (!this.selected) {
            this.setSelected(true);
            String userId = this.currentUserId;
            if (userId != null) {
                User user = ModelCache.UserCache.instance.getById(userId);
                // The current user is shown immediately, before the server confirms.
                displayedUsers.add(
                    new ReactionUser(userId, user != null ? user.getFirstName() : null));

                notifyUsersChanged();
                ThreadsAPI api = getReactionRepository();
                String contentId = this.contentId;
                if (contentId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("contentId");
                }

                String emojiUnified = this.emojiUnified;
                if (emojiUnified == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emojiUnified");
                }

                api.addReaction(contentId, emojiUnified).enqueue(new BaseResponseCallback<Reaction>() {
                    @Override
                    public void onResult(Result<Reaction> result) {
                        Intrinsics.checkNotNullParameter(result, "result");
                        if (result instanceof Result.Success) {
                            Result.Success success = (Result.Success)result;
                            Reaction value = (Reaction)success.getValue();
                            String reactionContentId = value != null ? value.getContentId() : null;
                            String currentContentId = ReactionsViewModel.this.contentId;
                            if (currentContentId == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("contentId");
                            }
                            // The returned reaction is only kept if it belongs to the current
                            // content and emoji. If setContent has since rebound this model to
                            // another item, a late response for the old item is dropped.
                            if (Intrinsics.areEqual(reactionContentId, currentContentId)) {
                                String reactionEmojiCode = ((Reaction)success.getValue()).getEmojiCode();
                                String currentEmojiUnified = ReactionsViewModel.this.emojiUnified;
                                if (currentEmojiUnified == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("emojiUnified");
                                }
                                if (Intrinsics.areEqual(reactionEmojiCode, currentEmojiUnified)) {
                                    ReactionsViewModel.this.reactions.add((Reaction)success.getValue());
                                }
                            }
                        }

                        // Runs on success and failure alike. On failure reactions is unchanged, so
                        // the rebuild removes the early user entry and clears the highlight.
                        ReactionsViewModel.this.rebuildUsers();
                    }
                });
            }
        }
    }

    public void removeReaction() {
        // Needs a confirmed reaction by the current user. Right after addReaction, before the
        // server replies, none exists yet, so this call does nothing.
        if (this.selected) {
            final Reaction reaction = this.findCurrentUserReaction();
            if (reaction != null) {
                this.setSelected(false);

                ReactionUser currentUser = null;
                for (Iterator<ReactionUser> userIterator = this.displayedUsers.iterator(); userIterator.hasNext(); ) {
                    ReactionUser user = userIterator.next();
                    if (Intrinsics.areEqual(user.getUserId(), this.currentUserId)) {
                        currentUser = user;
                        break;
                    }
                }

                if (currentUser == null) {
                    // Thrown when displayedUsers has no entry for the current user even though
                    // reactions has one.
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }

                this.displayedUsers.remove(currentUser);
                this.notifyUsersChanged();
                // The request uses the stored reaction's own content id and emoji, not the fields,
                // so it targets the item the reaction came from.
                this.getReactionRepository().removeReaction(reaction.getContentId(), reaction.getEmojiCode()).enqueue(new BaseResponseCallback<Reaction>() {
                    @Override
                    public void onResult(Result<Reaction> result) {
                        Intrinsics.checkNotNullParameter(result, "result");
                        if (result instanceof Result.Success) {
                            Result.Success success = (Result.Success)result;
                            Reaction value = (Reaction)success.getValue();
                            // The reaction is removed from the list only when the result's content
                            // id and emoji match the removed reaction.
                            if (Intrinsics.areEqual(value != null ? value.getContentId() : null, reaction.getContentId()) && Intrinsics.areEqual(((Reaction)success.getValue()).getEmojiCode(), reaction.getEmojiCode())) {
                                ReactionsViewModel.this.reactions.remove(reaction);
                            }
                        }

                        // On failure the reaction is still in the list, so the rebuild puts the
                        // user back and restores the highlight.
                        ReactionsViewModel.this.rebuildUsers();
                    }
                });
            }
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final WeakObserverList<Boolean> getHighlighted() {
        return highlighted;
    }

    public final WeakObserverList<List<ReactionUser>> getReactionUsers() {
        return reactionUsers;
    }

    public final List<Reaction> getReactionsList() {
        // Returns the live list, so callers see later changes.
        return reactions;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Replaces the whole reaction list and rebuilds, which notifies both observer lists. This must
     * run before addReaction or removeReaction.
     */
    public void setContent(String contentId, String emojiUnified, List<Reaction> reactionsForContent) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(emojiUnified, "emojiUnified");
        Intrinsics.checkNotNullParameter(reactionsForContent, "reactionsForContent");
        this.contentId = contentId;
        this.emojiUnified = emojiUnified;
        this.reactions.clear();
        this.reactions.addAll(reactionsForContent);
        rebuildUsers();
    }
}
