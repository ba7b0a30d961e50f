/*
 * Tests that MainTabActivity shows users' names taken from the model cache. The first test posts a
 * thread as a user the app has not loaded and waits, through a notification intent, until that
 * user's name appears. The second test pauses the app until it stops listening, changes a profile,
 * and makes the server drop the events it kept. On resume, the new name must then replace the old
 * one.
 */
package app.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.api.SocketManagerTest;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.nio.file.Paths;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** The screens show models from the model cache, which fetches what it lacks and starts over when the server says so. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModelCacheTest extends AppTestBase {

    @BeforeClass
    public static void seedSomeoneOutsideTheOrg() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-links.json"));
    }

    /**
     * The texts shown by the top screen in the first tab's container.
     */
    private static List<String> shown(MainTabActivity activity) {
        return Ui.shownTexts(Ui.top(activity, R.id.tab1_container).getView());
    }

    @Test
    public void aThreadFromSomeoneTheAppDoesNotKnowShowsTheirName() throws Exception {
        // The thread is created on the server as user "45" and addressed to Ada; its uid is taken
        // from the answer.
        String threadId = (String) server.actAs("45", "api/createContent", "contentType", "thread",
                "title", "Codebreaking", "document", paragraph("Could you help?"), "toIDs[]", "u-ada").get("uid");
        signIn("ada@acme.test", "analytical-engine");
        // The open_notification intent with a threadID extra opens the thread directly.
        MainTabActivity activity = Start.main(new Intent("open_notification").putExtra("threadID", threadId));
        settleUntil(() -> shown(activity).contains("Alan Turing"));

        assertTrue(shown(activity).toString(), shown(activity).contains("Codebreaking"));
        assertTrue(shown(activity).toString(), shown(activity).contains("Alan Turing"));
    }

    @Test
    public void whenTheServerNoLongerHasWhatWasMissedTheCacheStartsOver() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
                new Intent("open_notification").putExtra("threadID", "t-welcome")).setup();
        MainTabActivity activity = controller.get();
        // Waits until the app listens for u-bob, so the first names shown come from a live
        // connection.
        settleUntilListening("u-bob");
        settle();
        assertTrue(shown(activity).toString(), shown(activity).contains("Ada Lovelace"));

        controller.pause();
        // Zero tapped sources means the paused app is no longer listening, so the profile change
        // below is missed.
        settleUntil(() -> server.tappedSources("u-bob") == 0);
        server.actAs("u-ada", "api/updateUserProfileInfo", "lastName", "King");
        // With the server's event history gone, the missed change cannot be replayed on resume,
        // and the cache must fetch again to show "Ada King".
        server.forgetEvents();
        controller.resume();
        settleUntil(() -> shown(activity).contains("Ada King"));

        assertTrue(shown(activity).toString(), shown(activity).contains("Ada King"));
        assertFalse(shown(activity).contains("Ada Lovelace"));
    }
}
