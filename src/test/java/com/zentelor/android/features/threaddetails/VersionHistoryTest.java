/*
 * Tests the thread history sheet opened from the drawer. A listed version opens a preview in a
 * ModalActivity, and from there an earlier version is restored, a restore fails on a thread
 * deleted meanwhile, or the current version leads to the thread composer. The history() helper
 * checks the sheet's headings and returns its RecyclerView, and previews are built with nextModal.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.RequestCode;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import testing.Screens;
import testing.Ui;

/** A thread's version history, an earlier version restored, editing from the current one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VersionHistoryTest extends ThreadTestBase {

    /** Opens the thread's history from its drawer and gives back the listed versions, newest first. */
    private static RecyclerView history(MainTabActivity main) {
        openDrawer(main);
        tapInDrawer(main, "Thread history");
        View sheet = dialog();
        List<String> texts = Ui.shownTexts(sheet);
        // The sheet shows its headings, with the signed-in user named as "You".
        assertTrue(texts.toString(), texts.containsAll(List.of("Current version", "Thread history", "You")));
        // The list is taken as the first child of the sheet's content view; the cast fails if
        // another view comes first.
        return (RecyclerView) ((ViewGroup) sheet.findViewById(R.id.bottom_sheet_controller_content_view)).getChildAt(0);
    }

    @Test
    public void anEarlierVersionIsViewedAndRestored() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        // The edit gives the thread a second version, so an earlier one is listed in the history.
        koin(ThreadsAPI.class).editContent("t-retro", "Retro notes, week 2", paragraph("Shipping went well."), "2024-01-01T00:00:00.000Z").execute();
        MainTabActivity main = OpenThreadTest.openThread("t-retro");

        RecyclerView versions = history(main);
        // The current version, the history header, then the first version.
        assertEquals(4, versions.getChildCount());
        // History is newest first, so the last row is the oldest version; tapping it starts the
        // preview.
        Ui.tap(versions.getChildAt(3));
        Modal preview = nextModal();
        // Draws frames so the preview is laid out before its texts are read.
        frames(preview.activity);
        List<String> shown = Ui.shownTexts(preview.content());
        assertTrue(shown.toString(), shown.containsAll(List.of("Retro notes", "What went well?", "Earlier version", "Restore this version")));
        Ui.tap(preview.content(), "Restore this version");
        View confirm = dialog();
        assertTrue(Ui.shownTexts(confirm).contains("Restore this version?"));
        Ui.tap(confirm, "Restore");

        // A successful restore finishes the preview.
        assertTrue(preview.activity.isFinishing());
        assertEquals("Retro notes", fetch("t-retro").getTitle());
        main = OpenThreadTest.openThread("t-retro");
        assertTrue(Ui.shownTexts(main.findViewById(R.id.list)).contains("What went well?"));
        // Restoring adds another version, so the history grows from 4 rows to 5.
        assertEquals(5, history(main).getChildCount());
    }

    @Test
    public void restoringAVersionOfAThreadDeletedMeanwhileShowsAnErrorAndStays() throws Exception {
        signIn("kay@acme.test", "eniac-program");
        koin(ThreadsAPI.class).editContent("t-lab", "Lab notebook, day 2", paragraph("More results."), "2024-01-01T00:00:00.000Z").execute();
        MainTabActivity main = OpenThreadTest.openThread("t-lab");

        Ui.tap(history(main).getChildAt(3));
        Modal preview = nextModal();
        // The thread is deleted after its preview opens, so the restore below fails on the server.
        koin(ThreadsAPI.class).deleteContent("t-lab").execute();
        Ui.tap(preview.content(), "Restore this version");
        Ui.tap(dialog(), "Restore");

        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // On that failure the preview stays open.
        assertFalse(preview.activity.isFinishing());
    }

    @Test
    public void theCurrentVersionOpensTheComposerToEditTheThread() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");

        // Row 1 opens the current version's preview.
        Ui.tap(history(main).getChildAt(1));
        Modal preview = nextModal();
        assertTrue(Ui.shownTexts(preview.content()).contains("Current version preview"));
        Ui.tap(preview.content(), "Edit thread");
        // The preview's result reaches main only through returnTo, and main then starts the
        // composer.
        preview.returnTo(main);

        // The composer runs in ModalActivity and is identified by the THREAD_COMPOSER request code
        // in its extra.
        assertEquals(RequestCode.THREAD_COMPOSER, Screens.started().getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW"));
    }
}
