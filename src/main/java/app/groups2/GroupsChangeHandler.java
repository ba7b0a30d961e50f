/*
 * Tab controller that builds a GroupListController as the tab's root and hands it the bundle. The
 * activity, container and tab index go straight to BaseTabController2.
 */
package app.groups2;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import app.navigation.BaseTabController2;

import kotlin.jvm.internal.Intrinsics;

public final class GroupsChangeHandler extends BaseTabController2 {
   @Override
   public com.bluelinelabs.conductor.Controller createRootController(Bundle bundle) {
      // A null bundle throws here instead of reaching GroupListController.
      Intrinsics.checkNotNullParameter(bundle, "bundle");
      return new GroupListController(bundle);
   }

   public GroupsChangeHandler(Activity activity, ViewGroup container, int tabIndex) {
      super(activity, container, tabIndex);
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(container, "container");
   }
}
