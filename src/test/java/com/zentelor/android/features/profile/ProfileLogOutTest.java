/*
 * Follows log out end to end. It signs in through the API and LoginCoordinator, opens
 * MainTabActivity on the profile tab, opens the dropdown from the profile toolbar, and clicks the
 * row whose text is the logout string. It then checks that AuthService holds no account and that
 * the activity finishes after starting LaunchActivity. Finally it checks that a LaunchActivity
 * built from that same intent forwards to LoginActivity.
 */
package com.zentelor.android.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accounts.persistence.AuthService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.api.ThreadsAPI;
import app.login.LoginCoordinator;
import com.bluelinelabs.conductor.Conductor;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zentelor.android.LaunchActivity;
import com.zentelor.android.LoginActivity;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.accounts.AuthorizationResponse;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;

/**
 * Log out in the profile tab's dropdown ends the session; the main tabs restart at
 * LaunchActivity, which sends the user to sign-in with no account left stored.
 */
public class ProfileLogOutTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * contentEquals accepts any CharSequence, so styled text matches too, and the method returns
     * null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logOutFromTheProfileDropdownReturnsToSignIn() throws Exception {
        AuthorizationResponse response = koin(ThreadsAPI.class).auth("ada@acme.test", "analytical-engine", null).execute().body();
        koin(LoginCoordinator.class).onAccountReady(((AuthorizationResponse.Account) response).getAccount());
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();
        MainTabActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        settle();

        // The profile tab's root controller is at index 0 of the router on tab5_container, and its
        // toolbar_items group holds the toolbar buttons.
        ViewGroup profile = Conductor.attachRouter(activity, activity.findViewById(R.id.tab5_container), null).getBackstack().get(0).controller().getView().findViewById(R.id.toolbar_items);
        // The last child of the toolbar items is taken as the overflow group, and its first child
        // is clicked to open the dropdown.
        ViewGroup more = (ViewGroup) profile.getChildAt(profile.getChildCount() - 1);
        more.getChildAt(0).performClick();
        settle();
        // The dropdown is a PopupWindow, taken from the application shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The row is found through the logout string resource, so the test follows the localized
        // label.
        View logOut = findText(popup.getContentView(), app().getString(R.string.logout));
        assertNotNull(logOut);
        logOut.performClick();
        settle();

        assertNull(koin(AuthService.class).getAccount());
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), LaunchActivity.class), relaunch.getComponent());

        // The relaunch intent is replayed into a new LaunchActivity. With the account gone, it
        // finishes at once and starts sign-in.
        assertTrue(Robolectric.buildActivity(LaunchActivity.class, relaunch).create().get().isFinishing());
        assertEquals(new ComponentName(app(), LoginActivity.class), shadowOf(app()).getNextStartedActivity().getComponent());
    }
}
