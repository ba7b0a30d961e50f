/*
 * Shows an app bar with a search entry field, an organization selector and a notification badge,
 * and serves it to the toolbar framework through ToolbarHost. Construction subscribes to the org
 * selection, org list and unread notification stores, inflates the layout, draws the selector and
 * starts a badge count request. Store updates either redraw the selector or fetch the counts
 * again. Each successful fetch stores per-org counts, recomputes the badge number and redraws the
 * selector, which also refreshes the badge. The search input, the selector and the viewer icon
 * react to taps only after setController has been called.
 */
package com.zentelor.android.ui.widget.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.api.BaseResponseCallback
import app.api.Result
import app.api.ThreadsAPI
import app.cache.ModelCache
import app.cache.NotificationStore
import app.cache.ViewerRepository
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zentelor.android.R
import com.zentelor.android.data.models.BadgeCounts
import com.zentelor.android.data.models.OrgCount
import app.core.OrgStore
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import pelnelin.PelneLinController
import app.analytics.ScreenType
import toolbar.ToolbarHost
import ui.base.BaseController
import app.viewutil.loadImage

@SuppressLint("ViewConstructor")
class SearchToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : AppBarLayout(context, attrs), ToolbarHost, KoinComponent {

    /**
     * Implemented by the screen that hosts this toolbar. showPelneLinModal also casts it to
     * BaseController, so an implementation that is not a BaseController throws when the selector
     * or viewer icon is tapped.
     */
    interface SearchToolbarController {
        fun onSwitchRequested()
    }

    private val unreadNotificationsStore by inject<NotificationStore>()
    private val orgSelectionManager by inject<OrgStore>()
    private val viewerManager by inject<ViewerRepository>()
    /**
     * Badge counts keyed by org ID from the latest successful fetch. The map is empty until then
     * and is handed to the modal opened from the selector.
     */
    private var orgCounts: Map<String, OrgCount> = mapOf()
    private val api by inject<ThreadsAPI>()
    /**
     * Number shown in the notification badge. It stays 0, which keeps the badge hidden, until a
     * fetch succeeds.
     */
    private var badgeCount = 0

    private val bannerMargin: Int =
            context.resources.getDimensionPixelSize(R.dimen.search_toolbar_banner_margin)

    override var title: CharSequence
        get() = findViewById<TextView>(R.id.toolbar_title).text
        set(value) {
            findViewById<TextView>(R.id.toolbar_title).text = value
        }

