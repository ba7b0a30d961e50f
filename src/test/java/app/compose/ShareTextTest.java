/*
 * Tests for text shared into the app through an `ACTION_SEND` intent. The main screen receives the
 * share, either when it is created or later through `newIntent`, and starts a composer holding the
 * text. The first test posts that text to General and then recreates the main screen to check that
 * the share is not handled a second time. The second delivers the share while a group is open on
 * the Drafts tab's side of the app.
 */
package app.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.features.groups.GroupController;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/** Text shared into the app from another app ends in a posted thread with that text. */
public class ShareTextTest extends AppTestBase {

    @Test
    public void sharedTextIsPostedAsAThread() throws Exception {
        Composing.signInAda();
        // A plain-text send intent, the kind another app's share action delivers.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a read: the engine notes");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, share).setup();
        settle();
        // The composer covers the main screen, which Android then stops.
        main.pause().stop();
        ModalActivity composer = Composing.startedModal();
        EditText body = composer.findViewById(R.id.edit_text_view);
        assertTrue(body.getText().toString(), body.getText().toString().contains("Worth a read: the engine notes"));

        ((EditText) composer.findViewById(R.id.titleInput)).setText("Engine notes");
        // A share names no audience, so one is chosen before posting.
        Composing.chooseAudience(composer, "Gen", "General");
        Ui.tap(composer.findViewById(R.id.submitButton));

        ExpandedThread posted = Composing.generalThread("Engine notes");
        assertNotNull(posted);
        assertTrue(posted.getPlainText(), posted.getPlainText().contains("Worth a read: the engine notes"));

        main.start().resume();
        settle();
        // Clears what was started so far, then recreates the main screen with the same share
        // intent. No new start shows the share opens the composer only once.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.recreate();
        settle();
        assertNull("the shared text opens the composer once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void textSharedWhileAGroupIsOpenOnTheDraftsTabReachesItsComposer() throws Exception {
        Composing.signInAda();
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        // Opens search from the toolbar of the screen on top of the third tab's container.
        Ui.tap(Ui.top(main.get(), R.id.tab3_container).getView().findViewById(R.id.search_toolbar_input));
        Intent searchIntent = Screens.started();
        ModalActivity search = Screens.modal(searchIntent);
        ((EditText) search.findViewById(R.id.search_input)).setText("Gen");
        settle();
        Ui.tap(search.findViewById(android.R.id.content), "General");
        // Hands the search result back to the main screen, which then shows the group's screen on
        // that tab.
        Screens.returnResult(search, searchIntent, main.get());
        assertTrue(Ui.top(main.get(), R.id.tab3_container) instanceof GroupController);
        // Switches to the inbox, so the group is left on a tab that is not shown when the share
        // arrives.
        Ui.tap(main.get().findViewById(R.id.navigation_inbox));

        // Delivers the share to the running main screen, as Android does for an activity already
        // open.
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Sketches for the group"));
        settle();
        main.pause().stop();
        EditText body = Composing.startedModal().findViewById(R.id.edit_text_view);
        assertTrue(body.getText().toString(), body.getText().toString().contains("Sketches for the group"));
    }
}
