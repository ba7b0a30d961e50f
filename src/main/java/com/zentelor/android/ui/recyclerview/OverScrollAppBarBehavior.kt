/*
 * Stretches an AppBarLayout downward when the nested-scrolling content is pulled past the top, and
 * springs it back when the touch ends. Nested-scroll callbacks change overScrollOffset, and
 * applyOffset turns that offset into a damped translation of the title container and a longer
 * app-bar bottom. Each change goes to an OverScrollObserver as onOverScrolled. The observer also
 * gets onScrollStarted, onTouchReleased and then onScrollEnded, in that order. Layout passes
 * re-measure the bar and re-apply any live offset so the stretch survives relayout.
 */
package com.zentelor.android.ui.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.viewutil.dpToPx
import com.google.android.material.appbar.AppBarLayout
import com.zentelor.android.R
import analytics.Analytics2
import draleza.OverScrollObserver
import overscroll.OverScrollDamping
import kotlin.math.min

class OverScrollAppBarBehavior(context: Context, attrs: AttributeSet?) :
    AppBarLayout.Behavior(context, attrs) {

    /**
     * Starting values only: onLayoutChild replaces both once the title container is found.
     */
    private var targetHeight = dpToPx(context, 100).toFloat()
    private var maxOverScroll = dpToPx(context, 200).toFloat()

    private var overScrollOffset = 0f
    private var overScrollTarget: View? = null
    private var currentBottom: Int = 0
    private var appBarHeight: Int = 0
    private var scrollStarted = false
    private var listener: OverScrollObserver? = null
    private var backAnimator: ValueAnimator? = null

    private fun resetOffset(abl: AppBarLayout, target: View) {
        overScrollOffset = 0f
        applyOffset(abl, target, true)
    }

    private fun applyOverScrollDelta(abl: AppBarLayout, target: View, dy: Int) {
        // A downward pull gives a negative dy, so subtracting it grows the offset, capped at
        // maxOverScroll. For example, offset 50 and dy -20 give 70, and an upward dy 30 then gives
        // 40.
        overScrollOffset = min(overScrollOffset + -dy, maxOverScroll)
        applyOffset(abl, target, true)
    }

    fun setListener(listener: OverScrollObserver) {
        this.listener = listener
    }

    private fun applyOffset(
        abl: AppBarLayout,
        target: View?,
        applyTransforms: Boolean
    ) {
        // The damping amount is subtracted from the offset, so the bar moves less than the finger.
        // An offset of zero maps straight to no translation.
        val newTranslation = if (overScrollOffset == 0f) 0f
        else overScrollOffset - OverScrollDamping.damp(overScrollOffset, abl.resources.displayMetrics.density)

        // Skips redundant work when the view and the bottom already match, so the observer is not
        // notified again for the same position.
        if (overScrollTarget?.translationY == newTranslation && abl.bottom == appBarHeight + newTranslation.toInt())
            return

        overScrollTarget?.translationY = newTranslation
        // The bar's bottom follows the truncated translation, so the observer's second argument
        // equals that whole-pixel stretch.
        currentBottom = appBarHeight + newTranslation.toInt()
        abl.bottom = currentBottom

        target?.invalidate()
        if (applyTransforms) {
            listener?.onOverScrolled(newTranslation, (currentBottom - appBarHeight).toFloat())
        }
    }

    private fun animateBack(abl: AppBarLayout, target: View) {
        if (overScrollOffset > 0) {
            // scrollStarted is cleared by a strong fling, and then the bar snaps back at once
            // instead of animating.
            if (scrollStarted) {
                val animator = ValueAnimator.ofFloat(overScrollOffset, 0f)
                    .setDuration(150)

                animator.interpolator = DecelerateInterpolator()
                animator.addUpdateListener { va ->
                    updateOffsetFromAnimator(abl, target, va)
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Sets the offset to exactly zero, whatever float the animator ended on,
                        // before the observer is told the scroll ended.
                        resetOffset(abl, target)
                        listener?.onScrollEnded()
                    }
                })
                backAnimator = animator
                animator.start()
            } else {
                resetOffset(abl, target)
                listener?.onScrollEnded()
            }
        }
    }

    private fun updateOffsetFromAnimator(
        abl: AppBarLayout,
        target: View,
        va: ValueAnimator
    ) {
        overScrollOffset = va.animatedValue as Float
        applyOffset(abl, target, true)
    }

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        abl: AppBarLayout,
        layoutDirection: Int
    ): Boolean {
        // Layout sets the bar to its natural height, so appBarHeight is read afterwards, and any
        // live offset is re-applied without notifying the observer.
        val handled = super.onLayoutChild(parent, abl, layoutDirection)
        if (overScrollTarget == null) {
            overScrollTarget = parent.findViewById<View>(R.id.toolbar_title_container)
        }

        abl.clipChildren = false
        appBarHeight = abl.height

        if (overScrollOffset > 0) {
            applyOffset(abl, null, false)
        }

        overScrollTarget.let { v ->
            if (v == null) {
                Analytics2.logger.warn("OverScrollAppBarBehavior", "Over scroll target view is not set up.")
            } else {
                targetHeight = v.height.toFloat()
                // The cap scales with the title container, e.g. a 40 px container allows up to 72
                // px of offset.
                maxOverScroll = targetHeight * 1.8F
            }
        }

        return handled
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Stretches when pulling down with the bar fully expanded, or when pushing up while it is
        // still stretched. Upward movement is consumed only while the bar stays at or above its
        // natural height after the change, so the content does not scroll at the same time.
        if ((dy < 0 && child.bottom >= appBarHeight) || (dy > 0 && child.bottom > appBarHeight)) {

            applyOverScrollDelta(child, target, dy)
            if (dy > 0 && child.bottom >= appBarHeight) {
                consumed[1] += dy
            }
        } else {
            if (overScrollOffset < 0) {
                resetOffset(child, target)
            }
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        backAnimator?.let {
            // The spring-back stops where it is; its pending end (the pull action) is still delivered.
            if (it.isRunning) {
                // Listeners are removed before cancel so onAnimationEnd does not reset the offset.
                // The observer still gets onScrollEnded directly below.
                it.removeAllListeners()
                it.cancel()
                listener?.onScrollEnded()
            }
        }
        backAnimator = null
        scrollStarted = true
        listener?.onScrollStarted()
        return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        // Runs before animateBack so the observer can decide whether the pull triggered before
        // onScrollEnded arrives.
        listener?.onTouchReleased()

        animateBack(abl, target)
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // A positive velocityY above 100 marks an upward fling, and the spring-back then resets
        // immediately.
        if (velocityY > 100) {
            scrollStarted = false
        }

        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    companion object OverScrollCompanion
}
