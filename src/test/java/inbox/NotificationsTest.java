/*
 * Checks the notification screens in two ways: each test drives the UI, then queries the backend
 * through the app's own ThreadsAPI from koin to confirm that read and seen states really changed.
 * Helpers read the inbox texts between the "Notifications" and "Follow up" headers and find the
 * toolbar bell by its position. Setup posts as BOB before sign-in, so the notifications already
 * exist when the main screen first loads. The bell's state is checked through the drawable
 * resource it was created from.
 */
package inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageButton;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.api.ThreadsAPI;
import app.feed2.ImportantFeedController;
import app.notifications.ui.NotificationsController;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Notification;
import com.zentelor.android.data.models.SeenState;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import inbox.NotificationsFragment;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import testing.Ui;

/**
 * Unread notifications show in the inbox; its "Notifications" header opens the unread list,
 * where "Dismiss all" marks them read; "See all" lists every one, and a swipe dismisses one; a tap
 * opens the thread. The toolbar bell rings for unseen notifications and opens the recent ones,
 * which are then seen in the bell, a group another user added one to among them (a notification
 * without a thread).
 */
public class NotificationsTest extends InboxTestBase {

    private static List<Notification> notifications(boolean unread) throws Exception {
        // Asks for up to 30 of the most recent notifications in org1, unread ones only when the
        // flag is true. The call is executed in place and its body is read, so the result reflects
        // the backend right after the preceding UI step.
        return koin(ThreadsAPI.class).getNMostRecentNotifications(30, unread, "org1", false).execute().body();
    }

    private static List<String> unreadTitles() throws Exception {
        return notifications(true).stream().map(Notification::getTitle).collect(Collectors.toList());
    }

    private static List<String> notificationsSection(MainTabActivity activity) {
        // Returns an empty list if either header is missing: with "Follow up" absent, indexOf
        // gives -1, which is below the start index.
        return section(rowTexts(inboxList(activity)), "Notifications", "Follow up");
    }

