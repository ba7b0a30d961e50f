/*
 * Tests that the composer posts an edit of an existing thread instead of a new one, reached from a
 * draft of edits on the Drafts tab, from the thread screen's controller, or from the drawer's Edit
 * thread. After the composer finishes, each test reads the thread back by ID to see what the
 * server now holds. The third test also watches the drafts the server keeps for that thread:
 * autosave while typing makes exactly one, and publishing leaves none.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ContentDraft;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.features.threaddetails.OpenThreadTest;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import com.zentelor.android.features.threaddetails.ThreadTestBase;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Ui;

/**
 * The thread composer posts an edit of a thread: opened for the thread by the thread screen (as
 * its drawer's Edit does), or from a draft of edits reopened in the Drafts tab.
 */
public class EditThreadTest extends AppTestBase {

    /**
     * Fetches the thread by ID from the server on each call, so asserts see the state after
     * posting.
     */
    private static ExpandedThread welcome() throws Exception {
        return Composing.api().getThreadsByID(Collections.singletonList("t-welcome"), Collections.emptyList()).execute().body().get("t-welcome");
    }

    @Test
    public void aDraftOfEditsIsPostedAsTheThreadsNewVersion() throws Exception {
        Composing.signInAda();
        // The thread id as third argument makes this a draft of edits to that thread.
        Composing.serverDraft("Welcome to General!", "Say hello here, and tell us your team.", "t-welcome");
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        Ui.tap(Composing.content(main.get()), "Welcome to General!");
        // The composer covers the main screen, which Android then stops.
        main.pause().stop();
        ModalActivity composer = Composing.startedModal();
        // The submit button reads Edit, so the composer knows it is editing a thread.
        assertEquals(composer.getString(R.string.edit), ((android.widget.TextView) composer.findViewById(R.id.submitButton)).getText().toString());
        assertEquals("Welcome to General!", ((EditText) composer.findViewById(R.id.titleInput)).getText().toString());

        ((EditText) composer.findViewById(R.id.titleInput)).setText("Welcome to General, everyone");
        Ui.tap(composer.findViewById(R.id.submitButton));

        assertTrue(composer.isFinishing());
        assertEquals("Welcome to General, everyone", welcome().getTitle());
        // The body was left as the draft had it, so its text reaches the thread.
        assertTrue(welcome().getPlainText(), welcome().getPlainText().contains("tell us your team"));
        // Publishing removes the draft, so none is found under its old title.
        assertNull(Composing.draft("Welcome to General!"));
    }

    @Test
    public void theThreadScreenOpensTheComposerOnTheThreadAndItsEditIsPosted() throws Exception {
        Composing.signInAda();
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        // What the drawer's Edit calls on the thread screen.
        ((ThreadDetailsController) Ui.top(main, R.id.tab1_container)).onEditThread();
        ModalActivity composer = Composing.startedModal();
        // The title comes from the thread on the server, which has no "!", unlike the draft title
        // in the test above.
        assertEquals("Welcome to General", ((EditText) composer.findViewById(R.id.titleInput)).getText().toString());
        EditText body = composer.findViewById(R.id.edit_text_view);
        assertTrue(body.getText().toString(), body.getText().toString().contains("Say hello here."));

        body.append(" Introduce yourself.");
        Ui.tap(composer.findViewById(R.id.submitButton));

        assertTrue(composer.isFinishing());
        assertTrue(welcome().getPlainText(), welcome().getPlainText().contains("Introduce yourself."));
        // Only the body was changed, so the title stays.
        assertEquals("Welcome to General", welcome().getTitle());
    }

    @Test
    public void anEditSavedAndTypedOnBeforeLeavingIsOneDraftAndNoneStaysAfterItIsPublished() throws Exception {
        Composing.signInAda();
        // A fresh thread, so no drafts of it exist yet. The random UUID is passed along with the
        // new thread.
        String threadId = Composing.api().addThread("Offsite plan", paragraph("Meet at the lake."), ContentType.GROUP, "g-general", "org1", false,
                UUID.randomUUID().toString(), Collections.emptyList(), Collections.emptyList(), ContentType.THREAD).execute().body().getUid();
        MainTabActivity thread = OpenThreadTest.openThread(threadId);
        // More in the thread's toolbar opens its drawer; its Edit thread opens the composer.
        ThreadTestBase.openDrawer(thread);
        ThreadTestBase.tapInDrawer(thread, "Edit thread");
        ModalActivity composer = Composing.startedModal();
        EditText body = composer.findViewById(R.id.edit_text_view);
        assertTrue(body.getText().toString(), body.getText().toString().contains("Meet at the lake."));

        body.append(" Bring boots.");
        // Lets five seconds pass so the composer saves a draft of the edit.
        Composing.pass(Duration.ofSeconds(5));
        assertEquals(1, draftsOf(threadId).size());
        // More typing after the save, then the media button: the composer finishes, and the later
        // text is kept in the same draft, not a second one.
        body.append(" And a coat.");
        Ui.tap(composer.findViewById(R.id.mediaButton));
        assertTrue(composer.isFinishing());

        List<ContentDraft> drafts = draftsOf(threadId);
        assertEquals(1, drafts.size());
        assertTrue(drafts.get(0).getPlainText(), drafts.get(0).getPlainText().contains("Bring boots. And a coat."));

        // Back on the thread screen, the Drafts tab lists the draft; it opens in the composer.
        Ui.tap(thread.findViewById(R.id.navigation_drafts));
        Ui.tap(Composing.content(thread), "Offsite plan");
        ModalActivity draft = Composing.startedModal();
        // Submitting the reopened draft posts it as the thread's new text.
        Ui.tap(draft.findViewById(R.id.submitButton));

        assertTrue(draft.isFinishing());
        ExpandedThread published = Composing.api().getThreadsByID(Collections.singletonList(threadId), Collections.emptyList()).execute().body().get(threadId);
        assertTrue(published.getPlainText(), published.getPlainText().contains("Bring boots. And a coat."));
        // Once published, no draft of the thread is left.
        assertEquals(Collections.emptyList(), draftsOf(threadId));
    }

    /** The drafts the server holds of edits to this thread. */
    private static List<ContentDraft> draftsOf(String threadId) {
        // `threadId.equals` comes first, so drafts with no content id are skipped instead of
        // throwing.
        return Composing.drafts().stream().filter(d -> threadId.equals(d.getContentId())).collect(Collectors.toList());
    }
}
