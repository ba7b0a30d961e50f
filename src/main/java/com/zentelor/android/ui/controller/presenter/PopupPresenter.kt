package com.zentelor.android.ui.controller.presenter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import app.router.ChildRouterHost
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import ui.base.BaseController

/**
 * Shows [getHostController]'s controller in a popup window anchored below [anchor], through a child
 * router of [host]. As with the other ChildRouterHosts, onDeactivated shows and onActivated hides;
 * the popup can be shown again after it was hidden, each time with a fresh controller.
 */
abstract class PopupPresenter(
    private val host: BaseController,
    private val anchor: View,
    size: PopupSize,
    focusable: Boolean = true,
    outsideTouchable: Boolean = true,
) : ChildRouterHost() {

    /**
     * TABLET is a fixed side-panel size; WRAP_CONTENT fits the content, as dropdown menus do.
     */
    enum class PopupSize(val widthDp: Int, val heightDp: Int) {
        TABLET(375, 600),
        WRAP_CONTENT(-1, -1),
    }

    private val container = FrameLayout(anchor.context).apply { id = View.generateViewId() }
    private val popupWindow: PopupWindow
    private var childRouter: Router? = null

    init {
        val density = anchor.resources.displayMetrics.density
        val width = if (size.widthDp < 0) ViewGroup.LayoutParams.WRAP_CONTENT else (size.widthDp * density).toInt()
        val height = if (size.heightDp < 0) ViewGroup.LayoutParams.WRAP_CONTENT else (size.heightDp * density).toInt()
        popupWindow = PopupWindow(container, width, height, focusable)
        popupWindow.isOutsideTouchable = outsideTouchable
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popupWindow.elevation = 8 * density
        popupWindow.setOnDismissListener { onDismissed() }
    }

    private fun onDismissed() {
        childRouter?.let { host.removeChildRouter(it) }
        childRouter = null
    }

    override fun isActive(): Boolean = popupWindow.isShowing

    override fun onActivated() {
        popupWindow.dismiss()
    }

    override fun onDeactivated() {
        val router = childRouter ?: createChildRouter(host, container).also { childRouter = it }
        router.setRoot(RouterTransaction.with(getHostController()))
        popupWindow.showAsDropDown(anchor)
    }
}
