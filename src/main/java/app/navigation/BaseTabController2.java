/*
 * Manages one tab's Conductor router inside a container view. The first show() attaches the
 * router, hands it to the tab's AppNavigator and registers this object for change events. After
 * that, each completed push notifies the stateRelay observers. show() and hide() toggle the
 * container, and a back press pops the stack or hides a lone Hideable root. Subclasses supply the
 * root controller.
 */
package app.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.core.ObserverExtensionsKt;
import app.core.WeakObserverList;
import ui.base.BaseController;
import app.ui.base.Hideable;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import com.bluelinelabs.conductor.Conductor;

public abstract class BaseTabController2 implements TabLifecycle, ControllerChangeHandler.ControllerChangeListener {
  private final int tabIdentifier;
  private final AppNavigator navigator;
  /**
   * Held weakly so the tab does not keep the activity alive; ensureRouter() does nothing once the
   * activity has been collected.
   */
  private final WeakReference<Activity> activityRef;
  private final WeakObserverList<Unit> stateRelay;
  private final ViewGroup container;
  private final Bundle args;
  private Router router;

  public BaseTabController2(Activity activity, ViewGroup container, int tabIdentifier) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(container, "container");
    this.container = container;
    this.tabIdentifier = tabIdentifier;
    Bundle bundle = new Bundle();
    // Built before navigator, so both the root controller and every pushed controller carry this
    // tab's identifier and activity context.
    bundle.putInt("BaseTabController.ARG_PARENT_TAB_IDENTIFIER", getTabIdentifier());
    bundle.putString("BaseTabController.ARG_PARENT_ACTIVITY_CONTEXT", "MainTabActivity");
    this.args = bundle;
    this.navigator = new AppNavigator(args);
    this.activityRef = new WeakReference(activity);
    this.stateRelay = new WeakObserverList<>();
  }

  public abstract Controller createRootController(Bundle args);


  // ----- Public Methods -----

  public final void show() {
    ensureRouter();

    // Once a root exists, a later show() reuses the stack and only tells a BaseController on top
    // that it is active again.
    if(!router.hasRootController()) {
      // If there is no root controller yet, create and set it
      router.setRoot(RouterTransaction.Companion.with(createRootController(args)));
    } else if(router.getBackstackSize() > 0) {
      // Otherwise notify the top controller
      Controller controller = RouterUtilsKt.getTopController(router);
      if(controller instanceof BaseController) {
        ((BaseController)controller).onActiveChanged(true);
      }
    }

    container.setVisibility(View.VISIBLE);
  }
 public final void hide() {
    container.setVisibility(View.GONE);
  }

  public final int getTabIdentifier() {
    return tabIdentifier;
  }

  public final WeakObserverList<Unit> getStateRelay() {
    return stateRelay;
  }

  public AppNavigator getNavigator() {
    return navigator;
  }

  public final int getBackstackSize() {
    return router.getBackstackSize();
  }

  // ----- Router Extensions -----

  private void ensureRouter() {
    if(router == null) {
      Activity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      router = Conductor.attachRouter(activity, container, null);
      activity.getFragmentManager().executePendingTransactions();
      // With popsLastView false, the router's back handling does not pop the last controller;
      // onBackPressed() hides a Hideable root instead.
      router.setPopsLastView(false);
      getNavigator().setRouter(router);
      // Registers this as change listener so pushes reach stateRelay through onChangeCompleted().
      router.addChangeListener(this);
    }
  }

  // ----- ControllerChangeListener Extensions -----

  @Override
  public void onChangeCompleted(Controller from, Controller to, boolean isPush, ViewGroup container, ControllerChangeHandler handler) {
    Intrinsics.checkNotNullParameter(container, "container");
    Intrinsics.checkNotNullParameter(handler, "handler");
    // If is pushing a view, then notify listeners
    if(isPush && to != null) {
      ObserverExtensionsKt.notifyObservers(stateRelay);
    }
  }

  @Override
  public void onChangeStarted(Controller from, Controller to, boolean isPush, ViewGroup container, ControllerChangeHandler handler) {
    Intrinsics.checkNotNullParameter(container, "container");
    Intrinsics.checkNotNullParameter(handler, "handler");
  }

  // ----- TabLifecycle Functions -----
  
  @Override
  public boolean handleBack() {
    // Returns the router's own answer for whether it handled the back press.
    return router.handleBack();
  }

  @Override
  public void onBackPressed() {
    // If there is more then 1 view in the stack, pop it
    if(router.getBackstackSize() > 1) {
      router.popCurrentController();
      return;
    }
    
    // If there is only 1, and the top view is a Hideable, then hide it
    if(router.hasRootController()) {
      Controller controller = RouterUtilsKt.getTopController(router);
      if(controller instanceof Hideable) {
        ((Hideable)controller).hide();
      }
    }
  }
}
