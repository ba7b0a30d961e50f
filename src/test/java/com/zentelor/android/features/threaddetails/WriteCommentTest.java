/*
 * Tests writing comments on t-welcome as Ada. The composer opens as a ModalActivity from the
 * thread's comment button, and a posted comment is checked on the server and in the open thread,
 * including after switching tabs. A composer left with text keeps a server-side draft that comes
 * back when the composer reopens, and is deleted once the text is cleared. Server state is read
 * back through the app's API client as the user signed in last.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Comment;
import com.zentelor.android.data.models.ExpandedThread;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;
import testing.Ui;

/** From the open thread the user writes a comment in the comment composer and sends it. */
public class WriteCommentTest extends AppTestBase {

    /**
     * Fetches t-welcome afresh, so the comment and draft lists reflect the server's current state.
     */
    private static ExpandedThread welcome() throws Exception {
        return koin(ThreadsAPI.class).getThreadsByID(Collections.singletonList("t-welcome"), Collections.emptyList()).execute().body().get("t-welcome");
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue of started activities, so
     * each started intent is read only once. The composer is then built from that intent and run
     * through setup().
     */
    private static ModalActivity openComposer(MainTabActivity main) {
        Ui.tap(main.findViewById(R.id.commentButton));
        Intent composer = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, composer).setup().get();
        settle();
        return modal;
    }

    @Test
    public void aCommentSentFromTheThreadReachesTheServer() throws Exception {
        OpenThreadTest.signIn();
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        ModalActivity modal = openComposer(main);
        ((EditText) modal.findViewById(R.id.edit_text_view)).setText("Hello from Ada");
        // Post is enabled once the text field has content.
        assertTrue(Ui.findShown(modal.findViewById(android.R.id.content), "Post").isEnabled());
        Ui.tap(modal.findViewById(android.R.id.content), "Post");

        // Posting finishes the composer.
        assertTrue(modal.isFinishing());
        List<Comment> comments = welcome().getComments();
        // Comments are matched through their string form, which must contain the posted text.
        assertTrue(comments.toString(), comments.stream().anyMatch(c -> c.toString().contains("Hello from Ada")));
        // The thread behind the composer shows the new comment without any result being handed
        // back.
        List<String> shown = OpenThreadTest.shownTexts(main.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("Hello from Ada")));
    }

    @Test
    public void aCommentSentAfterSwitchingTabsAndBackShowsInTheThread() throws Exception {
        OpenThreadTest.signIn();
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        // Switches to the groups tab and back to the inbox, so the comment is posted to a thread
        // screen that has been left and shown again.
        Ui.tap(main.findViewById(R.id.navigation_groups));
        settle();
        Ui.tap(main.findViewById(R.id.navigation_inbox));
        settle();
        ModalActivity modal = openComposer(main);
        ((EditText) modal.findViewById(R.id.edit_text_view)).setText("After a tab switch");
        Ui.tap(modal.findViewById(android.R.id.content), "Post");

        List<String> shown = OpenThreadTest.shownTexts(main.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("After a tab switch")));
    }

    @Test
    public void leavingTheComposerKeepsADraftThatComesBackAndClearingItDeletesIt() throws Exception {
        OpenThreadTest.signIn();
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        ModalActivity first = openComposer(main);
        ((EditText) first.findViewById(R.id.edit_text_view)).setText("Second thoughts");
        // Leaving by back posts nothing; the text is kept on the server as a draft whose parent is
        // t-welcome.
        first.onBackPressed();
        settle();
        assertTrue(first.isFinishing());
        assertTrue(welcome().getComments().stream().noneMatch(c -> c.toString().contains("Second thoughts")));
        assertTrue(welcome().getDrafts().stream().anyMatch(d -> "t-welcome".equals(d.getParentId()) && d.toString().contains("Second thoughts")));

        Ui.tap(main.findViewById(R.id.commentButton));
        // Opens the composer by hand instead of through openComposer, so the intent is kept for
        // handing the result back below.
        Intent reopen = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ModalActivity second = Robolectric.buildActivity(ModalActivity.class, reopen).setup().get();
        settle();
        EditText text = second.findViewById(R.id.edit_text_view);
        // The reopened composer is filled with the kept draft.
        assertTrue(text.getText().toString(), text.getText().toString().contains("Second thoughts"));
        text.setText("");
        second.onBackPressed();
        settle();
        // Main receives the cleared composer's result, and only after this step is the draft
        // checked as gone.
        shadowOf(main).receiveResult(reopen, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        settle();

        assertTrue(welcome().getDrafts().stream().noneMatch(d -> d.toString().contains("Second thoughts")));
    }
}
