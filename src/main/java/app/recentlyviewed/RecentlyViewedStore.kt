/*
 * Keeps two lists of thread IDs, recent and bookmarked, inside one RecentlyViewedPreference held
 * by UserPreferencesStore, with each list kept to 8 entries after an add. Every change reads the
 * current lists, edits a copy, writes the new pair into the in-memory preferences and saves it as
 * JSON. changes fires only from onPreferencesChanged, when the reported names include
 * RECENTLY_VIEWED_STORE.
 */
package app.recentlyviewed

import app.core.WeakObserverList
import app.core.notifyObservers
import app.store.UserPreferencesStore
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.RecentlyViewedObject
import com.zentelor.android.data.models.RecentlyViewedPreference
import com.zentelor.android.data.models.UserPreferenceName

class RecentlyViewedStore(
    private val preferencesStore: UserPreferencesStore,
    moshi: Moshi
) {

    val changes = WeakObserverList<Unit>()

    /**
     * - Stores the most recently viewed threads in the user preferences, newest first
     * - Stores the bookmarked threads in the user preferences
     * */

    private val adapterLazy = lazy { moshi.adapter(RecentlyViewedPreference::class.java) }
    /**
     * The Moshi adapter is built on first use.
     */
    private val adapter: JsonAdapter<RecentlyViewedPreference>
        get() = adapterLazy.value

    init {
        preferencesStore.preferenceNames.addObserver(this, ::onPreferencesChanged)
    }

    private fun onPreferencesChanged(list: List<UserPreferenceName>) {
        if (list.contains(UserPreferenceName.RECENTLY_VIEWED_STORE)) {
            changes.notifyObservers()
        }
    }

    private val preference: RecentlyViewedPreference?
        get() = preferencesStore.recentlyViewedPreference

    /**
     * New bookmarks go at the end, and a ninth one drops the entry at index 0, which is the
     * oldest. For example, adding x to [a..h] gives [b..h, x].
     */
    fun addBookmark(uid: String) {
        val bookmarkedObject = RecentlyViewedObject(uid, ContentType.THREAD)
        getBookmarkedObjects().toMutableList().apply {
            add(bookmarkedObject)
            if (size > 8) {
                removeAt(0)
            }
        }.let {
            savePreference(it, ListType.BOOKMARKED)
        }
    }

    /**
     * Returns an empty list when no preference is stored.
     */
    fun getBookmarkedObjects(): List<RecentlyViewedObject> =
        preference?.bookmarkedObjects ?: listOf()

    fun isBookmarked(uid: String): Boolean {
        return getBookmarkedObjects().any { it.uid == uid }
    }

    /**
     * Removes every entry with this uid, and saves the list even when nothing matched.
     */
    fun removeBookmark(uid: String) {
        getBookmarkedObjects().toMutableList().apply {
            removeAll { it.uid == uid }
        }.let {
            savePreference(it, ListType.BOOKMARKED)
        }
    }

    /**
     * Moves the uid to the front and drops the last entry once there are more than 8. For example,
     * adding c to [a,b,c] gives [c,a,b], and adding a new uid to eight entries drops the eighth.
     */
    fun addRecent(uid: String) {
        val recentlyViewedObject = RecentlyViewedObject(uid, ContentType.THREAD)
        getRecentObjects().toMutableList().apply {
            removeAll { it.uid == uid }
            add(0, recentlyViewedObject)
            if (size > 8) {
                removeAt(size -1)
            }
        }.let {
            savePreference(it, ListType.RECENT)
        }
    }

    fun getRecentObjects(): List<RecentlyViewedObject> =
        preference?.recentlyViewedObjects ?: listOf()

    /**
     * The edited list is paired with the current copy of the other list, so only one side changes
     * per call.
     */
    private fun savePreference(list: List<RecentlyViewedObject>, type: ListType) {
        (when (type) {
            ListType.RECENT -> RecentlyViewedPreference(list, getBookmarkedObjects())
            ListType.BOOKMARKED -> RecentlyViewedPreference(getRecentObjects(), list)
        }).also(::updatePreference).let {
            preferencesStore.savePreference(UserPreferenceName.RECENTLY_VIEWED_STORE, adapter.toJson(it))
        }
    }

    private fun updatePreference(preference: RecentlyViewedPreference?) {
        preference?.let {
            preferencesStore.preferences
                ?.recentlyViewedStore
                ?.preferenceValue = it
        }
    }

    private enum class ListType { RECENT, BOOKMARKED }

    companion object {}
}
