/*
 * Creates the root controller for a tab host. The activity, container and host id go straight to
 * the superclass, and the root it creates is a ComposeHomeController built from the saved state.
 */
package app.compose;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;

import app.navigation.BaseTabController2;

public final class DraftsControllerFactory extends BaseTabController2 {
    public DraftsControllerFactory(Activity activity, ViewGroup container, int hostId) {
        super(activity, container, hostId);
    }

    @Override
    public Controller createRootController(Bundle savedInstanceState) {
        return new ComposeHomeController(savedInstanceState);
    }
}
