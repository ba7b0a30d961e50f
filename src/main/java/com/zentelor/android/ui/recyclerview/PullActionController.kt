package com.zentelor.android.ui.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.FeatureFlag
import app.core.RemoteFeatureFlags
import com.google.android.material.appbar.AppBarLayout
import com.zentelor.android.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import draleza.LoadingIndicator
import draleza.OverScrollTouchHandler
import toolbar.ToolbarHost

class PullActionController(
    recyclerView: RecyclerView,
    private val appBarLayout: AppBarLayout,
    indicatorRef: ImageView?,
    private val listener: PullActionListener?,
    root: CoordinatorLayout?,
    eligible: Boolean
) : OverScrollTouchHandler.OverScrollListener, KoinComponent {

    /**
     * Defines the types of pull actions available to the user.
     *
     * These actions are triggered when the user pulls down on the app bar layout and
     * is used to determine the context or modality of the pull action.
     *
     * @property iconRes The drawable resource ID for the icon representing this pull action.
     * @property labelRes The string resource ID for the label describing this pull action.
     *
     * @constructor Creates a [PullAction] with the given [iconRes] and [labelRes] parameters.
     */
    enum class PullAction(val iconRes: Int, val labelRes: Int) {
        /** Triggers the recent action. */
        RECENT(R.drawable.ic_clock, R.string.recent),

        /** Refresh the content. */
        REFRESH(R.drawable.ic_refresh, R.string.refresh),

        /** Triggers the search action. */
        SEARCH(R.drawable.ic_search, R.string.search),
    }

    /**
     * Represents the current state of the [PullActionController]
     */
    enum class PullState {
        /** The default state of the instance. */
        NONE,

        /** Indicates that loading is in progress. */
        REFRESHING,

        /** Indicates that a network error has occurred. */
        NETWORK_ERROR,
    }

    /**
     * A listener that handles user-triggered pull actions on the app bar layout.
     *
     * This interface provides callback methods for various types of pull actions
     * that the user can perform. Implementing this interface gives a callback
     * to respond when the user has performed a pull to a specific action.
     */
    interface PullActionListener {
        /**
         * Called when the user triggers a search action by pulling down on the app bar layout.
         */
        fun onSearch()

        /**
         * Called when the user triggers the recent action by pulling down on the app bar layout.
         */
        fun onRecent()

        /**
         * Called when the user triggers a refresh action by pulling down on the app bar layout.
         */
        fun onRefresh()
    }

    /**
     * Even though this is lazy, the pullEnabled initializer reads it, so Koin resolves it during
     * construction.
     */
    private val featureFlags: RemoteFeatureFlags by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<RemoteFeatureFlags>()
    }

    /**
     * Both the remote flag and the eligible argument must allow it. Otherwise only the centre
     * REFRESH action exists, and onDragDelta returns early, so a pull can only refresh.
     */
    private val pullEnabled = featureFlags.isEnabled(FeatureFlag.ENABLE_PULL_TO_X) && eligible
    private val horizontalThreshold = appBarLayout.context.resources.getDimensionPixelSize(R.dimen.pull_action_horizontal_threshold)
    private val verticalThreshold = appBarLayout.context.resources.getDimensionPixelSize(R.dimen.pull_action_vertical_threshold)

    private var currentAction: PullActionsView.PullActionPosition = PullActionsView.PullActionPosition.CENTER
    private var state = PullState.NONE

    private val indicator = indicatorRef?.let { LoadingIndicator(it) }
    private var triggered = false
    private var isPulling = false
    private var pullDistance = 0f
    private var toolbarHidden = false
    private var bannerView: View? = null
    private var bannerShown = false

    private val pullActionsView: PullActionsView
    private val pullHandler: OverScrollTouchHandler =
        OverScrollTouchHandler(recyclerView, appBarLayout)

    init {
        pullHandler.setListener(this)
        val actionsRef = appBarLayout.findViewById<ViewGroup>(R.id.pull_actions)

        pullActionsView = if (pullEnabled) {
            PullActionsView(actionsRef, PullAction.RECENT, PullAction.REFRESH, PullAction.SEARCH)
        } else {
            PullActionsView(actionsRef, null, PullAction.REFRESH, null)
        }

        pullActionsView.selectPosition(currentAction)
        root?.let { coordinatorLayout ->
            if (appBarLayout is ToolbarHost) {
                addNetworkErrorBanner(coordinatorLayout, appBarLayout)
            }
        }
    }

    private fun addNetworkErrorBanner(coordinatorLayout: CoordinatorLayout, toolbarHost: ToolbarHost) {
        val context = coordinatorLayout.context
        bannerView = LayoutInflater.from(context)
            .inflate(R.layout.layout_network_error_banner, coordinatorLayout, false)

        // The layout height includes the toolbar margin, but the slide animation uses only the
        // bare banner height.
        val bannerHeight =
            context.resources.getDimensionPixelSize(R.dimen.network_error_banner_height) + toolbarHost.getToolbarMargin()

        bannerView?.apply {
            val params = layoutParams as? CoordinatorLayout.LayoutParams
                ?: CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bannerHeight
                )

            params.setAnchorId(toolbarHost.getToolbarWidget()!!.id)
            params.gravity = Gravity.BOTTOM
            params.height = bannerHeight

            coordinatorLayout.addView(this, params)
            // The banner is added hidden and appears only through animateBanner.
            visibility = View.GONE
            setOnClickListener(::onBannerClick)
        }
    }

    private fun onBannerClick(view: View) {
        listener?.onRefresh()
    }

    private fun setToolbarHidden(value: Boolean) {
        if (toolbarHidden == value) return
        toolbarHidden = value

        pullActionsView.setActionsVisible(toolbarHidden)
        if (toolbarHidden) {
            // Hiding the toolbar silently resets the selection to the centre with no haptic
            // feedback.
            setCurrentAction(PullActionsView.PullActionPosition.CENTER, false)
        }

        // global_toolbar is tried first, then tools_toolbar. If neither exists, visibility is left
        // alone.
        val toolbar = appBarLayout.findViewById<View>(R.id.global_toolbar) as? Toolbar
            ?: appBarLayout.findViewById<View>(R.id.tools_toolbar) as? Toolbar
        val visibility = if (toolbarHidden) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        toolbar?.visibility = visibility
    }

    private fun animateBanner(show: Boolean) {
        if (bannerShown == show) {
            return
        }

        // bannerShown changes only when a banner exists, so repeated calls without one stay
        // no-ops.
        bannerView?.let { view ->
            bannerShown = show
            // The banner is made visible first so the hide animation can be seen. It becomes GONE
            // only when that animation ends.
            view.visibility = View.VISIBLE
            val bannerHeight =
                view.context.resources.getDimensionPixelSize(R.dimen.network_error_banner_height)

            // Showing slides from minus half the height to 0 while scaleY goes from 0 to 1, and
            // hiding reverses this. Example: a 48px banner starts at -24.
            val animation = ValueAnimator.ofInt(
                with(bannerHeight / 2) { if (show) -this else 0 },
                with(bannerHeight / 2) { if (show) 0 else -this }
            ).apply {
                duration = 200
                addUpdateListener { a -> updateBannerAnimation(view, show, a) }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (!show) {
                            view.visibility = View.GONE
                        }
                    }
                })
            }

            animation.start()
        }
    }

    private fun updateBannerAnimation(
        view: View,
        show: Boolean,
        animation: ValueAnimator
    ) {
        val position = animation.animatedValue as Int
        view.translationY = position.toFloat()

        val scale = if (!show) {
            1 - animation.animatedFraction
        } else {
            animation.animatedFraction
        }

        view.scaleY = scale
    }

    private fun setCurrentAction(value: PullActionsView.PullActionPosition, feedback: Boolean) {
        // Haptic feedback is given only on an actual change, so staying in one zone does not
        // repeat it.
        if (currentAction != value) {
            currentAction = value
            pullActionsView.selectPosition(currentAction)
            if (feedback) {
                appBarLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
        }
    }

    private fun updateIndicatorForState() {
        when (state) {
            PullState.NONE -> {
                indicator?.setLoading(false)
                animateBanner(false)
            }

            PullState.REFRESHING -> {
                indicator?.setLoading(true)
                animateBanner(false)
            }

            PullState.NETWORK_ERROR -> {
                indicator?.setLoading(false)
                animateBanner(true)
            }
        }
    }

    override fun onTouchReleased() {
        if (isPulling) {
            // The outcome is decided at release from the last drag distance, but it fires only in
            // onScrollEnded, after the bar has settled.
            triggered = pullDistance >= verticalThreshold
            setToolbarHidden(false)
            pullDistance = 0f
            isPulling = false
        }
    }

    override fun onOverScrolled(amount: Float, dragDelta: Float) {
        pullDistance = dragDelta
        // Example: with a 200px threshold, a 40px drag gives 0.2, which passes 0.15 and hides the
        // toolbar to show the actions.
        val progress = dragDelta / verticalThreshold

        // While a pull is in progress, the loading indicator and banner are hidden. onScrollEnded
        // restores them from the current state.
        if (isPulling) {
            indicator?.setLoading(false)
            animateBanner(false)

            if (progress > 0.15f) {
                setToolbarHidden(true)
            } else if (progress > 0f) {
                pullActionsView.onPartialPull()
            } else {
                setToolbarHidden(false)
            }
        }

        // Progress is drawn only for the centre action.
        if (toolbarHidden && currentAction == PullActionsView.PullActionPosition.CENTER) {
            pullActionsView.updateProgress(currentAction, amount / verticalThreshold)
        }

        pullActionsView.container.apply {
            // The actions move at half the over-scroll distance.
            translationY = amount / 2
        }
    }

    override fun onScrollStarted() {
        isPulling = true
    }

    override fun onScrollEnded() {
        // triggered fires exactly once and is then cleared. The state-based UI refresh always runs
        // afterwards.
        if (triggered) {
            appBarLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            when (currentAction) {
                PullActionsView.PullActionPosition.LEFT -> listener?.onRecent()
                PullActionsView.PullActionPosition.CENTER -> listener?.onRefresh()
                PullActionsView.PullActionPosition.RIGHT -> listener?.onSearch()
            }
            triggered = false
        }
        updateIndicatorForState()
    }

    override fun onDragDelta(delta: Float) {
        if (!pullEnabled) return

        val action = when {
            // A positive delta past the threshold selects LEFT (recent), and a negative one
            // selects RIGHT (search). Anything within the threshold stays CENTER.
            delta > horizontalThreshold -> PullActionsView.PullActionPosition.LEFT
            -delta > horizontalThreshold -> PullActionsView.PullActionPosition.RIGHT
            else -> PullActionsView.PullActionPosition.CENTER
        }

        setCurrentAction(action, true)
    }

    /**
     * Sets the current state of the [PullActionController] and updates the associated UI accordingly.
     *
     * @param value The new [PullState] to be applied.
     */
    fun setState(value: PullState) {
        if (state != value) {
            state = value
            // During a pull, the UI update is deferred, and onScrollEnded applies the latest
            // state.
            if (!isPulling) {
                updateIndicatorForState()
            }
        }
    }

    companion object PullActionCompanion
}
