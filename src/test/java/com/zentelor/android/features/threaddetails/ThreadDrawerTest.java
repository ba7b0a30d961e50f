/*
 * Tests the thread's context drawer: which actions it offers depending on who is signed in,
 * deleting a thread and what happens when that fails, sharing a link, adding a member through the
 * audience picker, changing the thread's notification setting, and the order in which back closes
 * things. Each test signs in, opens a seeded thread with OpenThreadTest.openThread, and drives the
 * drawer through ThreadTestBase's openDrawer and tapInDrawer. Results are checked both against the
 * server and against the top controller in tab1_container.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.drawerlayout.widget.DrawerLayout;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.util.List;
import java.util.UUID;
import com.zentelor.android.data.models.ContentType;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testing.Screens;
import testing.Ui;

/** The thread's context drawer, adding people to a thread, and a thread's notification settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThreadDrawerTest extends ThreadTestBase {

    @Test
    public void theAuthorDeletesTheThreadFromTheDrawerAndTheScreenCloses() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-retro");

        List<String> drawer = Ui.shownTexts(openDrawer(main));
        // The author's drawer lists the thread's details, its members and every action, Delete
        // thread included.
        assertTrue(drawer.toString(), drawer.containsAll(List.of("About this thread", "Retro notes", "2 members", "Ada Lovelace", "Bob Babbage",
                "Add member", "Edit thread", "Thread history", "Share thread", "Notification settings", "Delete thread")));
        // Ada's account has Threads Two, where requests take the place of follow-ups.
        assertFalse(drawer.toString(), drawer.contains("Mark for follow up"));
        // Opens an AlertDialog asking for confirmation; the latest shadow dialog is that one.
        tapInDrawer(main, "Delete thread");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Ui.shownTexts(dialog()).contains("Delete this thread?"));
        // In this dialog the negative button carries out the delete, as the fetch returning null
        // afterwards shows.
        Ui.tap(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));

        assertNull(fetch("t-retro"));
        // The thread screen has left the top of the tab's stack.
        assertFalse(Ui.top(main, R.id.tab1_container) instanceof ThreadDetailsController);
    }

    @Test
    public void aThreadAlreadyDeletedElsewhereStaysOnScreenWithAnError() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        // Creates a fresh thread so deleting it leaves the seeded threads untouched; a random UUID
        // is passed as its client id.
        String threadId = koin(ThreadsAPI.class).addThread("Old plan", paragraph("Superseded."), ContentType.THREAD, "g-general", "org1", false,
                UUID.randomUUID().toString(), List.of(), List.of(), ContentType.THREAD).execute().body().getUid();
        MainTabActivity main = OpenThreadTest.openThread(threadId);
        openDrawer(main);
        tapInDrawer(main, "Delete thread");
        // The thread is deleted through the API after the dialog opens and before it is confirmed,
        // so the app's own delete fails.
        koin(ThreadsAPI.class).deleteContent(threadId).execute();
        Ui.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));

        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // On that failure the thread screen stays on top.
        assertTrue(Ui.top(main, R.id.tab1_container) instanceof ThreadDetailsController);
    }

    @Test
    public void onlyTheAuthorIsOfferedToDeleteTheThreadAndAnyoneSharesIt() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");

        List<String> drawer = Ui.shownTexts(openDrawer(main));
        assertTrue(drawer.toString(), drawer.contains("Notification settings"));
        // Bob, not the author of t-welcome, sees the notification settings but no Delete thread.
        assertFalse(drawer.toString(), drawer.contains("Delete thread"));

        tapInDrawer(main, "Share thread");
        // Screens.started() gives the intent the app started last; sharing wraps the text in a
        // chooser.
        Intent chooser = Screens.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the thread's link, built from its id.
        assertEquals("https://app.example/t-welcome", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void someoneAddedInThePickerJoinsTheThreadsAudience() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        openDrawer(main);
        tapInDrawer(main, "Add member");

        // The picker runs as a ModalActivity built from the intent the app started.
        Modal picker = nextModal();
        EditText search = picker.activity.findViewById(R.id.audience_picker_search_bar_textView);
        search.setText("Bo");
        // Lets the search results arrive before they are checked.
        settle();
        // Who is in the thread already is left out of the picker.
        assertFalse(Ui.shownTexts(picker.content()).contains("Bob Babbage"));
        search.setText("Al");
        settle();
        Ui.tap(picker.content(), "Alan Turing");
        Ui.tap(picker.content(), "Done");
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed to main by hand.
        picker.returnTo(main);

        assertTrue(fetch("t-welcome").getAudienceIds().contains("u-alan"));
        // Coming back to the thread, its drawer lists him with the people added directly.
        main = OpenThreadTest.openThread("t-welcome");
        // The reopened thread's drawer counts the member as added directly.
        List<String> drawer = Ui.shownTexts(openDrawer(main));
        assertTrue(drawer.toString(), drawer.containsAll(List.of("1 added directly", "Alan Turing")));
    }

    @Test
    public void theThreadsNotificationSettingIsChangedFromTheDrawer() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        openDrawer(main);

        // The drawer now shows its notification settings page, returned by tapInDrawer.
        View settings = tapInDrawer(main, "Notification settings");
        assertTrue(Ui.shownTexts(settings).containsAll(List.of("Thread notifications", "All activity", "Relevant activity", "Only what needs me")));
        // The check image marks the current choice, All activity by default.
        assertTrue(row(settings, "All activity").findViewById(R.id.image).isShown());
        Ui.tap(settings, "Only what needs me");

        // "Only what needs me" is stored on the server as NECESSARY for this thread.
        assertEquals("NECESSARY", koin(ThreadsAPI.class).getUserNotificationSetting("thread", "t-welcome").execute().body());
        assertTrue(row(settings, "Only what needs me").findViewById(R.id.image).isShown());
        // The check mark moves to the new choice and leaves the old one.
        assertFalse(row(settings, "All activity").findViewById(R.id.image).isShown());
    }

    @Test
    public void backClosesTheDrawersPageThenTheDrawerThenTheThread() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        View drawer = openDrawer(main);
        tapInDrawer(main, "Notification settings");

        main.onBackPressed();
        frames(main);
        // The first back closes only the settings page; the drawer stays open on its main page.
        assertTrue(layout.isDrawerOpen(drawer));
        assertTrue(Ui.shownTexts(drawer).toString(), Ui.shownTexts(drawer).contains("Notification settings"));
        main.onBackPressed();
        frames(main);
        // The second back closes the drawer, and the thread stays on top.
        assertFalse(layout.isDrawerOpen(drawer));
        assertTrue(Ui.top(main, R.id.tab1_container) instanceof ThreadDetailsController);
        main.onBackPressed();
        frames(main);
        assertFalse(Ui.top(main, R.id.tab1_container) instanceof ThreadDetailsController);
        // The third back leaves the thread, but the activity does not finish because the tab still
        // has a screen under it.
        assertFalse(main.isFinishing());
    }
}
