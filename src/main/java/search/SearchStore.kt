/*
 * The base class receives the preference name, prefs and moshi. This subclass keeps the cache only
 * in a field, which starts null.
 */
package search

import app.core.FrecencyStore
import app.store.UserPreferencesStore
import com.squareup.moshi.Moshi
import com.zentelor.android.data.models.FrecencyCache
import com.zentelor.android.data.models.UserPreferenceName

/**
 * Frecency of search selections, kept in the user's SEARCH_FRECENCY_CACHE preference.
 */
class SearchStore(prefs: UserPreferencesStore, moshi: Moshi) :
    FrecencyStore(UserPreferenceName.SEARCH_FRECENCY_CACHE, prefs, moshi) {

    private var cache: FrecencyCache? = null

    override fun getCache(): FrecencyCache? = cache

    override fun setCache(cache: FrecencyCache?) {
        this.cache = cache
    }

    /**
     * Every item scores 0 for any query, so scores never order one item above another.
     */
    override fun frecencyScore(itemId: String, query: String): Int = 0
}
