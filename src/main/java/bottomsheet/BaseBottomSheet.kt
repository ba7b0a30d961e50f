package bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zentelor.android.R

/**
 * Thin shell over a [BottomSheetDialog] that knows how to show and hide itself
 * via the Material [BottomSheetBehavior], but knows nothing about what is rendered
 * inside it. Render the content by handing a ready view to [setContentView], or by
 * providing content lazily via [needsContent] and [inflateContent].
 *
 * Typical lifecycle:
 * 1. Construct with a [Context]. The dialog is built immediately but not yet shown.
 * 2. Call [show] to inflate the content via [inflateContent] if needed and display the sheet.
 * 3. [needsContent] lets repeated invocations of [show] skip inflation when the content
 *    is already in place.
 * 4. Call [hide] to programmatically hide the sheet, or let the user drag it
 *    off-screen when [hideable] is true.
 */
abstract class BaseBottomSheet(
    context: Context,
    /**
     * Whether the user is allowed to dismiss the sheet by dragging it
     * below its collapsed position. Maps directly to
     * [BottomSheetBehavior.isHideable]. Defaults to true.
     */
    private val hideable: Boolean = true,
    theme: Int = R.style.AppTheme_Modal_Translucent,
) {
    protected val dialog = BottomSheetDialog(context, theme)

    private fun setupBehavior() {
        dialog.behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Cancel the dialog once the sheet is hidden, by a drag or by hide(), so
                        // it is not left showing, then notify the subclass.
                        dialog.cancel()
                        onHidden()
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        onExpanded()
                    }

                    else -> {

                    }
                }

            }

            override fun onSlide(v: View, offset: Float) {

            }

        })
        dialog.behavior.isFitToContents = true
        // Skipping collapsed means a hide from expanded goes straight to STATE_HIDDEN.
        dialog.behavior.skipCollapsed = true
        dialog.behavior.isHideable = hideable
        dialog.setOnShowListener {
            onDialogShown(it)
        }
    }

    abstract fun onHidden()
    abstract fun onExpanded()

    private fun onDialogShown(di: DialogInterface) {
        // Expanding on show is what triggers onExpanded through the callback.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    abstract fun needsContent(): Boolean

    abstract fun inflateContent()

    fun hide() {
        dialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun setContentView(view: View, params: ViewGroup.LayoutParams? = null) {
        dialog.setContentView(view, params)
        // Callback, hideable and show listener are set only here, so a sheet shown without
        // setContentView has none of them. Each call replaces the earlier callback and listener.
        setupBehavior()
    }

    /**
     * Ensures the content is inflated (via [inflateContent]) when [needsContent]
     * reports it is missing, then shows the underlying dialog.
     */
    fun show() {
        // Content is built before the first show, so the dialog never appears empty. Later calls
        // reuse it.
        if (needsContent()) {
            inflateContent()
        }
        dialog.show()
    }
}
