/*
 * Exercises a comment's action menu in thread t-welcome. Comments are posted with comment(), the
 * thread is opened with OpenThreadTest.openThread, and the menu is opened from the row's
 * vote_button and read from the current dialog. Results are checked on the server through stored,
 * which fetches the thread again, and in what the list shows. Which actions appear depends on who
 * is signed in, so the order of sign-ins in each test matters.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.RequestCode;
import com.zentelor.android.data.models.Comment;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import testing.Ui;

/** Acting on a comment from its menu: answer, edit, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentActionsTest extends ThreadTestBase {

    /**
     * Looks up a comment by uid in a fresh fetch of the thread and returns null once it is gone,
     * which the delete test relies on.
     */
    private static Comment stored(String threadId, String commentId) throws Exception {
        return fetch(threadId).getComments().stream().filter(c -> c.getUid().equals(commentId)).findFirst().orElse(null);
    }

    /**
     * Opens the menu from the row that shows the given text and returns every text the dialog
     * shows.
     */
    private static List<String> openMenu(MainTabActivity main, String text) {
        Ui.tap(row(main.findViewById(R.id.list), text).findViewById(R.id.vote_button));
        return Ui.shownTexts(dialog());
    }

    @Test
    public void aCommentIsMarkedAsTheAnswerAndTheAnswerRemoved() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        // The comment is written by one user, and then a different user signs in and opens the
        // thread, so the menu offers Answer but neither author-only action.
        String reply = comment("t-welcome", "It ships on Monday.");
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");

        List<String> rows = openMenu(main, "It ships on Monday.");
        assertTrue(rows.toString(), rows.containsAll(List.of("Bob commented", "Follow up", "Answer")));
        // Edit and delete are for the comment's author only.
        assertFalse(rows.toString(), rows.contains("Edit") || rows.contains("Delete"));
        Ui.tap(dialog(), "Answer");
        // After Answer is tapped, the stored comment's answer is non-null, and after Remove answer
        // it is null.
        assertNotNull(stored("t-welcome", reply).getAnswer());

        // The thread opened again shows the answer, and its menu offers to remove it.
        main = OpenThreadTest.openThread("t-welcome");
        // The answer_card on the row is shown only for a comment marked as the answer.
        assertTrue(row(main.findViewById(R.id.list), "It ships on Monday.").findViewById(R.id.answer_card).isShown());
        rows = openMenu(main, "It ships on Monday.");
        assertTrue(rows.toString(), rows.contains("Remove answer"));
        Ui.tap(dialog(), "Remove answer");
        assertNull(stored("t-welcome", reply).getAnswer());
    }

    @Test
    public void theAuthorDeletesHerCommentOnceSheConfirms() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        String mine = comment("t-welcome", "Typo, ignore me");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");

        assertTrue(openMenu(main, "Typo, ignore me").containsAll(List.of("Edit", "Delete")));
        Ui.tap(dialog(), "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Ui.shownTexts(dialog()).contains("Delete this comment?"));
        // The neutral button cancels, so the comment must still be stored.
        Ui.tap(confirm.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertNotNull(stored("t-welcome", mine));

        openMenu(main, "Typo, ignore me");
        Ui.tap(dialog(), "Delete");
        // The negative button confirms the deletion, so the comment disappears from the server and
        // from the list.
        Ui.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(stored("t-welcome", mine));
        assertFalse(Ui.shownTexts(main.findViewById(R.id.list)).contains("Typo, ignore me"));
    }

    @Test
    public void editOpensTheCommentComposerOnTheComment() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        comment("t-welcome", "Meeting at 10");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");

        openMenu(main, "Meeting at 10");
        Ui.tap(dialog(), "Edit");
        // Edit opens a modal keyed by RequestCode.COMMENT_COMPOSER, with the comment's text
        // already in its edit field.
        Modal composer = nextModal();

        assertEquals(RequestCode.COMMENT_COMPOSER, composer.intent.getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW"));
        assertTrue(((EditText) composer.activity.findViewById(R.id.edit_text_view)).getText().toString().contains("Meeting at 10"));
    }
}