    private static ImageButton bell(MainTabActivity activity) {
        // Relies on layout order: the bell is the first child of the first toolbar item on the
        // Inbox tab's top screen, so reordering the toolbar breaks this cast.
        ViewGroup items = Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.toolbar_items);
        return (ImageButton) ((ViewGroup) items.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void theNotificationsHeaderOpensTheUnreadListWhereDismissAllReadsThem() throws Exception {
        postToGroup(BOB, "Budget review", "Numbers inside", "g-general");
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        assertTrue(notificationsSection(activity).toString(), notificationsSection(activity).contains("Budget review"));

        // A null header matches any row, so the section header row is found by its own text and
        // tapped like a link.
        tapRow(inboxList(activity), null, "Notifications");
        assertTrue(Ui.top(activity, R.id.tab1_container) instanceof ImportantFeedController);
        assertTrue(rowTexts(topList(activity)).contains("Budget review"));
        tapRow(topList(activity), null, "Dismiss all");
        // "Dismiss all" asks for confirmation first; the latest dialog is that prompt, and its
        // positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        // Checked on the backend as well as on screen, so a list that only hides rows locally
        // would fail here.
        assertTrue(unreadTitles().toString(), unreadTitles().isEmpty());
        assertFalse(rowTexts(topList(activity)).contains("Budget review"));
        activity.onBackPressed();
        settle();
        assertFalse(notificationsSection(activity).contains("Budget review"));
    }

    @Test
    public void seeAllListsEveryUnreadNotificationAndASwipeDismissesOne() throws Exception {
        for (int i = 1; i <= 4; i++) {
            postToGroup(BOB, "Topic " + i, "Text " + i, "g-general");
        }
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        // The oldest of the four is expected to be missing from the inbox section, so finding it
        // under "See all" shows that the full list goes beyond what the inbox shows.
        assertFalse(notificationsSection(activity).toString(), notificationsSection(activity).contains("Topic 1"));

        tapRow(inboxList(activity), null, "See all");
        assertTrue(Ui.top(activity, R.id.tab1_container) instanceof NotificationsFragment);
        RecyclerView all = topList(activity);
        assertTrue(rowTexts(all).toString(), rowTexts(all).containsAll(java.util.Arrays.asList("Topic 1", "Topic 2", "Topic 3", "Topic 4")));
        // After the swipe, "Topic 2" must still be unread, which proves only the swiped
        // notification was dismissed.
        swipeLeft(all, rowShowing(all, null, "Topic 1"));

        assertFalse(rowTexts(all).toString(), rowTexts(all).contains("Topic 1"));
        assertFalse(unreadTitles().toString(), unreadTitles().contains("Topic 1"));
        assertTrue(unreadTitles().toString(), unreadTitles().contains("Topic 2"));
    }

    @Test
    public void aNotificationTappedInTheInboxOpensItsThreadWhichReadsIt() throws Exception {
        // The comment on the seeded welcome thread produces a comment notification for ADA; its
        // request id is a fixed string.
        server.actAs(BOB, "api/createContent", "parentID", "t-welcome", "contentType", "COMMENT",
                "document", paragraph("Glad to be here"), "clientRequestUUID", "tap-comment");
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        assertTrue(notificationsSection(activity).toString(), notificationsSection(activity).contains("Bob commented"));

        tapRow(inboxList(activity), null, "Bob commented");
        assertTrue(Ui.top(activity, R.id.tab1_container) instanceof ThreadDetailsController);
        assertTrue(Ui.shownTexts(activity.findViewById(R.id.tab1_container)).toString().contains("Glad to be here"));
        activity.onBackPressed();
        settle();
        assertFalse(notificationsSection(activity).toString(), notificationsSection(activity).contains("Bob commented"));
        // Opening the thread from its notification marks it read on the backend, checked by the
        // thread's title no longer being among the unread titles.
        assertFalse(unreadTitles().toString(), unreadTitles().contains("Welcome to General"));
    }

    @Test
    public void theBellRingsForUnseenNotificationsAndOpensTheRecentOnes() throws Exception {
        postToGroup(BOB, "Bell check", "Ring", "g-general");
        // Adds a second kind of notification that has no thread: BOB adds ADA to a new group.
        server.actAs(BOB, "api/createGroup", "name", "Design", "orgID", "org1", "memberIDsAndEmails[]", ADA);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        assertTrue(notificationsSection(activity).toString(), notificationsSection(activity).contains("Bell check"));
        ImageButton bell = bell(activity);
        // The active bell drawable marks that unseen notifications exist.
        assertEquals(R.drawable.ic_active_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());

        Ui.tap(bell);
        assertTrue(Ui.top(activity, R.id.tab1_container) instanceof NotificationsController);
        List<String> recent = rowTexts(topList(activity));
        // Row texts are matched with contains, because a row's text holds more than the bare
        // title.
        assertTrue(recent.toString(), recent.stream().anyMatch(t -> t.contains("Bell check")));
        assertTrue(recent.toString(), recent.stream().anyMatch(t -> t.contains("Bob added you to a group")));
        // Opening the bell list marks every notification seen, which is a separate state from
        // read.
        assertTrue(notifications(false).stream().noneMatch(n -> n.getSeenState() == SeenState.UNSEEN));
        activity.onBackPressed();
        settle();
        // The bell is looked up again after going back, rather than reusing the earlier reference.
        assertEquals(R.drawable.ic_activity, shadowOf(bell(activity).getDrawable()).getCreatedFromResId());

        Ui.tap(bell(activity));
        // The exact row text recorded earlier is tapped, and opening the thread moves its
        // notification all the way to READ.
        tapRow(topList(activity), null, recent.stream().filter(t -> t.contains("Bell check")).findFirst().get());
        assertTrue(Ui.top(activity, R.id.tab1_container) instanceof ThreadDetailsController);
        assertTrue(notifications(false).stream().anyMatch(n -> "Bell check".equals(n.getTitle()) && n.getSeenState() == SeenState.READ));
    }

    @Test
    public void aRecreatedMainScreenLeavesTheOldBellBehind() throws Exception {
        postToGroup(BOB, "Bell check", "Ring", "g-general");
        signIn("ada@acme.test", "analytical-engine");
        // Kept as a reference into the first activity instance, so its icon can be checked after
        // two recreations.
        ImageButton oldBell = bell(open());
        assertEquals(R.drawable.ic_active_bell, shadowOf(oldBell.getDrawable()).getCreatedFromResId());

        MainTabActivity recreated = recreate();
        Ui.tap(bell(recreated));
        recreated.onBackPressed();
        settle();
        assertTrue(notifications(false).stream().noneMatch(n -> n.getSeenState() == SeenState.UNSEEN));

        assertEquals(R.drawable.ic_activity, shadowOf(bell(recreate()).getDrawable()).getCreatedFromResId());
        // The old bell keeps its active icon while the current one changes, which shows that a
        // destroyed screen's bell no longer receives count updates.
        assertEquals("the old screen's bell no longer follows the counts", R.drawable.ic_active_bell, shadowOf(oldBell.getDrawable()).getCreatedFromResId());
    }
}
