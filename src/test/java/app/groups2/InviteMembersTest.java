/*
 * Tests the group's invite sheet dialog. Creating a link stores it in the backend, and the sheet
 * shows the stored link when it is reopened. Share link sends the link as a plain-text ACTION_SEND
 * intent. Reset link removes the link from both the backend and the sheet. storedLink reads the
 * backend's link for the general group and the signed-in user.
 */
package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import app.api.ThreadsAPI;
import com.zentelor.android.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import testing.Screens;
import testing.Ui;

/** The group's invite sheet creates an invitation link, shares it as text and resets it. */
public class InviteMembersTest extends GroupsTestBase {

    private View openInviteSheet() {
        Ui.tap(top().getView().findViewById(R.id.invite_members_button));
        // The sheet is the latest dialog, and its decor view is the root searched for texts.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String storedLink() throws Exception {
        // After a reset, the test expects this to return null.
        return koin(ThreadsAPI.class).getInvitationLink("g-general", "u-ada").execute().body().getInvitationUrl();
    }

    @Test
    public void anInvitationLinkIsCreatedSharedAndReset() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "General");
        View sheet = openInviteSheet();
        assertTrue(Ui.shownTexts(sheet).containsAll(Arrays.asList("Invite people to General", "Share a link to General", "Create link")));

        Ui.tap(sheet, "Create link");
        String link = storedLink();
        // Only the prefix of the URL is checked; the link serves as the failure message.
        assertTrue(link, link.startsWith("https://app.example/invitation/"));
        assertTrue(Ui.shownTexts(sheet).containsAll(Arrays.asList(link, "Reset link")));

        // The sheet opened again shows the link there is.
        Ui.tap(sheet, "Close");
        // Reopening the sheet shows the link comes from stored state, not from the previous
        // sheet's view.
        sheet = openInviteSheet();
        assertTrue(Ui.shownTexts(sheet).contains(link));

        Ui.tap(sheet, "Share link");
        Intent share = Screens.started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        // Resetting brings back Create link and clears the stored link.
        Ui.tap(sheet, "Reset link");
        List<String> texts = Ui.shownTexts(sheet);
        assertTrue(texts.contains("Create link"));
        assertFalse(texts.contains(link));
        assertNull(storedLink());
    }
}
