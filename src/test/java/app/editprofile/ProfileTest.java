/*
 * Drives the Me tab and its dropdown modals on a 360 by 640 dp xhdpi screen, checking both what
 * the screens show and what the server holds afterwards. Another user's display name is read from
 * the API rather than written into the test. Search opens as a modal whose result is returned to
 * the main activity. The profile picture is supplied by answering the chooser intent with a small
 * PNG written to the cache. A failed save or send shows up as the modal staying open with the
 * server state unchanged.
 */
package app.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.User;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/**
 * The Me tab shows the viewer and their threads, another user's profile opens from
 * search, and the dropdown's Edit profile and Send feedback modals store what they send.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest extends AppTestBase {

    /**
     * Reads a user straight from the server through the app's ThreadsAPI, taking the only element
     * of a single-uid lookup, so the check does not depend on what the screens hold.
     */
    private static User user(String uid) throws Exception {
        return koin(ThreadsAPI.class).getUsersByID(Collections.singletonList(uid)).execute().body().get(0);
    }

    @Test
    public void theMeTabShowsTheViewerAndTheirThreadsAndSearchOpensAnotherUsersProfile() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_profile);
        List<String> me = Ui.shownTexts(Screens.profileTab(main));
        // The tab must show the viewer's name, role and email, and a thread title from the seed.
        assertTrue(me.toString(), me.containsAll(List.of("Ada Lovelace", "Engineer", "ada@acme.test", "Welcome to General")));

        Ui.tap(Ui.top(main, R.id.tab5_container).getView().findViewById(R.id.search_toolbar_input));
        // The tap starts an activity; its intent is captured so the modal can be built from it and
        // its result sent back later.
        Intent searchIntent = Screens.started();
        ModalActivity search = Screens.modal(searchIntent);
        ((EditText) search.findViewById(R.id.search_input)).setText("Babbage");
        settle();
        // The display name comes from the API, so the tap matches whatever form the app builds.
        String bobName = user("u-bob").displayName();
        Ui.tap(search.findViewById(android.R.id.content), bobName);
        // Returns the search modal's result to the main activity; after that, the other user's
        // profile must be on top of the fifth tab.
        Screens.returnResult(search, searchIntent, main);

        assertEquals(ProfileController.class, Ui.top(main, R.id.tab5_container).getClass());
        List<String> bob = Ui.shownTexts(Ui.top(main, R.id.tab5_container).getView());
        assertTrue(bob.toString(), bob.contains(bobName));
        // The viewer's seeded thread title is absent, so the tab shows the other user and not the
        // viewer.
        assertFalse(bob.toString(), bob.contains("Welcome to General"));
    }

    private static ModalActivity openEditProfile(MainTabActivity main) {
        Screens.profileMenu(main, "Edit profile");
        return Screens.modal(Screens.started());
    }

    @Test
    public void editedNamesAndPictureAreStoredAndShownOnTheProfile() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_profile);
        ModalActivity edit = openEditProfile(main);
        ((EditText) edit.findViewById(R.id.firstNameEditText)).setText("Charles");
        ((EditText) edit.findViewById(R.id.compose_role)).setText("Analyst");

        // The read permission is granted first, so tapping the image label goes straight to the
        // chooser.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Ui.tap(edit.findViewById(android.R.id.content), edit.getString(R.string.label_edit_profile_image));
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picture = new File(edit.getCacheDir(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 ARGB bitmap compressed to PNG at quality 100 gives the chooser result a
            // real image file to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered for the same chooser intent and carries the file URI.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Ui.tap(edit.findViewById(android.R.id.content), edit.getString(R.string.action_save));

        assertTrue(edit.isFinishing());
        User stored = user("u-bob");
        assertEquals("Charles", stored.getFirstName());
        assertEquals("Analyst", stored.getPosition());
        // The stored avatar URL only has to point under files/ on the server; its exact name is
        // not checked.
        assertTrue(stored.avatarUrl(), stored.avatarUrl().contains("files/"));
        List<String> shown = Ui.shownTexts(Screens.profileTab(main));
        // The tab shows the new first name together with the unchanged last name.
        assertTrue(shown.toString(), shown.containsAll(List.of("Charles Babbage", "Analyst")));
    }

    @Test
    public void anEmptyFirstNameIsRefusedAndNothingIsStored() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        ModalActivity edit = openEditProfile(Screens.startOnTab(R.id.navigation_profile));
        EditText firstName = edit.findViewById(R.id.firstNameEditText);
        firstName.setText("");
        Ui.tap(edit.findViewById(android.R.id.content), edit.getString(R.string.action_save));

        // Save is refused: the modal stays open, the field shows the required error, and the
        // server keeps the old first name.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.error_field_required), String.valueOf(firstName.getError()));
        assertEquals("Ada", user("u-ada").getFirstName());
    }

    private static ModalActivity openFeedback() {
        Screens.profileMenu(Screens.startOnTab(R.id.navigation_profile), "Send feedback");
        return Screens.modal(Screens.started());
    }

    @Test
    public void feedbackIsSentAsATicketWhoseDocumentHoldsTheText() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        ModalActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.title)).setText("Search is slow");
        EditText body = feedback.findViewById(R.id.edit_text_view);
        body.requestFocus();
        body.setText("Typing a name takes a second.");
        // The send action is found by the same label string used for sending a recorded voice
        // message.
        Ui.tap(feedback.findViewById(android.R.id.content), feedback.getString(R.string.label_send_recorded_voice_message));

        assertTrue(feedback.isFinishing());
        List<Map<String, Object>> tickets = server.tickets();
        assertEquals(1, tickets.size());
        assertEquals("Search is slow", tickets.get(0).get("title"));
        String document = String.valueOf(tickets.get(0).get("document"));
        // The ticket's document is checked as a string: it must contain a paragraph node and the
        // typed text.
        assertTrue(document, document.contains("\"type\":\"paragraph\""));
        assertTrue(document, document.contains("Typing a name takes a second."));
    }

    @Test
    public void feedbackWithAnEmptyBodyIsNotSent() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        ModalActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.title)).setText("Nothing to say");
        // No body text is typed, so the send tap must leave the modal open and create no ticket.
        Ui.tap(feedback.findViewById(android.R.id.content), feedback.getString(R.string.label_send_recorded_voice_message));

        assertFalse(feedback.isFinishing());
        assertTrue(server.tickets().isEmpty());
    }
}
