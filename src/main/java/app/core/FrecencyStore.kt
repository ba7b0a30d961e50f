package app.core

import app.store.UserPreferencesStore
import com.squareup.moshi.Moshi
import com.zentelor.android.data.models.FrecencyCache
import com.zentelor.android.data.models.UserPreferenceName

/**
 * A frecency cache kept as one of the user's server-side preferences. FrecencyRanker reads it
 * through loadCache, saves each selection through saveCache, and adds extraScore to its own score.
 * Subclasses hold the cache in memory and may add a score of their own.
 */
abstract class FrecencyStore(
    private val preferenceName: UserPreferenceName,
    private val preferencesStore: UserPreferencesStore,
    moshi: Moshi
) {
    private val adapter = moshi.adapter(FrecencyCache::class.java)

    abstract fun getCache(): FrecencyCache?

    abstract fun setCache(cache: FrecencyCache?)

    abstract fun frecencyScore(itemId: String, query: String): Int

    fun loadCache(): FrecencyCache =
        getCache() ?: (storedCache() ?: FrecencyCache()).also { setCache(it) }

    fun saveCache(cache: FrecencyCache) {
        setCache(cache)
        preferencesStore.savePreference(preferenceName, adapter.toJson(cache))
    }

    fun extraScore(itemId: String, query: String): Int = frecencyScore(itemId, query)

    private fun storedCache(): FrecencyCache? {
        val preferences = preferencesStore.preferences ?: return null
        val preference = when (preferenceName) {
            UserPreferenceName.SEARCH_FRECENCY_CACHE -> preferences.searchFrecencyStore
            UserPreferenceName.MENTIONS_FRECENCY_CACHE -> preferences.mentionsFrecencyStore
            UserPreferenceName.REACTIONS_FRECENCY_CACHE -> preferences.reactionFrecencyStore
            else -> null
        }
        return preference?.preferenceValue
    }
}
