/*
 * Builds a Material bottom bar that shows the inflated layout_snackbar_toast layout instead of the
 * stock snackbar view. Callers obtain one through make(), which picks a host ViewGroup by walking
 * up from any view and inflates the layout against it. The setters then fill in or reveal child
 * views of that same inflated layout, located through ResourceIds. Calling them before showing the
 * bar affects what appears.
 */
package app.threads.actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.resources.ResourceIds
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedImageButton

class CustomSnackbar(
        parent: ViewGroup,
        content: View,
        callback: ContentViewCallback
) : BaseTransientBottomBar<CustomSnackbar>(parent, content, callback) {

    /**
     * Kept so the setters can look up children of the inflated layout passed to the base class.
     */
    private val contentView = content

    /**
     * Removes the bar's background colour and padding, so only the inflated layout's own styling
     * and spacing show.
     */
    init {
        getView().setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))
        getView().setPadding(0, 0, 0, 0)
    }

    companion object Factory {
        fun make(view: View): CustomSnackbar {
            // A view with no CoordinatorLayout or FrameLayout among its ancestors makes this throw
            // IllegalArgumentException.
            val parent = findSuitableParent(view)
                    ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            // Inflating with attachToRoot false gives the view layout params from parent without
            // adding it, leaving placement to the base bar.
            val customView = LayoutInflater.from(view.context)
                    .inflate(R.layout.layout_snackbar_toast, parent, false)
            return CustomSnackbar(parent, customView, NoOpCallback())
        }

        // Walks up the hierarchy to a CoordinatorLayout or the content frame, else the outermost FrameLayout seen
        private fun findSuitableParent(view: View): ViewGroup? {
            var currentView: View? = view
            var fallback: ViewGroup? = null
            do {
                if (currentView is CoordinatorLayout) {
                    return currentView
                } else if (currentView is FrameLayout) {
                    if (currentView.id == android.R.id.content) {
                        return currentView
                    } else {
                        fallback = currentView
                    }
                }

                // The root's parent is not a View, so this safe cast yields null and ends the walk
                // with fallback.
                currentView = currentView?.parent as? View ?: return fallback
            } while (currentView != null)

            return fallback
        }

        /**
         * Both hooks are empty, so the content view gets no animation of its own.
         */
        private class NoOpCallback : ContentViewCallback {
            override fun animateContentIn(delay: Int, duration: Int) {}

            override fun animateContentOut(delay: Int, duration: Int) {}
        }
    }

    fun setIconRes(iconRes: Int) {
        contentView.findViewById<ImageView>(ResourceIds.toastIcon).setImageDrawable(contentView.context.getDrawable(iconRes))
    }

    fun setMessage(message: String?) {
        // A null message hides the view with GONE, so it takes no space.
        contentView.findViewById<TextView>(ResourceIds.toastMessage).visibility = if (message != null) { View.VISIBLE } else { View.GONE }
        contentView.findViewById<TextView>(ResourceIds.toastMessage).text = message
    }

    fun setMessageRes(messageRes: Int) {
        contentView.findViewById<TextView>(ResourceIds.toastText).setText(messageRes)
    }

    fun setUndoAction(undoClickAction: View.OnClickListener) {
        // The undo button is only made visible here, and its listener is set at the same time.
        contentView.findViewById<RoundedImageButton>(ResourceIds.toastUndoButton).visibility = View.VISIBLE
        contentView.findViewById<RoundedImageButton>(ResourceIds.toastUndoButton).setOnClickListener(undoClickAction)
    }
}
