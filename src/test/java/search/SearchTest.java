/*
 * Tests the search screen opened from a tab's toolbar. A typed query shows either results or a
 * sentence saying nothing matched. Tapping a result finishes the modal search activity, and the
 * chosen result opens in the calling tab. Chosen results are stored on the server as recent
 * searches. openSearch taps the toolbar input, captures the intent that tap started and launches
 * it as a ModalActivity; Screens.returnResult later needs that saved intent to hand the result
 * back to the main activity.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import app.api.ThreadsAPI;
import app.store.ModelStore;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.RecentSearch;
import com.zentelor.android.data.models.SearchResultType;
import com.zentelor.android.features.groups.GroupController;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/**
 * The tab toolbar's search finds threads through api/search and groups in the caches,
 * says so in a sentence when nothing is found, opens the chosen result in the tab, and keeps it as a recent search until a long press removes it.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest extends AppTestBase {

    /**
     * Set by each openSearch call and read by Screens.returnResult, so a second openSearch
     * overwrites the intent of the first.
     */
    private Intent searchIntent;

    private ModalActivity openSearch(MainTabActivity main, int container) {
        // The toolbar input is looked up in the view of whichever controller is on top of the
        // given tab's container.
        Ui.tap(Ui.top(main, container).getView().findViewById(R.id.search_toolbar_input));
        searchIntent = Screens.started();
        return Screens.modal(searchIntent);
    }

    private static List<String> shown(ModalActivity search) {
        // Collects the texts of the search activity's whole content view.
        return Ui.shownTexts(search.findViewById(android.R.id.content));
    }

    private static List<RecentSearch> recentSearches() throws Exception {
        return koin(ThreadsAPI.class).getRecentSearches().execute().body();
    }

    @Test
    public void aThreadFoundByTheSearchEndpointOpensInTheTab() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_groups);
        ModalActivity search = openSearch(main, R.id.tab2_container);
        ((EditText) search.findViewById(R.id.search_input)).setText("xylophone");
        // settle() runs after each edit so the query's results are on screen before the texts are
        // read.
        settle();
        // A query with no match shows a sentence quoting the query rather than an empty list.
        assertTrue(shown(search).toString(), shown(search).contains("We couldn't find anything for \"xylophone\""));
        ((EditText) search.findViewById(R.id.search_input)).setText("hello");
        settle();
        Ui.tap(search.findViewById(android.R.id.content), "Welcome to General");
        // Choosing a result finishes the search activity, and the tab only changes once that
        // result is delivered back.
        assertTrue(search.isFinishing());
        Screens.returnResult(search, searchIntent, main);

        // The thread must open in the same tab container the search was started from.
        assertEquals(ThreadDetailsController.class, Ui.top(main, R.id.tab2_container).getClass());
        List<String> thread = Ui.shownTexts(Ui.top(main, R.id.tab2_container).getView());
        assertTrue(thread.toString(), thread.stream().anyMatch(t -> t.contains("Say hello here.")));
    }

    @Test
    public void aChosenResultIsARecentSearchUntilALongPressRemovesIt() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_groups);
        ModalActivity search = openSearch(main, R.id.tab2_container);
        // A user with no earlier recent searches sees no recent-searches heading.
        assertFalse(shown(search).toString(), shown(search).contains(search.getString(R.string.label_recent_searches)));
        ((EditText) search.findViewById(R.id.search_input)).setText("Gen");
        settle();
        Ui.tap(search.findViewById(android.R.id.content), "General");
        Screens.returnResult(search, searchIntent, main);
        assertEquals(GroupController.class, Ui.top(main, R.id.tab2_container).getClass());
        // The chosen group must be the server's first recent search.
        assertEquals("g-general", recentSearches().get(0).getSearchResultID());

        // Going back pops the group so the toolbar's controller is on top again for the second
        // openSearch.
        main.onBackPressed();
        settle();
        ModalActivity again = openSearch(main, R.id.tab2_container);
        List<String> recent = shown(again);
        // The item just before "General" must be the heading. If "General" is missing, indexOf
        // gives -1 and get(-2) throws, which fails the test.
        assertEquals(recent.toString(), search.getString(R.string.label_recent_searches), recent.get(recent.indexOf("General") - 1));
        View row = Ui.findShown(again.findViewById(android.R.id.content), "General");
        // findShown returns the text view, so the loop climbs to the nearest ancestor that takes
        // long presses, which is the row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long press opens a dialog, and its negative button removes the entry, as the next
        // assertions check.
        Ui.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        assertTrue(recentSearches().isEmpty());
        assertFalse(shown(again).toString(), shown(again).contains("General"));
    }

    @Test
    public void aRecentSearchWhoseUploadFailedIsSentWhenSearchNextOpens() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_groups);
        // What an earlier session left when addRecentSearch did not reach the server.
        new ModelStore<RecentSearch>("RecentSearchesStore", RecentSearch.class).put(new RecentSearch("local-1", "g-general", null,
                "2020-01-01T00:00:00.000Z", SearchResultType.GROUP, RecentSearch.UploadStatus.NOT_UPLOADED), "local-1");

        // Opening search alone, without typing, must be enough to send the pending entry.
        openSearch(main, R.id.tab2_container);

        assertTrue(recentSearches().stream().anyMatch(s -> "g-general".equals(s.getSearchResultID())));
    }
}
