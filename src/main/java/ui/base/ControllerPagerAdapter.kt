package ui.base

import android.content.Context
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter

/**
 * One page per entry of [types], in array order, titled by each type's titleRes. Every page
 * controller is created with a copy of the host's arguments as defaultArgs, so pages inherit the
 * host's context (for example its parent activity and tab).
 */
abstract class ControllerPagerAdapter<T : TabTitleProvider>(
    private val context: Context,
    private val types: Array<T>,
    private val host: Controller,
) : RouterPagerAdapter(host) {

    abstract fun createController(type: T, defaultArgs: Bundle): Controller

    override fun configureRouter(router: Router, position: Int) {
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(createController(types[position], Bundle(host.args))))
        }
    }

    override fun getCount(): Int = types.size

    override fun getPageTitle(position: Int): CharSequence = context.getString(types[position].titleRes)
}
