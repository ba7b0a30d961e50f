/*
 * Hosts a modal controller inside a Material BottomSheetDialog through a child router.
 * Construction inflates the given layout, creates the child router in its content container and
 * configures the sheet behavior. onDeactivated sets the modal controller as the root of the child
 * router and shows the dialog, and it may run only once per instance. onActivated hides the sheet,
 * and reaching the hidden state cancels the dialog and removes the child router from the host
 * controller. show() goes through ChildRouterHost.syncState.
 */
package app.router

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zentelor.android.R
import ui.base.BaseController

open class BottomSheetModalPresenter(
    context: Context,
    hostController: BaseController,
    private val modalController: BaseController,
    skipCollapsed: Boolean,
    expandOnShow: Boolean,
    @LayoutRes contentViewResId: Int
) : ChildRouterHost() {

    private val childRouter: Router
    val bottomSheetDialog = BottomSheetDialog(context, R.style.AppTheme_Modal_Translucent)
    /**
     * Guards onDeactivated, so a second call throws instead of showing the dialog again.
     */
    private var shown: Boolean = false

    protected var contentView: View? = null

    private fun onTouchOutsideClicked(view: View) {
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    init {
        // The layout must contain bottom_sheet_controller_content_view, which becomes the
        // container of the child router.
        contentView = LayoutInflater.from(context).inflate(contentViewResId, null) as ViewGroup
        childRouter = createChildRouter(
            hostController,
            contentView!!.findViewById(R.id.bottom_sheet_controller_content_view)
        )
        bottomSheetDialog.setContentView(contentView!!)

        bottomSheetDialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Cleanup runs only here, and afterwards contentView is null and the router is
                // removed. The instance cannot be reused, which matches the single-show check.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.cancel()
                    contentView = null
                    hostController.removeChildRouter(childRouter)
                }
            }
        })

        // The search starts from the root view because touch_outside belongs to the dialog's own
        // container, not to the inflated layout. Tapping it animates the sheet to hidden, so the
        // state callback still does the cleanup.
        val touchOutsideView = contentView?.rootView?.findViewById<View>(R.id.touch_outside)
        touchOutsideView?.setOnClickListener { view -> onTouchOutsideClicked(view) }

        // When expandOnShow is false the user cannot swipe the sheet away. onActivated sets this
        // flag back to true before it hides the sheet.
        bottomSheetDialog.behavior.isHideable = expandOnShow
        bottomSheetDialog.behavior.isFitToContents = true
        bottomSheetDialog.behavior.skipCollapsed = skipCollapsed
        bottomSheetDialog.setOnShowListener { di -> onDialogShown(expandOnShow, di) }
    }

    private fun onDialogShown(expandOnShow: Boolean, di: DialogInterface) {
        if (expandOnShow) {
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun getHostController(): BaseController {
        return modalController
    }

    fun show() = syncState()

    override fun onActivated() {
        // A sheet that cannot be swiped away (isHideable false) still has to hide here; the
        // behavior refuses STATE_HIDDEN otherwise.
        bottomSheetDialog.behavior.isHideable = true
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun isActive(): Boolean {
        return bottomSheetDialog.isShowing
    }

    override fun onDeactivated() {
        if (shown) {
            throw IllegalStateException("BottomSheetModalPresenter shown multiple times")
        }
        // The modal controller is attached only at this point, just before the dialog becomes
        // visible.
        childRouter.setRoot(RouterTransaction.with(getHostController()))
        bottomSheetDialog.show()
        shown = true
    }

}
