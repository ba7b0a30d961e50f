/*
 * Drives the Inbox tab through the InboxTestBase helpers: each test signs in, opens the main
 * screen and reads the texts of every row of its list, keeping only those after the "All threads"
 * header. The stub server posts and deletes as BOB while the screen stays open. Each assertion
 * message prints the whole feed, so a failure shows the order that was actually seen.
 */
package inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import testing.Ui;

/**
 * The Inbox tab lists the threads of the user's groups and direct threads under "All threads",
 * newest first; it follows threads posted and deleted while it shows, pages on "Load more", keeps
 * its list when a fetch fails and refreshes when pulled down.
 */
public class InboxFeedTest extends InboxTestBase {

    /**
     * Runs once per class, before any test; the seed file path is relative, so it resolves against
     * the working directory the tests run in.
     */
    @BeforeClass
    public static void seedNewcomer() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-inbox.json"));
    }

    /**
     * With a null next header, section keeps every text after the first "All threads" header up to
     * the end, so footer rows such as "Load more" are included; it returns an empty list when the
     * header is missing.
     */
    private static List<String> feed(RecyclerView list) {
        return section(rowTexts(list), "All threads", null);
    }

    @Test
    public void theFeedFollowsThreadsPostedAndDeletedAndATapOpensOne() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        RecyclerView list = inboxList(activity);
        assertTrue(feed(list).toString(), feed(list).contains("Welcome to General"));

        String standup = postToGroup(BOB, "Standup moved", "Tomorrow at ten", "g-general");
        settle();
        List<String> feed = feed(list);
        // The contains check is needed because indexOf returns -1 for a missing title, and -1
        // would also pass the "comes before" comparison.
        assertTrue(feed.toString(), feed.contains("Standup moved") && feed.indexOf("Standup moved") < feed.indexOf("Welcome to General"));

        tapRow(list, "All threads", "Standup moved");
        assertTrue(Ui.top(activity, R.id.tab1_container) instanceof ThreadDetailsController);
        assertTrue(Ui.shownTexts(activity.findViewById(R.id.tab1_container)).contains("Tomorrow at ten"));
        // Going back returns to the inbox, so the list captured earlier is checked again after the
        // deletion.
        activity.onBackPressed();
        settle();

        // The id returned by postToGroup names the thread that BOB deletes.
        server.actAs(BOB, "api/deleteContent", "uid", standup);
        settle();
        assertFalse(feed(list).toString(), feed(list).contains("Standup moved"));
    }

    @Test
    public void loadMoreShowsTheNextPage() throws Exception {
        // These posts are made before sign-in, so all 21 already exist when the feed first loads.
        for (int i = 1; i <= 21; i++) {
            postToGroup(BOB, "Daily note " + i, "Note " + i, "g-general");
        }
        signIn("ada@acme.test", "analytical-engine");
        RecyclerView list = inboxList(open());
        List<String> firstPage = feed(list);
        assertTrue(firstPage.toString(), firstPage.contains("Daily note 21") && firstPage.contains("Load more"));
        // The oldest thread, from the seed, is left off the first page, which shows that 22
        // threads do not fit on one page.
        assertFalse(firstPage.toString(), firstPage.contains("Welcome to General"));

        tapRow(list, "All threads", "Load more");
        List<String> both = feed(list);
        assertTrue(both.toString(), both.contains("Daily note 21") && both.contains("Welcome to General"));
        // Once the last page is in, the list no longer offers "Load more".
        assertFalse(both.toString(), both.contains("Load more"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFailedFetchKeepsTheListAndPullingDownRefreshesIt() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        RecyclerView list = inboxList(open());
        List<String> before = feed(list);

        // Feed fetches are made to fail before the new post, so the list must keep exactly its
        // earlier texts.
        server.failNext("api/getFeed", 100);
        postToGroup(BOB, "Offsite agenda", "Draft agenda", "g-general");
        settle();
        assertEquals(before, feed(list));

        // The failure setting is reset with 0 before the pull, and the refresh is then expected to
        // bring in the new post.
        server.failNext("api/getFeed", 0);
        pullDown(list);
        List<String> after = feed(list);
        // The new post is expected at index 1 of the feed texts, and every text seen before the
        // refresh must still be present.
        assertTrue(after.toString(), after.indexOf("Offsite agenda") == 1 && after.containsAll(before));
    }

    @Test
    public void anEmptyInboxShowsOnlyItsSectionHeaders() throws Exception {
        signIn("eve@acme.test", "fresh-start");
        MainTabActivity activity = open();
        // Exact equality: for a user with nothing in the inbox, the three headers are the only
        // texts shown, in this order.
        assertEquals(Arrays.asList("Notifications", "Follow up", "All threads"), rowTexts(inboxList(activity)));
    }
}