    init {
        observeStores()
        View.inflate(context, R.layout.layout_search_toolbar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.iris_background_grey))
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).isTitleEnabled = false
        setPadding(0, 0, 0,
                context.resources.getDimensionPixelSize(R.dimen.expanded_toolbar_bottom_margin))
        // Runs after inflation because it looks up the inflated views. badgeCount is still 0 at
        // this point, so the badge starts hidden.
        updateOrgSelector()
        id = R.id.search_toolbar

        // The counts arrive asynchronously, and the callback redraws the selector and badge when
        // they do.
        fetchBadgeCounts()
    }

    private fun fetchBadgeCounts() {
        api.getBadgeCounts().enqueue(object : BaseResponseCallback<BadgeCounts>() {
            override fun onResult(result: Result<BadgeCounts>) {
                // A failed result is ignored, so the previous counts and badge stay in place.
                // Entries without an orgID are dropped, and a null list gives an empty map. If two
                // entries share an ID, toMap keeps the later one.
                result.getOrNull()?.let { badgeCounts ->
                    orgCounts = badgeCounts.orgCounts?.mapNotNull { count -> count.orgID?.let { it to count } }?.toMap() ?: emptyMap()

                    val orgCount = orgCounts[orgSelectionManager.getCurrentOrgId()]
                    val messageCount = orgCount?.badgeCategorizedCount?.count ?: 0
                    // The badge leaves out the selected org's message count. A total of 10 with 3
                    // messages for the selected org gives 7. A missing total gives 0, and any
                    // result below 1 hides the badge.
                    badgeCount = badgeCounts.totalBadgeCounts?.minus(messageCount) ?: 0
                    updateOrgSelector()
                }
            }
        })
    }

    private fun updateBadgeText() {
        val notificationBadge = findViewById<TextView>(R.id.search_toolbar_notification_badge)
        // The badge is hidden first, so a count of zero or less always clears an earlier number.
        notificationBadge.visibility = View.GONE
        if (badgeCount > 0) {
            notificationBadge.visibility = View.VISIBLE
            notificationBadge.text = badgeCount.toString()
        }
    }

    /**
     * Each observer is registered with this view as its owner. Changes to the org selection or the
     * org list redraw the selector. Unread notification changes start a new badge count request.
     */
    private fun observeStores() {
        orgSelectionManager.orgIdUpdates
                .addObserver(this) { onOrgSelectionChanged() }

        ModelCache.OrgCache.instance.updates
                .addObserver(this) { onOrgsChanged() }

        unreadNotificationsStore.getNotificationUpdates()
                .addObserver(this) { onUnreadNotificationsChanged() }
    }

    private fun onOrgSelectionChanged() {
        updateOrgSelector()
    }

    private fun onUnreadNotificationsChanged() {
        fetchBadgeCounts()
    }


    private fun onOrgsChanged() {
        updateOrgSelector()
    }

    private fun updateOrgSelector() {
        val orgLogoUrl = orgSelectionManager.getOrgLogoUrl()
        val orgs = orgSelectionManager.orgs

        // No orgs loaded: hide the organization wrapper.
        if (orgs.isNullOrEmpty()) {
            findViewById<View>(R.id.search_toolbar_organization_wrapper).visibility = GONE
            return
        }
        findViewById<View>(R.id.search_toolbar_organization_wrapper).visibility = VISIBLE

        // A missing logo shows the globe icon on the circle background with 12px padding. The
        // value "-3" shows the viewer's initials in place of the circle image. Any other value is
        // loaded as an image, with the padding reset to 0 to undo the globe padding.
        if (orgLogoUrl.isNullOrEmpty()) {
            findViewById<CircleImageView>(R.id.org_selector_button).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.viewer_icon_container).visibility = GONE
            findViewById<CircleImageView>(R.id.org_selector_button).setBackgroundResource(
                    R.drawable.background_iris_circle)
            findViewById<CircleImageView>(R.id.org_selector_button).setImageResource(R.drawable.ic_globe)
            findViewById<CircleImageView>(R.id.org_selector_button).setPadding(12, 12, 12, 12)
        } else if (orgLogoUrl == "-3") {
            findViewById<LinearLayout>(R.id.viewer_icon_container).visibility = VISIBLE
            findViewById<CircleImageView>(R.id.org_selector_button).visibility = GONE
            findViewById<TextView>(R.id.viewerInitialsTextView).text = viewerManager.displayInitials
        } else {
            findViewById<CircleImageView>(R.id.org_selector_button).setPadding(0, 0, 0, 0)
            findViewById<CircleImageView>(R.id.org_selector_button).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.viewer_icon_container).visibility = GONE
            findViewById<CircleImageView>(R.id.org_selector_button).loadImage(orgLogoUrl)
        }

        // This line is reached only when at least one org is loaded, so the badge text is
        // refreshed only in that case.
        updateBadgeText()

    }

    private fun showPelneLinModal(view: View, controller: SearchToolbarController) {
        // The cast requires the controller to also be a BaseController. The modal receives the
        // per-org counts from the last successful fetch.
        PelneLinController.start(controller as BaseController, view.context, orgCounts, ScreenType.ORG_SWITCHER_MODAL)
    }

    /**
     * Calling this again replaces all three click listeners, because setOnClickListener keeps only
     * one listener per view.
     */
    fun setController(controller: SearchToolbarController) {
        findViewById<TextView>(R.id.search_toolbar_input).setOnClickListener { view ->
            findViewById<Toolbar>(R.id.global_toolbar).isClickable = false
            controller.onSwitchRequested()
            findViewById<Toolbar>(R.id.global_toolbar).postDelayed({
                findViewById<Toolbar>(R.id.global_toolbar).isClickable = true
            }, 1000)
        }

        findViewById<CircleImageView>(R.id.org_selector_button).setOnClickListener { view ->
            showPelneLinModal(view, controller)
        }

        findViewById<LinearLayout>(R.id.viewer_icon_container).setOnClickListener { view ->
            showPelneLinModal(view, controller)
        }

    }

    fun disableScrollBehavior() {
        // Scroll flags of 0 keep the collapsing toolbar from scrolling or collapsing with the
        // content. The params are set back on the view so the change takes effect.
        val params = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = 0
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).layoutParams = params

        // Elevation and this bar's bottom padding are removed. The same bottom spacing dimension
        // is then applied to the collapsing toolbar, keeping its other three padding sides.
        elevation = 0F
        setPadding(0, 0, 0, 0)
        val expandedToolbar = findViewById<FrameLayout>(R.id.collapsing_toolbar)
        expandedToolbar.setPadding(expandedToolbar.paddingLeft, expandedToolbar.paddingTop,
                expandedToolbar.paddingRight,
                expandedToolbar.context.resources.getDimensionPixelSize(R.dimen.expanded_toolbar_bottom_margin))
    }

    override fun getToolbarItemsLayout(): ViewGroup {
        return findViewById(R.id.toolbar_items)
    }

    override fun getToolbarWidget(): Toolbar {
        return findViewById(R.id.global_toolbar)
    }

    /**
     * Returns the banner margin dimension, which is read once at construction.
     */
    override fun getToolbarMargin(): Int {
        return bannerMargin
    }

}
