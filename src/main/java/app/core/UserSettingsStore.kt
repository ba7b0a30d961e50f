package app.core

import app.store.UserPreferencesStore
import com.squareup.moshi.Moshi
import com.zentelor.android.data.models.FrecencyCache
import com.zentelor.android.data.models.UserPreferenceName

/**
 * Frecency of the people picked in @mentions, kept in the user's MENTIONS_FRECENCY_CACHE preference.
 */
class UserSettingsStore(prefs: UserPreferencesStore, moshi: Moshi) :
    FrecencyStore(UserPreferenceName.MENTIONS_FRECENCY_CACHE, prefs, moshi) {

    private var cache: FrecencyCache? = null

    override fun getCache(): FrecencyCache? = cache

    override fun setCache(cache: FrecencyCache?) {
        this.cache = cache
    }

    override fun frecencyScore(itemId: String, query: String): Int = 0
}
