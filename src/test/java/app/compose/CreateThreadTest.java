/*
 * Robolectric tests that walk a signed-in user from the Drafts tab into the thread composer and
 * post a thread. Robolectric does not launch started activities by itself, so each screen is built
 * by hand from the intent that `Screens.started()` returns. The picker's result is handed back to
 * the composer through the composer's shadow. The first two tests check their outcome against the
 * General feed read straight from the API, and the third splits a paragraph with Enter before
 * posting.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.features.threaddetails.OpenThreadTest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import testing.Screens;
import testing.AppTestBase;
import testing.Ui;

/** A signed-in user writes a thread in the composer, chooses its group and posts it. */
public class CreateThreadTest extends AppTestBase {

    /**
     * Searches the view tree depth first and returns the first `TextView` whose text equals the
     * given string, checking a view before its children and children in order, or null if none
     * matches. `contentEquals` compares against the `CharSequence`, so styled text still matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads up to 20 threads of the General feed synchronously through the `ThreadsAPI` from Koin.
     * The cutoff lies far in the future, so every thread posted during the test falls before it.
     */
    private static List<ExpandedThread> generalThreads() throws Exception {
        return koin(ThreadsAPI.class).getFeed(20, "g-general", null, null, false, false, false, Collections.emptyList(), "2100-01-01T00:00:00.000Z").execute().body().getThreads();
    }

    /**
     * Returns a composer with its title and body filled but no audience chosen, which the two
     * tests below rely on. A `settle()` after each step lets queued work run before the next
     * click.
     */
    private static ModalActivity openComposer() throws Exception {
        OpenThreadTest.signIn();
        ActivityController<MainTabActivity> mainController = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainTabActivity main = mainController.get();
        settle();
        main.findViewById(R.id.navigation_drafts).performClick();
        settle();
        main.findViewById(R.id.compose_thread_button).performClick();
        // The composer covers the main screen, which Android then stops.
        mainController.pause().stop();
        // Builds the composer from the intent the compose button started.
        ModalActivity composer = Robolectric.buildActivity(ModalActivity.class, Screens.started()).setup().get();
        settle();
        ((EditText) composer.findViewById(R.id.titleInput)).setText("Lunch on Friday");
        ((EditText) composer.findViewById(R.id.edit_text_view)).setText("Who is in?");
        return composer;
    }

    @Test
    public void aThreadWrittenInTheComposerIsPostedToTheChosenGroup() throws Exception {
        ModalActivity composer = openComposer();
        // Tapping the audience label starts the picker, which is built by hand like the composer.
        composer.findViewById(R.id.audience_label).performClick();
        Intent pickerIntent = Screens.started();
        ModalActivity picker = Robolectric.buildActivity(ModalActivity.class, pickerIntent).setup().get();
        settle();
        ((EditText) picker.findViewById(R.id.audience_picker_search_bar_textView)).setText("Gen");
        settle();
        View row = findText(picker.findViewById(android.R.id.content), "General");
        // Climbs from the matched label to the list's direct child, so the click lands on the row
        // itself rather than on the text inside it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
        // Save in the picker sets its result and finishes it.
        findText(picker.findViewById(android.R.id.content), composer.getString(R.string.action_save)).performClick();
        ShadowActivity shadowPicker = shadowOf(picker);
        // Hands the picker's result code and intent to the composer, keyed to the intent that
        // started the picker, as Android would on return.
        shadowOf(composer).receiveResult(pickerIntent, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        settle();

        assertTrue(composer.findViewById(R.id.submitButton).isEnabled());
        composer.findViewById(R.id.submitButton).performClick();
        settle();

        assertTrue(composer.isFinishing());
        List<ExpandedThread> threads = generalThreads();
        // Two threads mean General held one before this post. The new one is first, at index 0.
        assertEquals(2, threads.size());
        assertEquals("Lunch on Friday", threads.get(0).getTitle());
    }

    @Test
    public void withoutAChosenAudienceTheThreadCannotBePosted() throws Exception {
        ModalActivity composer = openComposer();

        // Title and body are filled, yet with no audience the submit button stays disabled.
        assertFalse(composer.findViewById(R.id.submitButton).isEnabled());
    }

    @Test
    public void enterTypedInsideAParagraphEndsItAtTheCursor() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.writeToGeneral(Composing.mainOnDraftsTab(), "Two parts", "first part second part");
        EditText body = composer.findViewById(R.id.edit_text_view);
        // Puts the cursor just before the space of " second". In "first part second part" that is
        // index 10, so Enter splits the text into "first part" and " second part", and the second
        // part keeps its leading space.
        body.setSelection(body.getText().toString().indexOf(" second"));
        // A down event and an up event are sent, as a real key press sends them.
        body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Ui.tap(composer.findViewById(R.id.submitButton));

        // Posting finishes later, so the test polls the General feed until the thread appears.
        Composing.waitUntil("the thread is posted", () -> Composing.generalThread("Two parts") != null);
        assertEquals(Arrays.asList("first part", " second part"), Composing.blocks(Composing.generalThread("Two parts")));
    }
}
