package profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;

import org.koin.java.KoinJavaComponent;

import app.core.UserSession;
import app.editprofile.ProfileController;
import app.navigation.BaseTabController2;

/**
 * Tab controller whose root screen is the signed-in user's ProfileController.
 */
public final class EditProfileControllerFactory extends BaseTabController2 {
    public EditProfileControllerFactory(Activity activity, ViewGroup container, int tabId) {
        super(activity, container, tabId);
    }

    @Override
    public Controller createRootController(Bundle args) {
        // A copy, so the user id does not leak into the tab args every pushed controller gets.
        Bundle bundle = new Bundle(args);
        UserSession session = KoinJavaComponent.get(UserSession.class);
        bundle.putString("ProfileController.KEY_USER_ID", session.getUserId());
        return new ProfileController(bundle);
    }
}
