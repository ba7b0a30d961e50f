/*
 * Tests requests made with postThread, which addresses a thread to users in org1. Each test drives
 * the Inbox or the thread details screen, then fetches the request item from the backend with
 * request(), keyed by thread and receiver. Rows are found below a header, so the same text is
 * looked for under "Notifications", "Follow up" or "All threads" depending on the request's state.
 * Composer screens are not opened by the tab itself: their start intents are read from the
 * application shadow and, where a test needs one, built into a ModalActivity.
 */
package inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.RequestItem;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testing.Ui;

/**
 * A thread posted to a user asks them to respond. The request shows in their inbox, where it
 * is accepted and later done; the thread's request panel accepts or declines it; the
 * thread's request view responds or has nothing to add; its author closes it; a comment
 * offers to complete it; the user adds a thread to their own inbox and removes it; and
 * closed or completed requests show their summary.
 */
public class RequestsTest extends InboxTestBase {

    /** The request on the thread itself addressed to this user, as the backend now holds it. */
    private static RequestItem request(String threadId, String receiverId) throws Exception {
        // Loads the one thread by id; the second list argument is passed empty.
        ExpandedThread thread = koin(ThreadsAPI.class).getThreadsByID(Collections.singletonList(threadId), Collections.emptyList())
                .execute().body().get(threadId);
        // Request items are grouped by content id, and the thread's own id selects those on the
        // thread itself rather than on its comments.
        List<RequestItem> items = thread.getRequestItemsByContentId() == null ? null : thread.getRequestItemsByContentId().get(threadId);
        // Returns null when there are no items or none for this receiver; a test relies on this to
        // show that a removed self-request is really gone.
        return items == null ? null : items.stream().filter(i -> receiverId.equals(i.getReceiverId())).findFirst().orElse(null);
    }

    /** The count the "Follow up" header shows (none shows for 0). */
    private static int followUpCount(List<String> rows) {
        List<String> followUp = section(rows, "Follow up", "All threads");
        // Only an all-digit first text counts: ["2", "Send me the Q3 numbers"] gives 2, while a
        // header with no count leaves a row text first, which gives 0.
        return !followUp.isEmpty() && followUp.get(0).matches("[0-9]+") ? Integer.parseInt(followUp.get(0)) : 0;
    }

    private static View content(MainTabActivity activity) {
        // The Inbox tab's container covers whatever screen sits on top of it, so shown texts
        // include the thread details.
        return activity.findViewById(R.id.tab1_container);
    }

    /** Goes back to the inbox and opens the thread again from the row below this header, as it now stands. */
    private static void reopen(MainTabActivity activity, String header, String text) {
        // Going back and tapping the row again means the assertions read the thread as it is shown
        // afresh.
        activity.onBackPressed();
        settle();
        tapRow(inboxList(activity), header, text);
    }

    /** Opens a thread from its request row in the inbox. */
    private static void openFromInbox(MainTabActivity activity, String title) {
        // Incoming request rows sit under the "Notifications" header.
        tapRow(inboxList(activity), "Notifications", title);
    }

    @Test
    public void requestsShowInTheInboxAndAnAcceptedOneMovesToFollowUp() throws Exception {
        String thread = postThread(BOB, "Q3 numbers", "Send me the Q3 numbers", ADA);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        List<String> rows = rowTexts(inboxList(activity));
        // The request row shows both the thread title and its text.
        assertTrue(rows.toString(), section(rows, "Notifications", "Follow up").containsAll(List.of("Q3 numbers", "Send me the Q3 numbers")));

        // The count is taken before accepting, since the seed may already hold accepted requests,
        // and the test then expects exactly one more.
        int accepted = followUpCount(rows);

        // The accept button is looked up inside the matching row, so the request accepted is the
        // one just posted.
        Ui.tap(rowShowing(inboxList(activity), "Notifications", "Send me the Q3 numbers").findViewById(R.id.accept_button));
        assertTrue(request(thread, ADA).isAccepted());
        rows = rowTexts(inboxList(activity));
        assertFalse(rows.toString(), section(rows, "Notifications", "Follow up").contains("Send me the Q3 numbers"));
        assertTrue(rows.toString(), section(rows, "Follow up", "All threads").contains("Send me the Q3 numbers"));
        assertEquals(rows.toString(), accepted + 1, followUpCount(rows));

        // On a "Follow up" row, this button completes the request rather than removing it.
        Ui.tap(rowShowing(inboxList(activity), "Follow up", "Send me the Q3 numbers").findViewById(R.id.ignore_button));
        assertTrue(request(thread, ADA).isCompleted());
        assertFalse(section(rowTexts(inboxList(activity)), "Follow up", "All threads").contains("Send me the Q3 numbers"));
    }

