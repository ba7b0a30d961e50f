/*
 * Robolectric UI tests that mark a thread or a comment for follow-up, complete it, and check each
 * step both on screen and on the server. A follow-up is looked up by content id and then user id.
 * A null completedAt means the follow-up is open, and a set one means it is done. A thread-level
 * follow-up uses the thread's own id as its content id. The drawer, dialog and frame helpers come
 * from ThreadTestBase.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.FollowUp;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testing.Ui;

/** Following up on a thread or a comment, and completing it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowUpTest extends ThreadTestBase {

    /**
     * Fetches the thread again as the user signed in last, so each call sees the server's current
     * state rather than what the screen cached.
     */
    private static FollowUp followUp(String threadId, String contentId, String userId) throws Exception {
        return fetch(threadId).getFollowUpsByUserIdByContentId().get(contentId).get(userId);
    }

    /**
     * The snackbar is drawn inside main_layout, so its message appears among the visible texts
     * collected there.
     */
    private static List<String> snackbar(MainTabActivity main) {
        return Ui.shownTexts(main.findViewById(R.id.main_layout));
    }

    @Test
    public void aThreadIsMarkedForFollowUpFromTheDrawerAndCompleted() throws Exception {
        signIn("kay@acme.test", "eniac-program");
        MainTabActivity main = OpenThreadTest.openThread("t-lab");
        Ui.tap(openDrawer(main), "Mark for follow up");
        assertTrue(snackbar(main).toString(), snackbar(main).contains("Added to follow up"));
        // Lets the drawer finish closing before it is reopened, because it only moves on drawn
        // frames.
        frames(main);
        assertNull(followUp("t-lab", "t-lab", "u-kay").getCompletedAt());
        List<String> drawer = Ui.shownTexts(openDrawer(main));
        // Once the thread is followed, the drawer shows the status line and offers completion in
        // place of "Mark for follow up".
        assertTrue(drawer.toString(), drawer.contains("Caught up - Will follow up") && drawer.contains("Mark complete"));
        // The drawer is still open from the previous line, so the tap goes straight to it without
        // reopening.
        Ui.tap(main.findViewById(R.id.thread_details_drawer), "Mark complete");

        assertTrue(snackbar(main).toString(), snackbar(main).contains("Follow up done"));
        frames(main);
        assertNotNull(followUp("t-lab", "t-lab", "u-kay").getCompletedAt());
        // After completion the drawer offers to mark the thread again.
        assertTrue(Ui.shownTexts(openDrawer(main)).contains("Mark for follow up"));
    }

    @Test
    public void aCommentIsFollowedUpFromItsMenuCompletedAndTheSnackbarUndoesIt() throws Exception {
        // Bob posts the question, so Ada follows up on someone else's comment; comment() posts as
        // whoever signed in last.
        signIn("bob@acme.test", "difference-engine");
        String question = comment("t-welcome", "Can someone check the numbers?");
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        View list = main.findViewById(R.id.list);

        // On a comment row, vote_button opens the comment's action sheet.
        Ui.tap(row(list, "Can someone check the numbers?").findViewById(R.id.vote_button));
        View sheet = dialog();
        // An open or absent follow-up offers "Follow up", not "Follow up done".
        assertFalse(Ui.shownTexts(sheet).contains("Follow up done"));
        Ui.tap(sheet, "Follow up");
        assertNull(followUp("t-welcome", question, "u-ada").getCompletedAt());

        // The sheet is opened again, and now offers completion for the same comment.
        Ui.tap(row(list, "Can someone check the numbers?").findViewById(R.id.vote_button));
        Ui.tap(dialog(), "Follow up done");
        assertTrue(snackbar(main).toString(), snackbar(main).contains("Follow up done"));
        assertNotNull(followUp("t-welcome", question, "u-ada").getCompletedAt());

        // Draws frames so the snackbar is laid out before its position is checked.
        Ui.drawFrames(main);
        // The undo button must not be covered by the email button, or the tap below would not
        // reach it.
        Ui.assertNotUnder(main.findViewById(R.id.toastUndoButton), main.findViewById(R.id.emailFab));
        Ui.tap(main.findViewById(R.id.toastUndoButton));
        // Undo reopens the follow-up on the server, clearing completedAt.
        assertNull(followUp("t-welcome", question, "u-ada").getCompletedAt());
    }
}
