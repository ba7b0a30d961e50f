package app.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import java.util.List;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.ui.widget.content.ContentEditTextView;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;
import testing.AppTestBase;
import testing.Ui;

/**
 * A person mentioned with @ in the composer is mentioned in the posted thread, and a group
 * linked with / (LINK_AUTOCOMPLETE, which the backend turns on) is linked in it. Suggestions show
 * only in a visible window, which Robolectric's native graphics give.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MentionTest extends AppTestBase {

    /** The suggestions shown under the editor. */
    private static ListView suggestions() {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getListView();
    }

    /** Taps the suggestion row that reads this text. */
    private static void pickSuggestion(String text) {
        ListView list = suggestions();
        View row = Ui.findShown(list, text);
        assertNotNull(Ui.shownTexts(list).toString(), row);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    @Test
    public void aPersonPickedAfterAnAtSignIsMentionedInThePostedThread() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.writeToGeneral(Composing.mainOnDraftsTab(), "Review", "");
        ContentEditTextView body = composer.findViewById(R.id.edit_text_view);
        body.requestFocus();
        body.append("Please look, @Bo");
        settle();

        pickSuggestion("Bob Babbage");
        // The mention widget reads the name's first word; the mentioned person joins the audience.
        List<String> shown = Ui.shownTexts(Composing.content(composer));
        assertTrue(shown.toString(), shown.contains("Bob") && shown.contains("Bob Babbage"));
        Ui.tap(composer.findViewById(R.id.submitButton));

        ExpandedThread posted = Composing.generalThread("Review");
        assertNotNull(posted);
        assertTrue(posted.getRawDocument(), posted.getRawDocument().contains("u-bob"));
    }

    @Test
    public void aGroupPickedAfterASlashIsLinkedInThePostedThread() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.writeToGeneral(Composing.mainOnDraftsTab(), "Where", "");
        ContentEditTextView body = composer.findViewById(R.id.edit_text_view);
        body.requestFocus();
        body.append("Ask in /");
        settle();
        Ui.tap(suggestions(), composer.getString(R.string.link_group_option));
        body.append("Gen");
        settle();
        pickSuggestion("General");
        Ui.tap(composer.findViewById(R.id.submitButton));

        ExpandedThread posted = Composing.generalThread("Where");
        assertNotNull(posted);
        assertTrue(posted.getRawDocument(), posted.getRawDocument().contains("g-general"));
    }
}
