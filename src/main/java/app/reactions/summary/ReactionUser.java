/*
 * Holds the id of a user who reacted. The constructor also takes a first name but does not store
 * it.
 */
package app.reactions.summary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user who reacted to content.
 */
public final class ReactionUser {
    @NotNull
    private final String userId;

    public ReactionUser(@NotNull String userId, @Nullable String firstName) {
        this.userId = userId;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

}
