/*
 * Feeds notification-style intents to MainTabActivity and checks which tab container is shown and
 * which controller is on top of it. The intents use the actions "navigate_to_group" and
 * "open_notification" with groupID or threadID extras. They are passed either as the starting
 * intent, through Start.main, or as a new intent to a running activity, through
 * ActivityController.newIntent. assertShows combines the visibility, top-controller class and
 * shown-text checks, and every test except the signed-out one signs in first.
 */
package com.zentelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import app.groups2.GroupListController;
import com.bluelinelabs.conductor.Controller;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zentelor.android.features.groups.GroupController;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** A tapped notification opens the app on the tab and screen it is about. */
public class NotificationIntentTest extends AppTestBase {

    /**
     * The container must be visible, its top controller must be of the given class, and the given
     * text must be among that controller's shown texts. The text list is the failure message.
     */
    private static void assertShows(MainTabActivity activity, int container, Class<?> screen, String text) {
        assertEquals(View.VISIBLE, activity.findViewById(container).getVisibility());
        Controller top = Ui.top(activity, container);
        assertEquals(screen, top.getClass());
        assertTrue(Ui.shownTexts(top.getView()).toString(), Ui.shownTexts(top.getView()).contains(text));
    }

    @Test
    public void aGroupNotificationOpensTheGroupOnTheGroupsTab() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.main(new Intent("navigate_to_group").putExtra("groupID", "g-general"));

        assertShows(activity, R.id.tab2_container, GroupController.class, "General");
    }

    @Test
    public void aThreadNotificationTappedWhileTheAppIsOpenSwitchesToTheInboxAndOpensTheThread() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_groups);
        settle();
        assertEquals(GroupListController.class, Ui.top(controller.get(), R.id.tab2_container).getClass());

        // newIntent delivers the tap to the running activity, which must leave the groups tab for
        // the inbox container, tab1, and open the thread there.
        controller.newIntent(new Intent("open_notification").putExtra("threadID", "t-welcome"));
        settle();
        assertShows(controller.get(), R.id.tab1_container, ThreadDetailsController.class, "Welcome to General");
    }

    @Test
    public void aNotificationOfADeletedThreadOpensAnEmptyThreadScreen() throws Exception {
        // Another user posts a thread and deletes it before the signed-in user opens the
        // notification, so the threadID names content that no longer exists.
        String threadId = postToGroup("u-bob", "Short-lived", "Gone soon", "g-general");
        server.actAs("u-bob", "api/deleteContent", "uid", threadId);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.main(new Intent("open_notification").putExtra("threadID", threadId));

        assertEquals(ThreadDetailsController.class, Ui.top(activity, R.id.tab1_container).getClass());
        // The thread screen still opens, but none of the deleted body's text is shown.
        assertFalse(Ui.shownTexts(activity.findViewById(R.id.tab1_container)).toString().contains("Gone soon"));
    }

    @Test
    public void aThreadNotificationWhenSignedOutRestartsAtLaunch() {
        // The intent targets MainTabActivity directly and no account is signed in.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .setAction("open_notification").putExtra("threadID", "t-welcome");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, tapped).setup().get();

        // Without a session the activity starts LaunchActivity and finishes instead of opening the
        // thread.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, LaunchActivity.class), next.getComponent());
        assertTrue(activity.isFinishing());
    }
}
