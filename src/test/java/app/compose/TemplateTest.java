/*
 * Tests that a thread started from a template carries the template's text into the composer and
 * onto the server. The first test picks one of Ada's templates on the Drafts tab's templates view,
 * adds text and an audience, and posts. The second creates a new group, opens a default template's
 * preview dialog from its empty feed, and checks that using it logs an event, presets the group as
 * audience and posts there.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.GroupPrivacy;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Ui;

/**
 * A thread started from a template begins with the template's text and is posted: one of
 * Ada's templates on the Drafts tab, or a default template previewed from an empty group's feed.
 */
public class TemplateTest extends AppTestBase {

    @Test
    public void aThreadStartedFromATemplateIsPosted() throws Exception {
        Composing.signInAda();
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        // Switches the Drafts tab to its templates view, then opens a template.
        Ui.tap(Composing.content(main.get()), main.get().getString(R.string.compose_home_templates_tab));
        Ui.tap(Composing.content(main.get()), "Weekly update");
        main.pause().stop();
        ModalActivity composer = Composing.startedModal();
        EditText body = composer.findViewById(R.id.edit_text_view);
        assertTrue(body.getText().toString(), body.getText().toString().contains("What happened this week?"));

        ((EditText) composer.findViewById(R.id.titleInput)).setText("Week 12");
        // New text goes after the template's text on its own line.
        body.append("\nShipped the engine.");
        Composing.chooseAudience(composer, "Gen", "General");
        Ui.tap(composer.findViewById(R.id.submitButton));

        ExpandedThread posted = Composing.generalThread("Week 12");
        assertNotNull(posted);
        assertTrue(posted.getPlainText(), posted.getPlainText().contains("What happened this week?") && posted.getPlainText().contains("Shipped the engine."));
    }

    @Test
    public void aDefaultTemplatePreviewedInAnEmptyGroupStartsAThreadThere() throws Exception {
        Composing.signInAda();
        // A newly created group has no threads, so its feed shows the default templates.
        String design = Composing.answer(koin(ThreadsAPI.class).createGroup("org1", "Design", GroupPrivacy.PUBLIC, "Looks", false, Collections.emptyList())).getGroupID();
        MainTabActivity main = Composing.mainOnDraftsTab().get();
        Ui.tap(main.findViewById(R.id.navigation_groups));
        Ui.tap(Composing.content(main), "Design");
        // Tapping a default template opens a preview dialog.
        Ui.tap(Composing.content(main), "Make a decision");
        View preview = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Ui.shownTexts(preview).toString(), Ui.shownTexts(preview).contains("Which launch date?"));
        Ui.tap(preview, main.getString(R.string.use_template));
        // Using the template writes an event line to the Crashlytics log.
        assertTrue(koin(FirebaseCrashlytics.class).getLogs().stream().anyMatch(line -> line.contains("use_template_button_click")));

        ModalActivity composer = Composing.startedModal();
        // The composer already has the group as its audience, so no audience is chosen before
        // posting.
        assertTrue(Ui.shownTexts(Composing.content(composer)).contains("Design"));
        ((EditText) composer.findViewById(R.id.titleInput)).setText("Launch date");
        Ui.tap(composer.findViewById(R.id.submitButton));

        // Index 0 is the one thread posted to the new group.
        ExpandedThread posted = Composing.answer(koin(ThreadsAPI.class).getFeed(20, design, null, null, false, false, false, Collections.emptyList(), "2100-01-01T00:00:00.000Z")).getThreads().get(0);
        assertEquals("Launch date", posted.getTitle());
        // The template's text stays in the posted body.
        assertTrue(posted.getPlainText(), posted.getPlainText().contains("Option A or B?"));
    }
}
