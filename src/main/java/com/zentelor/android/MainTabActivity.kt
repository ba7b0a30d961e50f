/*
 * Hosts the signed-in screen: a bottom bar of four tabs, each backed by its own coordinator inside
 * a shared navigator, plus a compose button. On a first create it builds the tabs and then routes
 * the launching intent. Routed intents are notification taps, group links, shared text or deep
 * links. Later intents arrive through onNewIntent and take the same route. Resume connects, checks
 * login and refreshes several repositories, pause disconnects, and a logged-out state or any
 * change to the accounts restarts at LaunchActivity with a fresh task.
 */
package com.zentelor.android

import accounts.persistence.AccountRepository
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.api.SocketManager
import app.cache.EmojiRepository
import app.cache.GateKeeperStore
import app.cache.ModelCache
import app.cache.ViewerRepository
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.compose.DraftsControllerFactory
import app.core.CustomTabsLauncher
import app.core.DeepLinkHandler
import app.core.DeepLinkListener
import app.core.PermissionHandler
import app.core.RemoteFeatureFlags
import app.core.ScreenshotObserver
import app.core.UpdateCoordinator
import app.core.UserSession
import app.feed2.ActivityControllerFactory
import app.groups2.GroupsChangeHandler
import app.navigation.TabController
import app.navigation.BaseTabController2 as TabCoordinator
import app.notifications.ui.NotificationCountsRepository
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import profile.EditProfileControllerFactory
import app.richtext.RichTextCodec
import app.store.UserPreferencesStore

/**
 * Container used after the user has logged in.
 * It decides which screen to open when it starts up.
 * It also decides which other screens open up depending on notifications.
 */
class MainTabActivity : AppCompatActivity(), DeepLinkListener {
    /**
     * Shared tab state: every tab switch, back press, saved state and routed intent goes through
     * this navigator, and routing reads its currentCoordinator.
     */
    private val navigator by inject<TabController>(named("MainTabActivity"))
    private val sessionTimer by inject<SocketManager>()
    private val settings by inject<UserSession>()
    private val shareRepository by inject<AccountRepository>()
    private val deepLinkRouter by inject<DeepLinkHandler>()
    private val feedCoordinator by inject<NotificationCountsRepository>()
    private val adManager by inject<RichTextCodec>()
    private val sessionManager by inject<ViewerRepository>()
    private val syncWorker by inject<RemoteFeatureFlags>()
    private val eventBus by inject<UpdateCoordinator>()
    private val permissionHandler by inject<PermissionHandler>()
    private val timelineTracker by inject<UserPreferencesStore>()
    private val crashReporter by inject<FirebaseCrashlytics>()
    private val startupTask by inject<EmojiRepository>()
    private val appInitializer by inject<GateKeeperStore>()

    /**
     * Tapping the tab that is already selected calls the current tab's onBackPressed instead of
     * reselecting it. Returning true in both branches lets the bar show the tapped item as
     * selected.
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            if (navigator.isSelected(item.itemId)) {
                navigator.currentTab.onBackPressed()
            } else {
                navigator.selectTab(item.itemId, setMenuActive = false)
            }
            true
        }

    /**
     * Links each tab to its bottom-bar menu id, so routing and setupTabs can select tabs without
     * using raw ids.
     */
    enum class Tab(
        val menuId: Int,
    ) {
        INBOX(R.id.navigation_inbox),
        GROUPS(R.id.navigation_groups),
        DRAFTS(R.id.navigation_drafts),
        PROFILE(R.id.navigation_profile),
    }

    /**
     * Only text/plain reaches the drafts tab. Image types and every other type are dropped without
     * any action.
     */
    private fun handleSendIntent(intent: Intent) {
        if ("text/plain" == intent.type) {
            openDraftFromText(intent)
        } else if (intent.type?.startsWith("image/") == true) {
            // Shared images are ignored.
        }
    }

    /**
     * Branches are tried in order. A notification needs both extras and a logged-in session, or
     * the app restarts at launch. Any action not matched here goes to DeepLinkHandler, which is
     * given this activity as listener for handleUri.
     */
    private fun routeIntent(intent: Intent) {
        if (intent.action != null && intent.action == OPEN_NOTIFICATION && intent.extras != null) {
            if (!settings.isLoggedIn()) {
                restartToLaunch()
                return
            }
            intent.extras?.let { openThreadFromNotification(it) }
        } else if (intent.action == NAVIGATE_TO_GROUP) {
            intent.extras?.let { openGroupFromIntent(it) }
        } else if (intent.action == Intent.ACTION_SEND) {
            if (intent.extras != null) {
                handleSendIntent(intent)
            }
        } else {
            DeepLinkHandler.handleIntent(this, intent, this)
        }
    }

    /**
     * Extras count only when they are Strings, so a missing or non-String threadID opens nothing.
     * commentID may stay null and is passed along as is.
     */
    private fun openThreadFromNotification(bundle: Bundle) {
        val threadId =
            if (bundle.get("threadID") is String) bundle.get("threadID") as String else null
        val commentId =
            if (bundle.get("commentID") is String) bundle.get("commentID") as String else null
        threadId?.let {
            selectTab(Tab.INBOX.menuId)
            navigator.currentCoordinator.openThread(it, commentId)
        }
    }

    /**
     * A missing or non-String groupID leaves the current tab unchanged.
     */
    private fun openGroupFromIntent(bundle: Bundle) {
        val groupId =
            if (bundle.get("groupID") is String) bundle.get("groupID") as String else null
        groupId?.let {
            selectTab(Tab.GROUPS.menuId)
            navigator.currentCoordinator.openGroup(it, false)
        }
    }

