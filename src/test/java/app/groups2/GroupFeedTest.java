/*
 * Tests a group's feed screen opened from the Groups tab. Tapping either a thread's title or its
 * body text opens ThreadDetailsController. A thread posted through the API by another member shows
 * under the group's notifications, and See all leads to ImportantFeedController. Start a thread
 * and a previewed default template each start the THREAD_COMPOSER modal, whose reference text is
 * the group's id.
 */
package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import app.api.ThreadsAPI;
import app.compose.ComposerSource;
import app.feed2.ImportantFeedController;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.GroupPrivacy;
import com.zentelor.android.data.models.TemplateExampleThread;
import com.zentelor.android.features.groups.GroupController;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import testing.Ui;

/** A group's feed lists its threads and unread notifications and starts new threads in it. */
public class GroupFeedTest extends GroupsTestBase {

    @Test
    public void aTapOnAThreadOrItsTextOpensIt() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "General");
        assertTrue(Ui.shownTexts(tab).containsAll(Arrays.asList("Latest threads", "Lunch plans", "Pizza on Friday?")));

        // The title tap is tested first; tapBack then returns to the feed, so the body text of the
        // welcome thread can be tapped on its own.
        Ui.tap(tab, "Pizza on Friday?");
        assertEquals(ThreadDetailsController.class, top().getClass());
        assertTrue(Ui.shownTexts(tab).containsAll(Arrays.asList("Lunch plans", "Bob Babbage")));

        tapBack();
        Ui.tap(tab, "Welcome to General");
        assertEquals(ThreadDetailsController.class, top().getClass());
        assertTrue(Ui.shownTexts(tab).contains("Say hello here."));
    }

    @Test
    public void aNewThreadShowsAmongTheGroupsNotificationsAndSeeAllListsThem() throws Exception {
        // The thread is posted as a different member before the main user opens the tab, so it
        // arrives among that user's notifications.
        signIn("bob@acme.test", "difference-engine");
        String document = paragraph("Now at ten.");
        koin(ThreadsAPI.class).addThread("Standup moved", document, ContentType.THREAD, "g-all-hands", "org1", false, "standup",
                Collections.emptyList(), Collections.emptyList(), ContentType.THREAD).execute();
        openGroupsTabAsAda();
        Ui.tap(tab, "All hands");
        assertTrue(Ui.shownTexts(tab).containsAll(Arrays.asList("Notifications", "See all", "Standup moved", "Follow up")));

        Ui.tap(tab, "See all");
        assertEquals(ImportantFeedController.class, top().getClass());
        assertTrue(Ui.shownTexts(tab).contains("Standup moved"));
    }

    @Test
    public void startAThreadAndADefaultTemplateOpenTheComposerForTheGroup() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        // The API acts as whoever is signed in, so the sign-in comes first. The returned group id
        // is what the composer's text must match.
        String retro = createGroup("Retro", GroupPrivacy.PUBLIC, false);
        openGroupsTabAsAda();
        Ui.tap(tab, "Retro");

        Ui.tap(tab, "Start a thread");
        // composerStarted only reads the last started intent and builds no modal, so the main
        // activity keeps running.
        ComposerSource.ContentReference blank = composerStarted();
        assertEquals(retro, blank.getText());
        assertEquals(null, blank.getContent());
        assertFalse(activity.isFinishing());

        // An empty group offers the default templates; one is previewed before it is used.
        Ui.tap(tab, "Make a decision");
        // The template preview is a dialog, so its texts are searched from the latest dialog's
        // decor view.
        Dialog preview = ShadowDialog.getLatestDialog();
        View sheet = preview.getWindow().getDecorView();
        assertTrue(Ui.shownTexts(sheet).contains("Which launch date?"));
        Ui.tap(sheet, "Use template");
        ComposerSource.ContentReference fromTemplate = composerStarted();
        assertEquals(retro, fromTemplate.getText());
        assertEquals("Which launch date?", ((TemplateExampleThread) fromTemplate.getContent()).getTitle());
        // Using a template leaves the group screen on top of the tab.
        assertEquals(GroupController.class, top().getClass());
    }
}
