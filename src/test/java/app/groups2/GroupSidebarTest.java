/*
 * Tests the group screen's sidebar drawer, which openSidebar opens from the toolbar's last button.
 * Each test taps a sidebar item and checks both the screen and the backend: favorites through the
 * viewer's favorite ids, members through myGroup, templates through composerStarted, and the
 * audience picker through startModal and returnResult. Groups made with createGroup start with
 * only their creator, so their member counts start at one.
 */
package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;
import app.api.ThreadsAPI;
import app.compose.ComposerSource;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.GroupPrivacy;
import com.zentelor.android.data.models.ThreadTemplate;
import com.zentelor.android.features.groups.GroupController;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import testing.Screens;
import testing.Ui;

/**
 * The group sidebar's members, templates and actions: favorite, add a member, see all members,
 * leave and join.
 */
public class GroupSidebarTest extends GroupsTestBase {

    private static boolean isFavorite(String groupId) throws Exception {
        // This reads the signed-in user's favorite group ids fresh from the backend on each call.
        return koin(ThreadsAPI.class).getViewer().execute().body().getFavoriteGroupIds().contains(groupId);
    }

    @Test
    public void aGroupIsFavoritedAndUnfavoritedFromItsSidebar() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "General");
        View sidebar = openSidebar();
        assertTrue(Ui.shownTexts(sidebar).containsAll(Arrays.asList("General", "Everything Acme", "2 members", "Ada", "Bob", "Weekly update", "Notification settings", "Add member", "Leave group")));

        Ui.tap(sidebar, "Favorite");
        assertTrue(isFavorite("g-general"));

        // The sidebar is opened again to find the label that now reads Unfavorite.
        sidebar = openSidebar();
        Ui.tap(sidebar, "Unfavorite");
        assertFalse(isFavorite("g-general"));
    }

    @Test
    public void aTemplateOfTheGroupStartsAThreadInIt() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "General");
        Ui.tap(openSidebar(), "Weekly update");

        ComposerSource.ContentReference source = composerStarted();
        // The composer's text is the group id, and its content is the group's own template rather
        // than a default one.
        assertEquals("g-general", source.getText());
        assertEquals("Weekly update", ((ThreadTemplate) source.getContent()).getTitle());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMemberAddedThroughThePickerShowsInTheSidebar() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        createGroup("Design review", GroupPrivacy.PUBLIC, false);
        openGroupsTabAsAda();
        Ui.tap(tab, "Design review");
        View sidebar = openSidebar();
        // Only the creator is a member at this point.
        assertTrue(Ui.shownTexts(sidebar).contains("1 member"));

        Ui.tap(sidebar, "Add member");
        Intent request = Screens.started();
        ModalActivity picker = startModal(request, "AUDIENCE_PICKER");
        pick(picker, "Bob", "Bob Babbage");
        // Here the picker was started from the main screen, so its result goes back through
        // returnResult, unlike the create form's picker.
        returnResult(request, picker);

        // The creator comes first, followed by the added member.
        assertEquals(Arrays.asList("u-ada", "u-bob"), myGroup("Design review").getMembers());
        List<String> texts = Ui.shownTexts(openSidebar());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2 members", "Ada", "Bob")));
    }

    @Test
    public void aShortDescriptionOfManyLinesIsCutWithSeeMore() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        // The four-line description is made through the API, because the sidebar cuts it short.
        koin(ThreadsAPI.class).createGroup("org1", "Short lines", GroupPrivacy.PUBLIC, "One\nTwo\nThree\nFour", false, Collections.emptyList()).execute();
        openGroupsTabAsAda();
        Ui.tap(tab, "Short lines");
        List<String> texts = Ui.shownTexts(openSidebar());
        // The cut text ends with See more appended, so the check is on the ending, not the whole
        // text.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith("See more")));
    }

    @Test
    public void seeAllMembersListsEveryMemberOfABigGroup() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "All hands");
        View sidebar = openSidebar();
        List<String> texts = Ui.shownTexts(sidebar);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("9 members", "Hal", "See all members", "2 members")));
        // The big group's sidebar previews only some of its members, so a later seeded member is
        // absent until See all members is tapped.
        assertFalse(texts.contains("Jon"));

        Ui.tap(sidebar, "See all members");
        assertTrue(Ui.shownTexts(sidebar).containsAll(Arrays.asList("Members", "9 members of Acme", "Ada Lovelace", "Jon Atanasoff")));
    }

    @Test
    public void aMemberLeavesAGroupAndJoinsItAgain() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        createGroup("Book club", GroupPrivacy.PUBLIC, false);
        openGroupsTabAsAda();
        Ui.tap(tab, "Book club");

        Ui.tap(openSidebar(), "Leave group");
        // myGroup searches only the user's own groups, so it returns null once the user has left.
        assertNull(myGroup("Book club"));

        View sidebar = openSidebar();
        assertFalse(Ui.shownTexts(sidebar).contains("Leave group"));
        Ui.tap(sidebar, "Join group");
        // Rejoining makes the user the group's only member again.
        assertEquals(Arrays.asList("u-ada"), myGroup("Book club").getMembers());
        assertTrue(Ui.shownTexts(openSidebar()).contains("Leave group"));
    }

    @Test
    public void backClosesTheSidebarThenTheGroup() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "General");
        View sidebar = openSidebar();
        DrawerLayout layout = top().getView().findViewById(R.id.drawer_layout);

        // The first back press closes only the drawer. drawFrames lets the drawer animation finish
        // before the check.
        activity.onBackPressed();
        Ui.drawFrames(activity);
        assertFalse(layout.isDrawerOpen(sidebar));
        assertTrue(top() instanceof GroupController);
        // The second back press pops the group screen, and the main activity stays open.
        activity.onBackPressed();
        Ui.drawFrames(activity);
        assertFalse(top() instanceof GroupController);
        assertFalse(activity.isFinishing());
    }
}
