/*
 * Specializes FrecencyStore for emoji reactions. It hands the REACTIONS_FRECENCY_CACHE preference
 * name, the preferences store and Moshi to the base constructor, and keeps the FrecencyCache in a
 * field that getCache and setCache read and write.
 */
package app.emoji;

import app.core.FrecencyStore;
import app.store.UserPreferencesStore;

import com.squareup.moshi.Moshi;
import com.zentelor.android.data.models.FrecencyCache;
import com.zentelor.android.data.models.UserPreferenceName;

/**
 * Frecency cache for emoji reaction selections.
 * Uses UserPreferenceName.REACTIONS_FRECENCY_CACHE.
 */
public final class ReactionFrecencyStore extends FrecencyStore {
    /**
     * Changed only through setCache; this class gives it no initial value, so getCache returns
     * null before the first set.
     */
    private FrecencyCache cache;

    public ReactionFrecencyStore(UserPreferencesStore prefs, Moshi moshi) {
        super(UserPreferenceName.REACTIONS_FRECENCY_CACHE, prefs, moshi);
    }

    @Override
    public FrecencyCache getCache() {
        return cache;
    }

    @Override
    public void setCache(FrecencyCache cache) {
        this.cache = cache;
    }

    @Override
    public int frecencyScore(String itemId, String query) {
        return 0;
    }
}
