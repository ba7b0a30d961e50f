/*
 * Covers a post that the server refuses. The server is made to fail every publish, so the composer
 * closes but the thread is not posted. The Drafts tab then shows it marked as not uploaded. With
 * failures off again, a tap on that row posts it, and the row then leaves the list.
 */
package app.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Ui;

/** A thread the server failed to take stays in the Drafts tab as not sent, and a tap sends it again. */
public class PostingQueueTest extends AppTestBase {

    @Test
    public void aThreadThatFailedToPostIsShownInTheDraftsTabAndATapSendsItAgain() throws Exception {
        Composing.signInAda();
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        ModalActivity composer = Composing.writeToGeneral(main, "Offsite", "Where shall we go?");
        // The composer has saved a draft by now, so posting publishes it.
        server.failNext("api/publishDraft", Integer.MAX_VALUE);
        Ui.tap(composer.findViewById(R.id.submitButton));
        assertTrue(composer.isFinishing());
        assertNull(Composing.generalThread("Offsite"));

        // The composer has finished, so the main screen comes back to the front.
        main.start().resume();
        settle();
        MainTabActivity shown = main.get();
        List<String> texts = Ui.shownTexts(Composing.content(shown));
        assertTrue(texts.toString(), texts.contains("Offsite"));
        // The row carries the not-uploaded label; `contains` allows for more text around it.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(shown.getString(R.string.not_uploaded_label))));

        server.failNext("api/publishDraft", 0);
        Ui.tap(Composing.content(shown), "Offsite");
        // The thread is on the server right after the tap.
        assertNotNull(Composing.generalThread("Offsite"));
        Composing.waitUntil("the sent thread leaves the Drafts tab", () -> !Ui.shownTexts(Composing.content(shown)).contains("Offsite"));
    }
}
