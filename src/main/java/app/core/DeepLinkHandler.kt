/*
 * Turns incoming links into in-app navigation. handleIntent asks Firebase Dynamic Links for a link
 * in the intent, and falls back to the intent's data URI for ACTION_VIEW; either way the URI goes
 * to handleUri. handleUri rejects other hosts and then picks a route from the path segments:
 * numeric uid, invitation, email invitation, notifications page or email verification. Uid routes
 * check the local model caches before asking the server what the uid names. Every jump goes
 * through the tab controller's current coordinator.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.api.ThreadsAPI as ApiService
import app.api.BaseResponseCallback
import app.api.Result
import app.cache.ModelCache
import app.cache.ViewerRepository
import app.navigation.TabController
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.zentelor.android.MainTabActivity
import com.zentelor.android.data.models.TypeResponse
import com.zentelor.android.data.models.UIDType
import invitation.InvitationLinker
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named

class DeepLinkHandler : KoinComponent {

    /**
     * Nothing is looked up when the handler is constructed; the first read of each lazy field
     * resolves it from Koin.
     */
    private val apiService: ApiService by lazy { getKoin().get<ApiService>() }
    private val settings: UserSession by lazy { getKoin().get<UserSession>() }
    private val navigator: TabController by lazy {
        // The tab controller is fetched under a named qualifier, so Koin must hold a definition
        // with that name or the first navigation throws.
        getKoin().get<TabController>(named("MainTabActivity"))
    }
    private val userRepo: ViewerRepository by lazy { getKoin().get<ViewerRepository>() }

    /**
     * Cache hits are checked in the order user, group, thread, and the first hit opens at once
     * with no network call and no threadId; so a uid cached as both a user and a group opens as a
     * profile.
     */
    private fun resolveUidPath(uid: String) {
        val cachedUser = ModelCache.UserCache.getById(uid)
        if (cachedUser != null) {
            openUid(uid, UIDType.USER, null)
            return
        }
        val cachedGroup = ModelCache.GroupCache.getById(uid)
        if (cachedGroup != null) {
            openUid(uid, UIDType.GROUP, null)
            return
        }
        val cachedThread = ModelCache.ThreadCache.getById(uid)
        if (cachedThread != null) {
            openUid(uid, UIDType.THREAD, null)
            return
        }
        // Only when all three caches miss does the server say what the uid is; navigation then
        // happens later, in the callback.
        apiService.getNavigableType(uid).enqueue(object : BaseResponseCallback<TypeResponse>() {
            override fun onResult(result: Result<TypeResponse>) {
                if (result is Result.Success) {
                    val response = result.value
                    // A failed call, a null body or a null type ends here with nothing cached and
                    // no navigation.
                    if (response == null || response.type == null) return
                    val user = response.user
                    if (user != null) {
                        ModelCache.UserCache.putModels(listOf(user))
                    }
                    val group = response.group
                    if (group != null) {
                        ModelCache.GroupCache.putModels(listOf(group))
                    }
                    val thread = response.thread
                    if (thread != null) {
                        ModelCache.ThreadCache.putModels(listOf(thread))
                    }
                    // Example: a request for "42" answered with uid "57" and type THREAD opens
                    // openThread("42", "57"); if the returned uid equals the requested one, or the
                    // type is not THREAD, threadId is null.
                    val threadId = if (response.uid != uid && response.type == UIDType.THREAD) response.uid else null
                    openUid(uid, response.type, threadId)
                }
            }
        })
    }

    private fun isAppHost(uri: Uri): Boolean {
        // The !! makes a URI without a host throw instead of returning false. The dot in the
        // suffix test means "api.app.example" matches but "myapp.example" does not.
        val host: String = uri.getHost()!!
        return host.equals("app.example", ignoreCase = true) ||
            host.endsWith(".app.example", ignoreCase = true)
    }

    /**
     * A null type, or any type other than these three, opens nothing.
     */
    private fun openUid(uid: String, type: UIDType?, threadId: String?) {
        when (type) {
            UIDType.USER -> navigator.currentCoordinator.openProfile(uid)
            UIDType.THREAD -> navigator.currentCoordinator.openThread(uid, threadId)
            UIDType.GROUP -> navigator.currentCoordinator.openGroup(uid, false)
            else -> {}
        }
    }

    /**
     * Returns true when the URI was claimed by a route, and false for other hosts and unmatched
     * paths.
     */
    fun handleUri(uri: Uri): Boolean {
        if (!isAppHost(uri)) {
            return false
        }
        val uriPaths = uri.getPathSegments()
        // This runs before the named routes below. A first segment that passes toLongOrNull while
        // logged in is routed as a uid, even if it matches one of those names.
        if (uriPaths.size > 0 && uriPaths[0].toLongOrNull() != null && settings.isLoggedIn()) {
            resolveUidPath(uriPaths[0])
            return true
        }
        // Needs exactly three segments: "/invitation/a/b" passes "a" and "b" unchanged, while two
        // or four segments fall through to later checks.
        if (uriPaths.size == 3 && uriPaths[0] == "invitation") {
            val appNavigator = navigator.currentCoordinator
            appNavigator.openInvitationLink(uriPaths[1], uriPaths[2])
            return true
        }
        if (uriPaths.size > 0 && uriPaths[0] == "emailInvitation" && uri.getQueryParameter("invitationID") != null) {
            val invitationId = uri.getQueryParameter("invitationID")
            if (invitationId == null) {
                return false
            }
            // activate is optional and passed on as null when the query lacks it.
            val activate: String? = uri.getQueryParameter("activate")
            InvitationLinker.INSTANCE.linkInvitation(
                apiService,
                userRepo,
                navigator,
                invitationId,
                activate,
            )
            return true
        }
        if (uriPaths.size > 1 && uriPaths[0] == "account" && uriPaths[1] == "notifications") {
            // The tab is switched before currentCoordinator is read, so the screen opens through
            // whichever coordinator is current after the switch.
            navigator.selectTab(MainTabActivity.Tab.PROFILE.menuId)
            navigator.currentCoordinator.openBlockList()
            return true
        } else if (uriPaths.size <= 0 || uriPaths[0] != "verifyEmail" || uri.getQueryParameter("token") == null) {
            return false
        }
        val token: String = uri.getQueryParameter("token") ?: return false
        navigator.selectTab(MainTabActivity.Tab.PROFILE.menuId)
        navigator.currentCoordinator.openEmailVerification(token)
        return true
    }

    companion object {
        /**
         * The handler passed in only needs handleUri; its Boolean result is ignored here.
         */
        fun handleIntent(activity: Activity, intent: Intent, handler: DeepLinkListener) {
            // Both listeners are tied to the activity, so the Tasks API drops them when that
            // activity stops before the lookup finishes.
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(activity) { linkData ->
                    val link = linkData?.link
                    if (link != null) {
                        handler.handleUri(link)
                    } else if (Intent.ACTION_VIEW == intent.action) {
                        val data = intent.data
                        if (data != null) {
                            handler.handleUri(data)
                        }
                    }
                }
                .addOnFailureListener(activity) {
                    if (Intent.ACTION_VIEW == intent.action) {
                        val data = intent.data
                        if (data != null) {
                            handler.handleUri(data)
                        }
                    }
                }
        }
    }
}
