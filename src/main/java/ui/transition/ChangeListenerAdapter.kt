/*
 * Gives Conductor controller-change listeners empty defaults for both callbacks, so a subclass
 * implements only the start or the end of a change; it keeps no state.
 */
package ui.transition

import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler

/**
 * A [ControllerChangeHandler.ControllerChangeListener] whose callbacks do nothing, so listeners
 * override only the ones they need.
 */
open class ChangeListenerAdapter : ControllerChangeHandler.ControllerChangeListener {

    /**
     * Either controller may be null, as the parameter types allow, so overrides must check before
     * use.
     */
    override fun onChangeStarted(
        to: Controller?,
        from: Controller?,
        isPush: Boolean,
        container: ViewGroup,
        handler: ControllerChangeHandler,
    ) {
    }

    override fun onChangeCompleted(
        to: Controller?,
        from: Controller?,
        isPush: Boolean,
        container: ViewGroup,
        handler: ControllerChangeHandler,
    ) {
    }
}
