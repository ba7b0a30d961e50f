package com.zentelor.android.ui.controller.presenter

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.router.ChildRouterHost
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.navigation.NavigationView
import ui.base.BaseController

/**
 * Shows [getHostController]'s controller in the side drawer [navigationView] of [drawerLayout],
 * through a child router of [host]. onDeactivated opens the drawer with a fresh controller,
 * onActivated closes it, and closing empties the router.
 */
abstract class DrawerPresenter(
    host: BaseController,
    private val drawerLayout: DrawerLayout,
    private val navigationView: NavigationView,
) : ChildRouterHost() {

    // Back reaches the drawer through the host's handleBack, so popping its last page must count
    // as handled: the drawer then closes, and the host stays.
    private val childRouter: Router = createChildRouter(host, navigationView).apply { setPopsLastView(true) }

    init {
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                if (drawerView == navigationView) {
                    childRouter.setBackstack(emptyList(), null)
                }
            }
        })
    }

    override fun isActive(): Boolean = drawerLayout.isDrawerOpen(navigationView)

    override fun onActivated() {
        drawerLayout.closeDrawer(navigationView)
    }

    override fun onDeactivated() {
        childRouter.setRoot(RouterTransaction.with(getHostController()))
        drawerLayout.openDrawer(navigationView)
    }
}
