package app.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Ui;

/** E5: a thread started from one of the templates on the Drafts tab begins with the template's text and is posted. */
public class TemplateTest extends AppTestBase {

    @Test
    public void aThreadStartedFromATemplateIsPosted() throws Exception {
        Composing.signInAda();
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        Ui.tap(Composing.content(main.get()), main.get().getString(R.string.compose_home_templates_tab));
        Ui.tap(Composing.content(main.get()), "Weekly update");
        main.pause().stop();
        ModalActivity composer = Composing.startedModal();
        EditText body = composer.findViewById(R.id.edit_text_view);
        assertTrue(body.getText().toString(), body.getText().toString().contains("What happened this week?"));

        ((EditText) composer.findViewById(R.id.titleInput)).setText("Week 12");
        body.append("\nShipped the engine.");
        Composing.chooseAudience(composer, "Gen", "General");
        Ui.tap(composer.findViewById(R.id.submitButton));

        ExpandedThread posted = Composing.generalThread("Week 12");
        assertNotNull(posted);
        assertTrue(posted.getPlainText(), posted.getPlainText().contains("What happened this week?") && posted.getPlainText().contains("Shipped the engine."));
    }
}
