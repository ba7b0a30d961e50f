/*
 * Keeps the current org id in memory and in preferences, and notifies orgIdUpdates each time it is
 * set. On construction it restores the saved id or requests the default one from the API, and
 * subscribes to org stream updates that can trigger a refetch. The org list loads lazily on the
 * first getOrgLogoUrl call. A loaded list that lacks the current org makes the store fall back to
 * the default org.
 */
package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import app.api.BaseResponseCallback
import app.api.DataStreamRegistry
import app.api.Result
import app.api.ThreadsAPI
import app.cache.ModelCache
import com.zentelor.android.data.models.DefaultOrgResponse
import com.zentelor.android.data.models.Org
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Store for the organization list and the current org scope, persisted in preferences.
 */
class OrgStore(private val prefs: SharedPreferences) : KoinComponent {

	/** Current org scope. `"-3"` means no org. */
	private var currentOrgId: String = "-3"

	val orgIdUpdates = WeakObserverList<String>()

	var orgs: List<Org> = listOf()
		private set

	/**
	 * Together these flags stop getOrgLogoUrl from starting a second fetch while one is running.
	 */
	private var hasLoaded = false
	private var isFetching = false

	val api: ThreadsAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }
	private val store: DataStreamRegistry by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }

	/**
	 * This runs the store lookup, and possibly a network call, during construction, so Koin must
	 * already provide both dependencies. Until the default-org call returns, the id stays "-3".
	 */
	init {
		val nextOrgId = prefs.getString("PreferencesPersistence.CURRENT_ORG_ID", "")
		if (nextOrgId.isNullOrBlank()) {
			fetchDefaultOrg()
		} else {
			setCurrentOrgId(nextOrgId)
		}
		store.orgsStream.onUpdate.addObserver(this) { onOrgsUpdated(it) }
	}

	/** Refetches the org list when an org was removed or an unknown org shows up. */
	private fun onOrgsUpdated(updatedOrgs: Map<String, Org?>) {
		// Using a flag means only one fetchOrgs runs per update batch. A null value marks a
		// removed org.
		var shouldUpdate = false
		for (uid in updatedOrgs.keys) {
			if (updatedOrgs[uid] == null) {
				if (getCurrentOrgId() == uid) fetchDefaultOrg()
				shouldUpdate = true
			}
			if (uid !in getOrgUids()) shouldUpdate = true
		}
		if (shouldUpdate) fetchOrgs()
	}

	private fun fetchDefaultOrg() {
		api.getDefaultOrgId().enqueue(object : BaseResponseCallback<DefaultOrgResponse>() {
			override fun onResult(result: Result<DefaultOrgResponse>) {
				// A failed call leaves the current id unchanged.
				result.getOrNull()?.let { response ->
					setCurrentOrgId(if (response.orgId.isBlank()) "-3" else response.orgId)
				}
			}
		})
	}

	fun reset() {
		// This writes and notifies an empty id before the key is removed. Until a new id is set,
		// getActiveOrgId then returns "" rather than null.
		setCurrentOrgId("")
		hasLoaded = false
		isFetching = false
		orgs = listOf()
		prefs.edit { remove("PreferencesPersistence.CURRENT_ORG_ID") }
	}

	/** The current org id; null when it is `"-3"`. */
	fun getActiveOrgId(): String? {
		return if (getCurrentOrgId() == "-3") null else getCurrentOrgId()
	}

	fun getOrgLogoUrl(): String? {
		// The first call with nothing loaded starts a fetch and returns null. A failed fetch
		// leaves hasLoaded false, so the next call retries.
		if (orgs.isEmpty() && !hasLoaded && !isFetching) {
			fetchOrgs()
			return null
		}
		if (getCurrentOrgId() == "-3") return "-3"
		return orgs.filter { it.uid == getCurrentOrgId() }.getOrNull(0)?.logoURL
	}

	fun getCurrentOrgId(): String = currentOrgId

	fun getOrgUids(): List<String> = orgs.map { it.uid }

	fun setCurrentOrgId(updatedOrgID: String) {
		// The field is set before observers are notified, so getCurrentOrgId already returns the
		// new value inside their callbacks.
		currentOrgId = updatedOrgID
		prefs.edit { putString("PreferencesPersistence.CURRENT_ORG_ID", updatedOrgID) }
		orgIdUpdates.notifyObservers(updatedOrgID)
	}

	private fun fetchOrgs() {
		isFetching = true
		api.getMyOrgs().enqueue(object : BaseResponseCallback<List<Org>>() {
			override fun onResult(result: Result<List<Org>>) {
				isFetching = false
				result.getOrNull()?.let { models ->
					ModelCache.OrgCache.also {
						// The cache is cleared before refilling, so orgs missing from the response
						// do not remain in it.
						it.clear()
						it.putModels(models)
					}
					orgs = models
					hasLoaded = true
					isFetching = false
					// May have left the active org — fall back to default if so.
					if (orgs.find { it.uid == getCurrentOrgId() } == null && getCurrentOrgId() != "-3") {
						fetchDefaultOrg()
					} else {
						orgIdUpdates.notifyObservers(getCurrentOrgId())
					}
				}
			}
		})
	}
}
