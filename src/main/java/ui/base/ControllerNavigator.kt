package ui.base

import com.bluelinelabs.conductor.Controller

/**
 * Leaves a controller. Inside a stack, or inside a child router (sheets, drawers, popups, which
 * close once their router is empty), the controller is popped; the root of an activity's router
 * finishes the activity instead of leaving an empty screen.
 */
object ControllerNavigator {

    @JvmStatic
    fun navigateBack(controller: Controller) {
        val router = controller.router
        if (router.backstackSize > 1 || controller.parentController != null) {
            router.popController(controller)
        } else {
            controller.activity?.finish()
        }
    }
}

fun Controller.navigateBack() {
    ControllerNavigator.navigateBack(this)
}
