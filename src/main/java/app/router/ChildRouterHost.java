package app.router;

import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;

import ui.base.BaseController;
import ui.transition.ChangeListenerAdapter;

/**
 * Base for hosts that create a child {@link Router} inside a {@link ViewGroup} container
 * of a {@link BaseController}.
 */
public abstract class ChildRouterHost {

    /** The {@link BaseController} supplied by the concrete host. */
    public abstract BaseController getHostController();

    /** Whether the host is currently active. */
    public abstract boolean isActive();

    /** Called when the host is active. */
    public abstract void onActivated();

    /** Called when the host is not active. */
    public abstract void onDeactivated();

    /**
     * Creates or retrieves the child {@link Router} of {@code hostController}
     * for {@code container}.
     */
    public final Router createChildRouter(BaseController hostController, ViewGroup container) {
        Router router = hostController.getChildRouter(container);
        router.setPopsLastView(false);

        // A new listener is added on every call. It reads isActive when a change fires, not at
        // registration.
        router.addChangeListener(
                new ChangeListenerAdapter() {
                    @Override
                    public void onChangeStarted(
                            Controller to,
                            Controller from,
                            boolean isPush,
                            ViewGroup container,
                            ControllerChangeHandler handler) {
                        // An active host is notified again when the change has no target controller.
                        if (to == null && ChildRouterHost.this.isActive()) {
                            // Every such change while active triggers this, so onActivated can run
                            // repeatedly and must tolerate repeat calls.
                            ChildRouterHost.this.onActivated();
                        }
                    }
                });

        return router;
    }

    /** Dispatches the current active state of this host. */
    public final void syncState() {
        // Exactly one callback runs, chosen by isActive at call time. No previous state is kept,
        // so the same callback may repeat.
        if (isActive()) {
            onActivated();
        } else {
            onDeactivated();
        }
    }
}
