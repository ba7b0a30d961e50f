/*
 * Runs MainTabActivity for a signed-in user and checks its bottom navigation, its tab containers
 * and the Conductor routers behind them. signIn goes through the API and LoginCoordinator before
 * any activity is built, and settle() runs pending work after each step, before views are read.
 * Routers are reached by calling Conductor.attachRouter on a container, which returns the router
 * already attached there. texts flattens a view tree so seeded content can be matched as text.
 */
package com.zentelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.api.ThreadsAPI;
import app.compose.ComposeHomeController;
import app.editprofile.ProfileController;
import app.groups2.GroupListController;
import app.login.LoginCoordinator;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;
import inbox.InboxController;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;

/**
 * The main screen's frame: a signed-in user stays on MainTabActivity, whose bottom bar switches
 * between the four tab roots, each showing the seeded data it lists.
 */
public class MainTabActivityTest extends AppTestBase {

    /**
     * Signs in against the test backend with a seeded email and password and passes the account to
     * LoginCoordinator. The cast throws if the answer is anything but an account.
     */
    private static Account signIn() throws Exception {
        AuthorizationResponse response = koin(ThreadsAPI.class).auth("ada@acme.test", "analytical-engine", null).execute().body();
        Account account = ((AuthorizationResponse.Account) response).getAccount();
        koin(LoginCoordinator.class).onAccountReady(account);
        return account;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first walk that writes each TextView's text in brackets, in child order. A lone
     * TextView gives "[General]" and a group of two gives "[a][b]". The brackets let a whole label
     * be matched, so "[General]" does not match inside "[Welcome to General]".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void aSignedInUserSwitchesBetweenTheFourTabRoots() throws Exception {
        signIn();
        // setup() runs create, start and resume and makes the activity visible, so the bottom bar
        // and the first tab exist before settle.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();
        MainTabActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // A signed-in user is not redirected, so no other activity was started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        assertEquals(4, nav.getMenu().size());

        // The four arrays are read by the same index. Each index gives a menu item, its container,
        // the controller class at the bottom of that container's backstack, and a text that
        // controller shows from the seed data. The profile tab's container is tab5_container.
        int[] tabs = {R.id.navigation_inbox, R.id.navigation_groups, R.id.navigation_drafts, R.id.navigation_profile};
        int[] containers = {R.id.tab1_container, R.id.tab2_container, R.id.tab3_container, R.id.tab5_container};
        Class<?>[] roots = {InboxController.class, GroupListController.class, ComposeHomeController.class, ProfileController.class};
        String[] seeded = {"[Welcome to General]", "[General]", "[Weekly update]", "[Ada Lovelace]"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            settle();
            ViewGroup container = activity.findViewById(containers[i]);
            assertEquals(View.VISIBLE, container.getVisibility());
            // Exactly one container is visible at a time, and every other one must be GONE, not
            // merely INVISIBLE.
            for (int other : containers) {
                if (other != containers[i]) {
                    assertEquals(View.GONE, activity.findViewById(other).getVisibility());
                }
            }
            // attachRouter returns the router already bound to this container, so index 0 of its
            // backstack is the tab's root controller.
            Router router = Conductor.attachRouter(activity, container, null);
            Controller root = router.getBackstack().get(0).controller();
            assertEquals(roots[i], root.getClass());
            // The whole flattened text is the failure message, so a miss shows what the tab did
            // display.
            assertTrue(texts(root.getView()), texts(root.getView()).contains(seeded[i]));
        }
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the controller at the top of the container's backstack, which is the screen
     * currently shown in that tab.
     */
    private static Controller top(MainTabActivity activity, int container) {
        Router router = Conductor.attachRouter(activity, activity.findViewById(container), null);
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    /** The arguments of the thread composer the app started. */
    private static Bundle composerStarted() {
        // Each call consumes the next started activity from the shadow's queue, so call it once
        // per expected launch.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), ModalActivity.class), started.getComponent());
        // The modal kind is stored as a serializable extra and compared by its string form.
        assertEquals("THREAD_COMPOSER", String.valueOf(started.getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW")));
        return started.getBundleExtra("ModalActivity.EXTRA_MODAL_ARGUMENTS");
    }

    @Test
    public void textSharedIntoTheAppOpensTheComposerOnTheDraftsTab() throws Exception {
        signIn();
        // The share is the starting intent. The activity must switch to the drafts container,
        // tab3, and pass the shared text in the composer's arguments.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello from elsewhere");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, share).setup().get();
        settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab3_container).getVisibility());
        assertEquals("hello from elsewhere", composerStarted().getString(Intent.EXTRA_TEXT));
    }

    @Test
    public void theNewThreadButtonOpensTheComposerAndBackReturnsToTheTabItWasPressedOn() throws Exception {
        signIn();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        settle();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_groups);
        settle();

        // The floating button starts the composer and also switches to the drafts tab, as the next
        // two assertions check.
        activity.findViewById(R.id.emailFab).performClick();
        settle();
        composerStarted();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab3_container).getVisibility());

        // Back returns to the tab the button was pressed on and leaves each tab's backstack as it
        // was. Groups still shows its list, drafts shows its home, and the activity stays open.
        activity.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2_container).getVisibility());
        assertEquals(GroupListController.class, top(activity, R.id.tab2_container).getClass());
        assertEquals(ComposeHomeController.class, top(activity, R.id.tab3_container).getClass());
        assertFalse(activity.isFinishing());
    }
}

