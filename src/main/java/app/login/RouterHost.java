/*
 * Hosts a Conductor router inside one container view, keeping only a weak reference to the
 * activity. show must run before pushController has any effect: it attaches the router on first
 * use, sets a root from getRootController when none exists, and shows the container. hide only
 * hides the container. Subclasses supply the root controller, back handling and the loading
 * display.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.lang.ref.WeakReference;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bluelinelabs.conductor.Conductor;

import transitions.DefaultChangeHandler;

import kotlin.jvm.internal.Intrinsics;

public abstract class RouterHost implements LifecycleOwner {
    private final ViewGroup container;
    private final int modeIndex;
    private final Bundle savedInstanceState;
    /**
     * Weak, so the host does not keep the activity alive; show returns early once it has been
     * cleared.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Null until show attaches it, so getRouter may return null before then.
     */
    private Router router;

    public RouterHost(Activity activity, ViewGroup container, int modeIndex, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(container, "container");
        this.container = container;
        this.modeIndex = modeIndex;
        this.savedInstanceState = savedInstanceState;
        this.activityRef = new WeakReference<>(activity);
    }

    public final Router getRouter() {
        return this.router;
    }

    public final int getModeIndex() {
        return this.modeIndex;
    }

    public abstract boolean handleBack();

    public abstract void setLoading(boolean loading);

    /**
     * Observers bound to this host follow the lifecycle of its activity.
     */
    @Override
    public Lifecycle getLifecycle() {
        // Requires the activity to still be referenced and to implement LifecycleOwner; otherwise
        // this throws.
        return ((LifecycleOwner) this.activityRef.get()).getLifecycle();
    }

    public final void hide() {
        // The router and its controllers stay attached; a later show makes the container visible
        // again.
        this.container.setVisibility(View.GONE);
    }


    public final void pushController(Controller controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        Router router = this.router;
        // Before show has attached a router, the controller is dropped. Each transaction gets two
        // new DefaultChangeHandler instances.
        if (router != null) {
            router.pushController(RouterTransaction.Companion.with(controller).pushChangeHandler(new DefaultChangeHandler()).popChangeHandler(new DefaultChangeHandler()));
        }
    }

    public abstract Controller getRootController(Bundle args);

    // Attaches the router on first use and sets the root controller if there is none yet.
    public void show() {
        boolean hasRootController;
        if (this.router == null) {
            Activity activity = this.activityRef.get();
            // With the activity gone, nothing is attached and the container keeps its current
            // visibility.
            if (activity == null) return;
            this.router = Conductor.attachRouter(activity, this.container, this.savedInstanceState);
            Router router = this.router;
            if (router != null) {
                // With popsLastView false the router will not pop its root controller, so back on
                // the root is left to the caller.
                router.setPopsLastView(false);
            }
        }
        Router router = this.router;
        if (router != null) {
            hasRootController = router.hasRootController();
        } else {
            hasRootController = false;
        }
        // When a root already exists, for example after a restore or an earlier show, setRoot is
        // skipped and the stack is kept.
        if (!hasRootController) {
            Router currentRouter = this.router;
            if (currentRouter != null) {
                // The root controller gets an empty Bundle. The saved instance state is passed only
                // to Conductor.attachRouter.
                currentRouter.setRoot(RouterTransaction.Companion.with(this.getRootController(new Bundle())));
            }
        }
        this.container.setVisibility(View.VISIBLE);
    }
    
}