    /**
     * A send intent without EXTRA_TEXT does nothing, including no tab switch.
     */
    private fun openDraftFromText(intent: Intent) {
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        text?.let {
            selectTab(Tab.DRAFTS.menuId)
            navigator.currentCoordinator.share(it)
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops this task's back stack, so back cannot return to the
     * tabs. finish() also ends this instance.
     */
    private fun restartToLaunch() {
        Intent(this, LaunchActivity::class.java).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(it)
        }
        finish()
    }

    /**
     * Setting selectedItemId goes through the bar's selection listener above, so the navigator
     * switches tabs before callers read currentCoordinator.
     */
    private fun selectTab(menuId: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = menuId
    }

    /**
     * The four coordinators each get their own container; the profile tab uses tab5_container.
     * Each one is tagged with its Tab menu id. The inbox is passed as the initial tab, and
     * savedInstanceState lets the navigator restore the tabs.
     */
    private fun setupTabs(savedInstanceState: Bundle?) {
        val initialTabId = Tab.INBOX.menuId
        val menu = findViewById<BottomNavigationView>(R.id.navigation).menu
        val coordinators =
            arrayOf<TabCoordinator>(
                ActivityControllerFactory(
                    this,
                    findViewById<ChangeHandlerFrameLayout>(R.id.tab1_container),
                    Tab.INBOX.menuId,
                ),
                GroupsChangeHandler(
                    this,
                    findViewById<ChangeHandlerFrameLayout>(R.id.tab2_container),
                    Tab.GROUPS.menuId,
                ),
                DraftsControllerFactory(
                    this,
                    findViewById<ChangeHandlerFrameLayout>(R.id.tab3_container),
                    Tab.DRAFTS.menuId,
                ),
                EditProfileControllerFactory(
                    this,
                    findViewById<ChangeHandlerFrameLayout>(R.id.tab5_container),
                    Tab.PROFILE.menuId,
                ),
            )

        // The spread operator passes the array as the navigator's vararg of coordinators.
        navigator.setup(initialTabId, savedInstanceState, menu, *coordinators)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tab)
        val newThreadFab = findViewById<FloatingActionButton>(R.id.emailFab)
        // openCompose runs on whichever coordinator is current before the switch to drafts.
        newThreadFab.setOnClickListener {
            navigator.currentCoordinator.openCompose()
            navigator.selectTab(R.id.navigation_drafts, isBackAction = false)
        }
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(
            navigationListener,
        )
        // An absent user id is sent to Crashlytics as an empty string rather than null.
        crashReporter.setUserId(settings.getUserId() ?: "")
        setupTabs(savedInstanceState)
        adManager.initialize(this)
        ModelCache.UserCache.instance.refreshUsers()
        ModelCache.UserListCache.instance.refreshOnce()
        // This must run after setupTabs, because routing reads navigator.currentCoordinator. A
        // recreated activity gets its screens back, so only the first create routes the intent.
        if (savedInstanceState == null) routeIntent(intent)
        // Paired with eventBus.clearActivity() in onDestroy.
        eventBus.register(this)

        // The emitted value is ignored: every delivery restarts at LaunchActivity. The observer is
        // tied to this activity's lifecycle and is also removed in onDestroy.
        shareRepository.getAccounts().observe(this) {
            restartToLaunch()
        }
        startupTask.ensureLoaded()
    }

    /**
     * Unlike onCreate, every non-null new intent is routed, even after the activity was recreated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { routeIntent(it) }
    }

    override fun onResume() {
        super.onResume()
        // The login check comes first, and its return skips the connect and all refreshes.
        if (!settings.isLoggedIn()) {
            restartToLaunch()
            return
        }
        sessionTimer.connect()
        syncWorker.fetchRemoteConfig()
        feedCoordinator.refreshCounts()
        sessionManager.fetchViewer()
        permissionHandler.attach(this)
        timelineTracker.fetchPreferences()
        appInitializer.ensureLoaded()
    }

    override fun onPause() {
        super.onPause()
        // Balances the connect in onResume, so the connection is held only while the activity is
        // in the foreground.
        sessionTimer.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disconnects again, clears the navigator's menu and detaches the handlers registered in
        // onCreate and onResume.
        sessionTimer.disconnect()
        navigator.clearMenu()
        eventBus.clearActivity()
        shareRepository.getAccounts().removeObservers(this)
        permissionHandler.detach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the navigator's state in the Bundle that setupTabs later passes back to
        // navigator.setup.
        navigator.saveState(outState)
    }

    override fun onBackPressed() {
        // The navigator gets the back press first. The system default, usually closing the
        // activity, runs only when the navigator reports it unhandled.
        val handled = navigator.handleBack()
        if (!handled) {
            super.onBackPressed()
        }
    }

    override fun handleUri(uri: Uri?) {
        // A null uri is ignored. A uri the router does not claim opens in a browser through custom
        // tabs.
        uri ?: return
        if (!deepLinkRouter.handleUri(uri)) {
            CustomTabsLauncher.INSTANCE.openInBrowser(this, uri)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 goes to ScreenshotObserver, fetched from Koin at call time, and code 2
        // goes to permissionHandler. Any other code is ignored.
        when (requestCode) {
            1 -> {
                get<ScreenshotObserver>().onRequestPermissionsResult(this, grantResults)
            }
            2 -> {
                permissionHandler.handleResult(grantResults)
            }
        }
    }

    companion object {
        /**
         * Matched against intent.action in routeIntent.
         */
        private const val OPEN_NOTIFICATION = "open_notification"
        private const val NAVIGATE_TO_GROUP = "navigate_to_group"
    }
}
