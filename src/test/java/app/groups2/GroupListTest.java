/*
 * Checks the Groups tab list for a user who is in groups, which shows the org header, member
 * counts and unread counts with no getting-started card, and for a user in no group. For the user
 * in no group, a dismissed getting-started card stays gone after the main activity is destroyed
 * and started again.
 */
package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentelor.android.R;
import com.zentelor.android.features.groups.GroupController;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import testing.Ui;

/** The Groups tab lists the user's groups under their org, and a row opens its group. */
public class GroupListTest extends GroupsTestBase {

    @Test
    public void myGroupsShowTheirMembersAndUnreadThreadsAndARowOpensTheGroup() throws Exception {
        openGroupsTabAsAda();

        List<String> texts = Ui.shownTexts(tab);
        // The shown texts serve as the failure message. The group in the feed test has one unread
        // thread from the seed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Acme", "All hands", "9 members", "General", "2 members", "1 unread thread")));
        assertFalse(texts.contains(activity.getString(R.string.getting_started_create_forum_title)));

        Ui.tap(tab, "General");
        assertEquals(GroupController.class, top().getClass());
        assertTrue(Ui.shownTexts(tab).contains("Lunch plans"));
    }

    @Test
    public void aUserWithoutGroupsSeesTheCreateGroupCardUntilDismissingIt() throws Exception {
        openGroupsTab("carol@acme.test", "punched-cards");
        String title = activity.getString(R.string.getting_started_create_forum_title);
        assertTrue(Ui.shownTexts(tab).contains(title));

        Ui.tap(tab.findViewById(R.id.dismissButton));
        assertFalse(Ui.shownTexts(tab).contains(title));

        // Destroying and rebuilding the activity shows the dismissal outlives the view rather than
        // being kept only on screen.
        main.pause().stop().destroy();
        startMain();
        List<String> texts = Ui.shownTexts(tab);
        // The org header is still listed after the restart; only the card is gone.
        assertTrue(texts.toString(), texts.contains("Acme"));
        assertFalse(texts.contains(title));
    }
}
