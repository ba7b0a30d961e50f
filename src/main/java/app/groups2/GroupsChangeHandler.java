package app.groups2;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import app.navigation.BaseTabController2;

import util.core.j_2;

public final class GroupsChangeHandler extends BaseTabController2 {
   @Override
   public com.bluelinelabs.conductor.c_2 createRootController(Bundle bundle) {
      j_2.f(bundle, "bundle");
      return new GroupListController(bundle);
   }

   public GroupsChangeHandler(Activity activity, ViewGroup container, int tabIndex) {
      super(activity, container, tabIndex);
      j_2.f(activity, "activity");
      j_2.f(container, "container");
   }
}
