/*
 * getItems and getUpdateState read ModelCache.UserCache on each call instead of keeping a copy.
 * itemsLiveData carries only a Unit signal telling observers to call getItems again. The cache
 * observer registered in init is keyed by this view model and removed in onCleared.
 */
package app.editprofile

import androidx.lifecycle.ViewModel
import app.cache.ModelCache
import app.core.GettingStartedPrefs
import app.core.UserSession
import app.core.WeakObserverList
import app.feed2.FeedItem
import app.feed2.FeedState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Header of a profile feed: one LinkItem row built from the cached user, refreshed when the user
 * cache publishes that user. On the viewer's own profile it also picks the getting-started card.
 */
class ProfileHeaderViewModel(private val userId: String) : ViewModel(), FeedState, KoinComponent {

    private val session: UserSession by inject()
    private val gettingStartedPrefs: GettingStartedPrefs by inject()

    private val itemsLiveData = WeakObserverList<Unit>()

    init {
        ModelCache.UserCache.updates.addObserver(this) { users ->
            if (users.any { it.uid == userId }) itemsLiveData.notifyObservers(Unit)
        }
    }

    override fun getItemsLiveData(): WeakObserverList<Unit> = itemsLiveData

    override fun getItems(): List<FeedItem> {
        val user = ModelCache.UserCache.getById(userId) ?: return emptyList()
        return listOf(
            FeedItem.LinkItem(userId, user.displayName(), user.avatarUrl(), user.position, user.companyName, user.email)
        )
    }

    override fun getUpdateState(): GettingStartedPrefs.GettingStartedType? {
        // Another user's profile gets no getting-started card at all.
        if (session.getUserId() != userId) return null
        val user = ModelCache.UserCache.getById(userId)
        // A user missing from the cache counts as complete, so the result is PROFILE. Example: pic
        // set but position empty, with the prefs still allowing UPDATE_PROFILE, gives
        // UPDATE_PROFILE.
        val incomplete = user != null && (user.pic.isNullOrEmpty() || user.position.isNullOrEmpty())
        return if (incomplete && gettingStartedPrefs.shouldShow(GettingStartedPrefs.GettingStartedType.UPDATE_PROFILE)) {
            GettingStartedPrefs.GettingStartedType.UPDATE_PROFILE
        } else {
            GettingStartedPrefs.GettingStartedType.PROFILE
        }
    }

    override fun onCleared() {
        super.onCleared()
        ModelCache.UserCache.updates.removeObserver(this)
    }
}
