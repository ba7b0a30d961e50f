/*
 * Drives the audience picker by hand, rather than through Composing.chooseAudience, so the test
 * can open the group's member list. It also picks a group, a person and an external email address
 * in a single session. The composer must then show all three, and the thread posted to the server
 * must list Bob among its audience and Carol's address among its external audience.
 */
package app.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Ui;

/** The audience picker finds a group (whose members it shows), a person and an email address, and the thread goes to all of them. */
public class AudiencePickerTest extends AppTestBase {

    @Test
    public void aThreadGoesToTheGroupPersonAndEmailPicked() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.openComposer(Composing.mainOnDraftsTab());
        Ui.tap(composer.findViewById(R.id.audience_label));
        ModalActivity picker = Composing.startedModal();
        EditText search = picker.findViewById(R.id.audience_picker_search_bar_textView);

        // "Gen" finds the General group, whose row reads "2 members".
        search.setText("Gen");
        settle();
        Ui.tap(Ui.findShown(Composing.content(picker), "2 members"));
        // Tapping the member count opens a dialog, taken here as the latest one shown.
        Dialog members = ShadowDialog.getLatestDialog();
        List<String> shown = Ui.shownTexts(members.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Ada Lovelace") && shown.contains("Bob Babbage"));
        // The dialog is closed with back before the group row is picked.
        members.onBackPressed();
        settle();
        Composing.tapRow(picker, "General");

        // append adds to whatever the search field holds after the group was picked.
        search.append("Bob");
        settle();
        Composing.tapRow(picker, "Bob Babbage");
        search.append("carol@example.org");
        settle();
        Composing.tapRow(picker, "carol@example.org");
        Ui.tap(Composing.content(picker), composer.getString(R.string.action_save));
        // Unlike chooseAudience, the picker's and composer's lifecycles are not advanced here;
        // only the result is handed back.
        Composing.returnResult(picker, composer);
        shown = Ui.shownTexts(Composing.content(composer));
        assertTrue(shown.toString(), shown.contains("General") && shown.contains("Bob Babbage") && shown.contains("carol@example.org"));

        Composing.write(composer, "Kick-off", "Meet on Monday");
        Ui.tap(composer.findViewById(R.id.submitButton));

        // The thread is read from the server straight after the tap, with no polling.
        ExpandedThread posted = Composing.generalThread("Kick-off");
        assertNotNull(posted);
        assertTrue(posted.allAudienceIds().toString(), posted.allAudienceIds().contains("u-bob"));
        assertTrue(String.valueOf(posted.getExternalAudienceIds()), posted.getExternalAudienceIds().contains("carol@example.org"));
    }
}
