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
 * E9: a person mentioned with @ in the composer is mentioned in the posted thread. Suggestions
 * show only in a visible window, which Robolectric's native graphics give.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MentionTest extends AppTestBase {

    @Test
    public void aPersonPickedAfterAnAtSignIsMentionedInThePostedThread() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.openComposer(Composing.mainOnDraftsTab());
        Composing.chooseAudience(composer, "Gen", "General");
        Composing.write(composer, "Review", "");
        ContentEditTextView body = composer.findViewById(R.id.edit_text_view);
        body.requestFocus();
        body.append("Please look, @Bo");
        settle();

        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(suggestions.isShowing());
        ListView list = suggestions.getListView();
        View bob = Ui.findShown(list, "Bob Babbage");
        assertNotNull(Ui.shownTexts(list).toString(), bob);
        while (bob.getParent() != list) {
            bob = (View) bob.getParent();
        }
        int position = list.getPositionForView(bob);
        list.performItemClick(bob, position, list.getItemIdAtPosition(position));
        settle();
        // The mention widget reads the name's first word; the mentioned person joins the audience.
        List<String> shown = Ui.shownTexts(Composing.content(composer));
        assertTrue(shown.toString(), shown.contains("Bob") && shown.contains("Bob Babbage"));
        Ui.tap(composer.findViewById(R.id.submitButton));

        ExpandedThread posted = Composing.generalThread("Review");
        assertNotNull(posted);
        assertTrue(posted.getRawDocument(), posted.getRawDocument().contains("u-bob"));
    }
}
