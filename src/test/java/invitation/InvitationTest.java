/*
 * Tests that opening an invitation link while signed in shows a sheet and, after Accept, makes the
 * signed-in user a member and opens the group in the first tab. Each test first builds server
 * state as the group's creator through server.actAs: a group, plus either a share link or an
 * emailed invitation. It then signs in as another user and starts the app on that link. Sheet
 * assertions read the latest dialog's decor view. Membership is checked through the app's own
 * ThreadsAPI from koin, so it reflects what the server returns for the signed-in user.
 */
package invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import app.api.ThreadsAPI;
import com.bluelinelabs.conductor.Controller;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.features.groups.GroupController;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** Invitation links, opened while signed in, join the group they invite to. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvitationTest extends AppTestBase {

    /** A private group of Bob's that Ada is not in, with the given members or emails. */
    private static String bobsGroup(String name, String... membersOrEmails) throws Exception {
        // fields is a flat key/value array, with six slots for the three fixed pairs and two more
        // per extra entry. For example, two entries give 10 slots, with keys at 6 and 8 and values
        // at 7 and 9.
        String[] fields = new String[6 + 2 * membersOrEmails.length];
        String[] base = {"orgID", "org1", "name", name, "privacy", "private"};
        System.arraycopy(base, 0, fields, 0, base.length);
        for (int i = 0; i < membersOrEmails.length; i++) {
            // Every entry repeats the same list-style key, so each one is sent as a separate value
            // of one list field.
            fields[6 + 2 * i] = "memberIDsAndEmails[]";
            fields[7 + 2 * i] = membersOrEmails[i];
        }
        // The group is created as u-bob before anyone else signs in, so the user who signs in
        // later is not yet a member.
        return (String) server.actAs("u-bob", "api/createGroup", fields).get("groupID");
    }

    private static String shareLink(String groupId) throws Exception {
        // The returned invitationUrl is the link that Start.link later opens.
        return (String) server.actAs("u-bob", "api/getOrCreateInvitationLink",
                "objectID", groupId, "userID", "u-bob", "objectType", "space").get("invitationUrl");
    }

    private static View sheet() {
        // Fails the test unless the latest dialog is showing, because the sheet is taken to be the
        // most recent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static boolean adaIsIn(String groupId) throws Exception {
        // Membership is read through the signed-in session's ThreadsAPI, and body() is used
        // without a success check.
        List<Group> groups = koin(ThreadsAPI.class).getMyGroups().execute().body();
        return groups.stream().anyMatch(g -> g.getUid().equals(groupId));
    }

    private static void assertGroupOpened(MainTabActivity activity, String name) {
        // The joined group must be the top controller of the first tab's router.
        Controller top = Ui.top(activity, R.id.tab1_container);
        assertEquals(GroupController.class, top.getClass());
        assertTrue(Ui.shownTexts(top.getView()).toString(), Ui.shownTexts(top.getView()).contains(name));
    }

    @Test
    public void anInvitationLinkShowsWhoInvitesAndJoinsTheGroup() throws Exception {
        String groupId = bobsGroup("Marketing");
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link(shareLink(groupId));

        // sheet() is called again at each step rather than kept, so every step re-checks that the
        // dialog is still showing.
        List<String> texts = Ui.shownTexts(sheet());
        assertTrue(texts.toString(), texts.contains("Bob Babbage"));
        assertTrue(texts.toString(), texts.contains("Join the group Marketing"));
        Ui.screenshot(sheet(), "invitation");
        Ui.tap(sheet(), "Accept");

        assertTrue(adaIsIn(groupId));
        assertGroupOpened(activity, "Marketing");
    }

    @Test
    public void aDeactivatedInvitationLinkSaysItIsNoLongerValid() throws Exception {
        String groupId = bobsGroup("Finance");
        String link = shareLink(groupId);
        // The link is deactivated after its URL was fetched, so the same URL is now stale.
        server.actAs("u-bob", "api/deactivateInvitationLink", "objectID", groupId, "userID", "u-bob");
        signIn("ada@acme.test", "analytical-engine");
        Start.link(link);

        List<String> texts = Ui.shownTexts(sheet());
        assertTrue(texts.toString(), texts.contains("This invitation is no longer valid"));
        // A stale link offers no Accept button and leaves membership unchanged.
        assertFalse(texts.toString(), texts.contains("Accept"));
        assertFalse(adaIsIn(groupId));
    }

    @Test
    public void anEmailInvitationToAnotherAddressAddsTheEmailThenJoins() throws Exception {
        // Passing an address as a member makes the server send an emailed invitation to an address
        // the signing-in account does not have.
        String groupId = bobsGroup("Research", "ada@elsewhere.test");
        // The link is taken from the last invitation email the server recorded for that address.
        String link = server.lastEmail("ada@elsewhere.test", "invitation").get("link");
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link(link);

        List<String> texts = Ui.shownTexts(sheet());
        assertTrue(texts.toString(), texts.contains("ada@elsewhere.test"));
        Ui.screenshot(sheet(), "add-email");
        // The flow has two steps: the sheet first offers to add the invited address to the
        // account, then the re-fetched sheet shows the join prompt.
        Ui.tap(sheet(), "Add email");

        texts = Ui.shownTexts(sheet());
        assertTrue(texts.toString(), texts.contains("Join the group Research"));
        Ui.tap(sheet(), "Accept");

        assertTrue(adaIsIn(groupId));
        // After joining, the invited address must be among the viewer's verified emails.
        assertTrue(koin(ThreadsAPI.class).getViewer().execute().body().getVerifiedEmails().stream()
                .anyMatch(e -> e.getEmail().equals("ada@elsewhere.test")));
        assertGroupOpened(activity, "Research");
    }
}