    @Test
    public void theThreadsRequestPanelAcceptsOrDeclinesTheRequest() throws Exception {
        String deck = postThread(BOB, "Review deck", "Slides attached", ADA);
        String dinner = postThread(BOB, "Team dinner", "Are you in?", ADA);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();

        openFromInbox(activity, "Slides attached");
        assertTrue(Ui.shownTexts(content(activity)).contains("Follow up on this thread"));
        Ui.tap(activity.findViewById(R.id.new_requests_list).findViewById(R.id.accept_button));
        assertTrue(request(deck, ADA).isAccepted());
        // Accepting swaps the panel from the new-requests section to the accepted section.
        assertFalse(activity.findViewById(R.id.new_requests_section).isShown());
        assertTrue(activity.findViewById(R.id.accepted_requests_section).isShown());
        activity.onBackPressed();
        settle();

        openFromInbox(activity, "Are you in?");
        Ui.tap(activity.findViewById(R.id.new_requests_list).findViewById(R.id.decline_button));
        assertTrue(request(dinner, ADA).isDeclined());
        activity.onBackPressed();
        settle();
        // A declined request leaves no row anywhere in the inbox.
        assertFalse(rowTexts(inboxList(activity)).contains("Are you in?"));
    }

    @Test
    public void theRequestViewRespondsOrHasNothingToAdd() throws Exception {
        String thread = postThread(BOB, "Feedback wanted", "Thoughts on the plan?", ADA);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        openFromInbox(activity, "Thoughts on the plan?");
        assertTrue(Ui.shownTexts(content(activity)).containsAll(List.of("Respond to thread", "0 of 1 responded")));

        Ui.tap(content(activity), "Respond");
        // getNextStartedActivity pops the intent that "Respond" started, and its modal-view extra
        // must name the comment composer.
        Intent composer = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("COMMENT_COMPOSER", String.valueOf(composer.getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW")));

        Ui.tap(content(activity), "Nothing to add");
        assertTrue(request(thread, ADA).isCompleted());
        // The thread is reopened from "All threads" because the completed request no longer sits
        // under "Notifications".
        reopen(activity, "All threads", "Feedback wanted");
        assertTrue(Ui.shownTexts(content(activity)).containsAll(List.of("Request complete", "1 of 1 responded")));
    }

    @Test
    public void theAuthorClosesTheirRequest() throws Exception {
        // ADA is the author here and BOB the receiver, so the request is looked up for BOB.
        String thread = postThread(ADA, "Holiday rota", "Pick your week", BOB);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        tapRow(inboxList(activity), "All threads", "Holiday rota");
        assertTrue(Ui.shownTexts(content(activity)).contains("You asked for a response"));

        Ui.tap(content(activity), "Close request");
        assertTrue(request(thread, BOB).isClosedByActor());
        reopen(activity, "All threads", "Holiday rota");
        assertTrue(Ui.shownTexts(content(activity)).contains("Request closed"));
    }

    @Test
    public void aCommentOnARequestedThreadOffersToCompleteTheRequest() throws Exception {
        String thread = postThread(BOB, "Status please", "Where are we?", ADA);
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        openFromInbox(activity, "Where are we?");

        Ui.tap(activity.findViewById(R.id.commentButton));
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The composer is built from the captured intent, so it runs with the extras the thread
        // screen gave it.
        ModalActivity composer = Robolectric.buildActivity(ModalActivity.class, started).setup().get();
        settle();
        ((EditText) composer.findViewById(R.id.edit_text_view)).setText("Nearly done");
        Ui.tap(composer.findViewById(android.R.id.content), "Post");

        // Posting a comment on a thread with an open request brings up a prompt, and its positive
        // button completes the request.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        Ui.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(request(thread, ADA).isCompleted());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aThreadIsAddedToMyInboxRemovedAndTheRemovalUndone() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        tapRow(inboxList(activity), "All threads", "Welcome to General");

        Ui.tap(activity.findViewById(R.id.self_request_button));
        assertTrue(Ui.shownTexts(activity.getWindow().getDecorView()).contains("Moved to inbox"));
        assertTrue(request("t-welcome", ADA).isAccepted());

        reopen(activity, "All threads", "Welcome to General");
        Ui.tap(activity.findViewById(R.id.self_request_button));
        assertTrue(Ui.shownTexts(activity.getWindow().getDecorView()).contains("Removed from inbox"));
        // Removing the thread from the inbox deletes the request item itself, so the lookup
        // returns null rather than a changed state.
        assertEquals(null, request("t-welcome", ADA));

        // Frames are drawn so views have real positions before the undo button is checked not to
        // lie under the floating button.
        Ui.drawFrames(activity);
        Ui.assertNotUnder(activity.findViewById(R.id.toastUndoButton), activity.findViewById(R.id.emailFab));
        Ui.tap(activity.findViewById(R.id.toastUndoButton));
        assertTrue(request("t-welcome", ADA).isAccepted());
        activity.onBackPressed();
        settle();
        // After the undo, the thread is back under "Follow up" as an accepted request.
        assertTrue(section(rowTexts(inboxList(activity)), "Follow up", "All threads").contains("Welcome to General"));
    }

    @Test
    public void theAuthorSeesTheRequestClosedOnceAnswered() throws Exception {
        String thread = postThread(ADA, "Desk move", "Which desk?", BOB);
        signIn("ada@acme.test", "analytical-engine");
        // BOB completes the request before the main screen opens, so the thread details show it
        // closed on first load.
        server.actAs(BOB, "api/completeMyRequestItems", "requestItemIDs[]", request(thread, BOB).getUid());
        MainTabActivity activity = open();
        tapRow(inboxList(activity), "All threads", "Desk move");
        assertTrue(Ui.shownTexts(content(activity)).containsAll(List.of("Request closed", "1 of 1 responded")));
    }
}
