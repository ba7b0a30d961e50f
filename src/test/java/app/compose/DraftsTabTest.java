/*
 * Tests of the Drafts tab, with drafts created on the server through the `Composing` helpers
 * before or while the tab is shown. Changes made elsewhere go straight through the API, and
 * `waitUntil` polls the screen until the list follows them. Checks for the newest drafts scroll
 * the list to its top first, so that those rows are laid out. The last test fills more than one
 * page and loads the rest through the load-more row.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Ui;

/**
 * The Drafts tab lists Ada's drafts and templates; a tap reopens a draft, a long press
 * deletes one; drafts saved, edited or deleted by another session come, change and go; older
 * drafts come page by page.
 */
public class DraftsTabTest extends AppTestBase {

    /**
     * True when the text is among those `Ui.shownTexts` collects from the main screen's content
     * view. It matches whole texts only, not parts of them.
     */
    private static boolean shows(MainTabActivity main, String text) {
        return Ui.shownTexts(Composing.content(main)).contains(text);
    }

    /** Whether the drafts list, scrolled to its top as a user looks for the newest, shows the text. */
    private static boolean showsAtTop(MainTabActivity main, String text) {
        ((RecyclerView) main.findViewById(R.id.recyclerView)).scrollToPosition(0);
        // Lets the list lay out its rows after the scroll; without it the check would read the
        // rows from before.
        settle();
        return shows(main, text);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDraftsTabListsDraftsAndTemplatesReopensOneAndDeletesAnother() throws Exception {
        Composing.signInAda();
        Composing.serverDraft("Plans for spring", "Ideas so far", null);
        // Keeps the uid so the deletion can be checked on the server.
        String doomed = Composing.serverDraft("Old idea", "Not any more", null);
        MainTabActivity main = Composing.mainOnDraftsTab().get();

        List<String> shown = Ui.shownTexts(Composing.content(main));
        assertTrue(shown.toString(), shown.contains("Plans for spring") && shown.contains("Old idea"));
        View row = Ui.findShown(Composing.content(main), "Old idea");
        // Climbs to the nearest ancestor that takes a long press.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        settle();
        // The long press opens a menu dialog, and its delete action opens a confirmation whose
        // positive button deletes the draft.
        Ui.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.delete_draft_action));
        Ui.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The server no longer holds the draft right after the tap. The list drops it later, hence
        // the wait below.
        assertTrue(Composing.drafts().stream().noneMatch(d -> d.getUid().equals(doomed)));
        Composing.waitUntil("the deleted draft leaves the list", () -> !showsAtTop(main, "Old idea"));

        Ui.tap(Composing.content(main), main.getString(R.string.compose_home_templates_tab));
        // "Weekly update" is one of Ada's templates.
        assertTrue(shows(main, "Weekly update"));

        Ui.tap(Composing.content(main), main.getString(R.string.compose_home_drafts_tab));
        Ui.tap(Composing.content(main), "Plans for spring");
        // Tapping a draft starts a composer, and `startedModal` builds it.
        ModalActivity composer = Composing.startedModal();
        assertEquals("Plans for spring", ((EditText) composer.findViewById(R.id.titleInput)).getText().toString());
        assertTrue(((EditText) composer.findViewById(R.id.edit_text_view)).getText().toString().contains("Ideas so far"));

        // Frames are drawn so that views have real positions. The compose button must not sit
        // under the email button.
        Ui.drawFrames(main);
        Ui.assertNotUnder(main.findViewById(R.id.compose_thread_button), main.findViewById(R.id.emailFab));
        Ui.tap(Composing.content(main), main.getString(R.string.start_a_thread));
        // Starting a new thread opens a composer with an empty title.
        assertEquals("", ((EditText) Composing.startedModal().findViewById(R.id.titleInput)).getText().toString());
    }

    @Test
    public void draftsSavedEditedAndDeletedElsewhereFollowInTheList() throws Exception {
        Composing.signInAda();
        MainTabActivity main = Composing.mainOnDraftsTab().get();

        String draft = Composing.serverDraft("From the laptop", "Typed elsewhere", null);
        Composing.waitUntil("a draft saved elsewhere shows", () -> showsAtTop(main, "From the laptop"));

        Composing.api().editDraft(draft, "From the laptop, edited", paragraph("Typed elsewhere"), Collections.emptyList(),
                Collections.emptyList(), "g-general", "org1", false, "2026-01-01T00:00:00.000Z").execute();
        // Because `shows` matches whole texts, the old title no longer being shown proves the row
        // was changed rather than a second row added.
        Composing.waitUntil("a draft edited elsewhere changes", () -> showsAtTop(main, "From the laptop, edited") && !shows(main, "From the laptop"));

        Composing.api().deleteContent(draft).execute();
        Composing.waitUntil("a draft deleted elsewhere goes", () -> !showsAtTop(main, "From the laptop, edited"));
    }

    @Test
    public void olderDraftsComePageByPage() throws Exception {
        Composing.signInAda();
        // 21 drafts: after scrolling to the end, the first page ends at "Note 2", so "Note 1" is
        // left for the next page.
        for (int i = 1; i <= 21; i++) {
            Composing.serverDraft("Note " + i, "Number " + i, null);
        }
        MainTabActivity main = Composing.mainOnDraftsTab().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertTrue(shows(main, "Note 2"));
        assertFalse(shows(main, "Note 1"));

        // The load-more row at the bottom fetches the next page. Once "Note 1" is in, nothing is
        // left to load, so that row goes away.
        Ui.tap(Composing.content(main), main.getString(R.string.load_more));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertTrue(shows(main, "Note 1"));
        assertFalse(shows(main, main.getString(R.string.load_more)));
    }
}
