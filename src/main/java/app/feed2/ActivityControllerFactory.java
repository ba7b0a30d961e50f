/*
 * Extends the base tab controller for one main tab and overrides createRootController to return an
 * InboxController built from the given bundle.
 */
package app.feed2;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import app.navigation.BaseTabController2;

import com.bluelinelabs.conductor.Controller;

import inbox.InboxController;

public final class ActivityControllerFactory extends BaseTabController2 {
  public ActivityControllerFactory(Activity activity, ViewGroup container, int mainTabId) {
    super(activity, container, mainTabId);
  }

  @Override
  public Controller createRootController(Bundle bundle) {
    return new InboxController(bundle);
  }
}
