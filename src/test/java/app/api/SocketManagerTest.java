/*
 * Checks live updates. The test server acts as another user through server.actAs, and the change
 * must appear on the open screen without a reload. settleUntilListening waits until the signed-in
 * user's socket subscription is live, so no action is sent before anyone listens. shownOnInbox
 * reads the texts of the first tab's top controller, which is either the opened thread or the
 * inbox. The last test pauses the activity, confirms the socket is gone, and expects the missed
 * comment after resume.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** What another user changes reaches the open screen over the socket, without a reload. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocketManagerTest extends AppTestBase {

    private static List<String> shownOnInbox(MainTabActivity activity) {
        return Ui.shownTexts(Ui.top(activity, R.id.tab1_container).getView());
    }

    @Test
    public void aCommentBobPostsShowsOnTheThreadAdaHasOpen() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        // An open_notification intent with a thread id starts the app on that thread in the first
        // tab.
        MainTabActivity activity = Start.main(new Intent("open_notification").putExtra("threadID", "t-welcome"));
        settleUntilListening("u-ada");

        server.actAs("u-bob", "api/createContent", "parentID", "t-welcome", "contentType", "comment", "document", paragraph("Hello from Bob"));
        // Waits for the update to arrive; the assert that follows reports the shown texts if it is
        // still missing.
        settleUntil(() -> shownOnInbox(activity).contains("Hello from Bob"));
        assertTrue(shownOnInbox(activity).toString(), shownOnInbox(activity).contains("Hello from Bob"));
    }

    @Test
    public void aThreadBobStartsShowsInAdasInbox() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.main(new Intent(Intent.ACTION_MAIN));
        settleUntilListening("u-ada");

        server.actAs("u-bob", "api/createContent", "contentType", "thread", "title", "Lunch on Friday", "document", paragraph("Who is in?"),
                "parentType", "group", "parentID", "g-general", "orgID", "org1");
        settleUntil(() -> shownOnInbox(activity).contains("Lunch on Friday"));
        assertTrue(shownOnInbox(activity).toString(), shownOnInbox(activity).contains("Lunch on Friday"));
    }

    @Test
    public void theSocketClosesInTheBackgroundAndWhatWasMissedShowsOnReturn() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
                new Intent("open_notification").putExtra("threadID", "t-welcome")).setup();
        MainTabActivity activity = controller.get();
        settleUntilListening("u-bob");
        server.actAs("u-ada", "api/createContent", "parentID", "t-welcome", "contentType", "comment", "document", paragraph("Before the break"));
        settleUntil(() -> shownOnInbox(activity).contains("Before the break"));

        controller.pause();
        // When the server's count of tapped sources for this user reaches zero, the pause has
        // closed the socket.
        settleUntil(() -> server.tappedSources("u-bob") == 0);
        assertEquals(0, server.tappedSources("u-bob"));
        server.actAs("u-ada", "api/createContent", "parentID", "t-welcome", "contentType", "comment", "document", paragraph("While you were away"));
        settle();
        // While paused, the comment must not show, so anything that appears later comes from the
        // resume.
        assertFalse(shownOnInbox(activity).contains("While you were away"));

        controller.resume();
        // After resume the app catches up on what it missed while away, not only on new events.
        settleUntil(() -> shownOnInbox(activity).contains("While you were away"));
        assertTrue(shownOnInbox(activity).toString(), shownOnInbox(activity).contains("While you were away"));
    }
}
