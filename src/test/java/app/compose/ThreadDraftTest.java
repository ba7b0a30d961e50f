/*
 * Drives the thread composer through Robolectric with the shared Composing and Ui helpers. It
 * checks that a draft is saved while typing and again on back press, that the drafts tab reopens
 * it, and that submitting it posts the thread and removes the draft. The main activity controller
 * is paused and stopped while a modal runs and restarted afterwards. A second case checks that an
 * empty title keeps the submit button disabled.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testing.AppTestBase;
import testing.Ui;

/** What is written in the thread composer is saved as a draft as it goes and on leaving; publishing the draft posts the thread. */
public class ThreadDraftTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aThreadLeftInTheComposerIsKeptAsADraftAndPostedFromTheDraftsTab() throws Exception {
        Composing.signInAda();
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        ModalActivity composer = Composing.writeToGeneral(main, "Trip report", "We went north");
        // Five seconds of clock time pass before polling, so a save that depends on elapsed time
        // can run.
        Composing.pass(Duration.ofSeconds(5));
        Composing.waitUntil("the composer saves a draft as it goes", () -> Composing.draft("Trip report") != null);
        assertEquals("g-general", Composing.draft("Trip report").getAudienceSpaceId());

        Composing.write(composer, "Trip report", "We went north and east");
        composer.onBackPressed();
        settle();
        assertTrue(composer.isFinishing());
        Composing.waitUntil("leaving saves the last words into the same draft", () -> Composing.draft("Trip report").getPlainText().contains("east"));
        // Counting drafts by title shows that the back-press save updated the earlier draft and
        // did not add a second one.
        assertEquals(1, Composing.drafts().stream().filter(d -> "Trip report".equals(d.getTitle())).count());

        main.start().resume();
        settle();
        Ui.tap(Composing.content(main.get()), "Trip report");
        // The main activity is paused and stopped so that the reopened composer is the foreground
        // activity.
        main.pause().stop();
        ModalActivity reopened = Composing.startedModal();
        Ui.tap(reopened.findViewById(R.id.submitButton));

        assertTrue(reopened.isFinishing());
        assertNotNull(Composing.generalThread("Trip report"));
        // Publishing consumes the draft, so looking it up by title now returns null.
        assertNull(Composing.draft("Trip report"));
        main.start().resume();
        // Frames are drawn before the overlap check so that views have laid-out positions; the
        // view action must not lie under the email FAB, where a tap would reach the button
        // instead.
        Ui.drawFrames(main.get());
        View viewAction = Ui.findShown(Composing.content(main.get()), main.get().getString(R.string.view));
        Ui.assertNotUnder(viewAction, main.get().findViewById(R.id.emailFab));
        Ui.tap(viewAction);
        assertTrue(Ui.shownTexts(Composing.content(main.get())).contains("We went north and east"));
        main.get().onBackPressed();
        // Back from the posted thread returns to the drafts list, which must drop the title once
        // the draft is gone; the list is polled because it does not refresh at once.
        Composing.waitUntil("the posted draft leaves the list", () -> !Ui.shownTexts(Composing.content(main.get())).contains("Trip report"));
    }

    @Test
    public void withoutATitleTheThreadCannotBePosted() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.writeToGeneral(Composing.mainOnDraftsTab(), "", "Body with no title");

        // Only the title is empty here, so a body alone does not enable submit.
        assertFalse(composer.findViewById(R.id.submitButton).isEnabled());
    }
}
