package ui.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.core.PermissionResultListener
import app.navigation.RouterUtilsKt.getTopController
import app.screen.ScreenTrackable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.zentelor.android.R

/**
 * Base Conductor screen. It is its own [LifecycleOwner], keeps a [ViewModelStore] of its own
 * and forwards permission results to registered listeners.
 */
abstract class BaseController(bundle: Bundle) : Controller(bundle), app.screen.ScreenTrackable, LifecycleOwner {

    /** ViewModelStore for ViewModels scoped to this Controller. */
    private val viewModelStore: ViewModelStore = ViewModelStore()

    /**
     * Set when this controller is on top of its router during onActivityPaused. onActivityResumed consumes and resets it, so
     * onActiveChanged(true) fires at most once per such pair.
     */
    private var wasActiveOnAttach = false

    private val lifecycleOwner: ControllerLifecycleOwner = ControllerLifecycleOwner(this)

    init {
        addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewCreated(view)
            }
        })
    }

    /**
     * Check if the current Controller is the topmost Controller in the Router's backstack.
     */
    open fun isActiveInRouter(): Boolean {
        // True only when isAttached holds and this instance is the top controller of its router.
        return isAttached && getTopController(router) == this
    }

    override fun notifyActive() {
        super.notifyActive()
    }

    open fun onActiveChanged(isActive: Boolean) {
        notifyActive()
    }

    private val permissionListeners: MutableList<PermissionResultListener> = mutableListOf()

    fun addPermissionListener(listener: PermissionResultListener) {
        permissionListeners.add(listener)
    }

    val activityViewModelProvider: ViewModelProvider
        get() {
            // ViewModels from here are shared with the host activity and outlive this controller.
            // Throws if the activity is null or is not an AppCompatActivity.
            return ViewModelProvider(activity as AppCompatActivity)
        }

    val applicationViewModelProvider: ViewModelProvider
        get() {
            // Despite the name, ViewModels land in this controller's own store and are cleared
            // with it. The activity!! call throws when no activity is attached.
            val factory: ViewModelProvider.Factory = ViewModelProvider.AndroidViewModelFactory(activity!!.application)
            return getViewModelProvider(factory)
        }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        if (isActiveInRouter()) {
            wasActiveOnAttach = true
        }
    }

    fun getViewModelProvider(factory: ViewModelProvider.Factory): ViewModelProvider {
        return ViewModelProvider(viewModelStore, factory)
    }

    fun viewModelProvider(factory: ViewModelProvider.Factory): ViewModelProvider = getViewModelProvider(factory)

    fun viewModelProvider(): ViewModelProvider = applicationViewModelProvider

    fun sharedViewModelProvider(): ViewModelProvider = activityViewModelProvider

    fun requireArgs(): Bundle = args

    fun activityOrNull(): Activity? = activity

    /**
     * Tells the user that a permission this screen asked for was refused.
     */
    open fun onPermissionDenied(permission: String) {
        val context = activity ?: return
        Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_LONG).show()
    }

    /**
     * Runs block with this controller's view, or returns null when there is no view.
     */
    fun <T> withView(block: (View) -> T): T? = view?.let(block)

    /**
     * Called right after onCreateView has built this controller's view.
     */
    protected open fun onViewCreated(view: View) {
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (isActiveInRouter() && wasActiveOnAttach) {
            onActiveChanged(true)
            wasActiveOnAttach = false
        }
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleOwner.lifecycle
    }

    override fun onChangeEnded(
        changeHandler: ControllerChangeHandler,
        changeType: ControllerChangeType,
    ) {
        super.onChangeEnded(changeHandler, changeType)
        // Only change types with isEnter set re-send notifyActive.
        if (changeType.isEnter) {
            notifyActive()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the store lets its ViewModels run onCleared. Listeners are dropped so none are
        // kept past this point.
        viewModelStore.clear()
        permissionListeners.clear()
    }

    override fun getScreenParams(): Map<String, String> {
        return super.getScreenParams()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every listener receives every result, whatever the requestCode, and must filter for
        // itself. A listener added twice is called twice.
        permissionListeners.forEach { listener ->
            listener.onPermissionResult(
                this,
                requestCode,
                permissions,
                grantResults,
            )
        }
    }

    /**
     * A [LifecycleOwner] holding this [Controller]'s [Lifecycle], driven by the Controller's
     * [Controller.LifecycleListener] callbacks.
     */
    class ControllerLifecycleOwner(controller: Controller) : Controller.LifecycleListener(), LifecycleOwner {
        private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        override fun getLifecycle(): Lifecycle = lifecycleRegistry

        init {
            controller.addLifecycleListener(object : Controller.LifecycleListener() {
                override fun preCreateView(controller: Controller) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
                }

                override fun preDestroy(controller: Controller) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                }

                // PAUSE comes before STOP here, and START before RESUME below, following the order
                // in which the registry's states step.
                override fun preDetach(controller: Controller, view: View) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                }

                override fun postAttach(controller: Controller, view: View) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                }
            })
        }
    }

    private companion object {
    }
}
