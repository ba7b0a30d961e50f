/*
 * Switches between a large title and a compact title as the content scrolls. On each scroll change
 * in root's view tree, it checks whether the large title's on-screen area overlaps the scroll
 * view's visible area. While they overlap, the compact title and its extra views fade out to GONE;
 * otherwise they fade back in. The listener stays registered until detach is called.
 */
package app.galvalix

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

class CollapsingTitleHelper(
        private val root: View,
        private val scrollView: View,
        private val largeTitle: TextView,
        private val smallTitle: TextView,
        private val smallTitleExtraViews: List<View>
) {

    private var smallVisible = false
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged() }

    private val largeRect = Rect()
    private val smallRect = Rect()

    init {
        root.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        // The first check is posted so that it runs after layout, when the global rects hold real
        // positions. Forcing it also applies the state when the result equals the default false,
        // which the change check alone would skip.
        root.post { updateOnLayout() }
    }

    private fun updateOnLayout() {
        updateVisibility(true)
    }

    private fun animateVisibility(view: View, visibility: Int) {
        // The fade lasts 150 ms. The visibility itself changes only when the fade ends, through
        // VisibilityAnimatorListener.
        val alpha = if (visibility == View.VISIBLE) 1f else 0f
        view.animate()
                .alpha(alpha)
                .setDuration(150)
                .setListener(VisibilityAnimatorListener(view, visibility))
    }

    private fun isSmallTitleNeeded(): Boolean {
        if (!largeTitle.isShown) return false
        largeTitle.getGlobalVisibleRect(largeRect)
        scrollView.getGlobalVisibleRect(smallRect)
        // intersect overwrites largeRect with the overlap; both rects are refilled on every call,
        // so this does no harm.
        return largeRect.intersect(smallRect)
    }

    private fun onScrollChanged() {
        updateVisibility(false)
    }

    private fun updateVisibility(force: Boolean) {
        val newSmallVisible = isSmallTitleNeeded()
        if (smallVisible != newSmallVisible || force) {
            smallVisible = newSmallVisible
            if (newSmallVisible) {
                animateVisibility(smallTitle, View.GONE)
                smallTitleExtraViews.forEach { animateVisibility(it, View.GONE) }
            } else {
                animateVisibility(smallTitle, View.VISIBLE)
                smallTitleExtraViews.forEach { animateVisibility(it, View.VISIBLE) }
            }

        }
    }

    fun detach() {
        root.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    fun setTitle(name: CharSequence?) {
        largeTitle.text = name
        smallTitle.text = name
    }

    companion object CollapsingTitleHelperFactory
}
