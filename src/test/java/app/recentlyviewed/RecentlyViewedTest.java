/*
 * Signs in, opens a thread from the profile tab and checks that the server now lists it as
 * recently viewed. It then opens the recently viewed screen from the profile toolbar, bookmarks
 * the thread, undoes that and bookmarks it again. After each step it checks two things: what the
 * server stores, and how many pages on the screen show the thread's title. Every stored check
 * reads back through the app's ThreadsAPI, so it sees what was actually saved rather than only the
 * screen state.
 */
package app.recentlyviewed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import app.api.ThreadsAPI;
import app.resources.ResourceIds;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.RecentlyViewedObject;
import com.zentelor.android.data.models.RecentlyViewedPreference;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.annotation.Config;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/**
 * A thread opened from the profile is listed under the profile's clock button as recently
 * viewed; bookmarking it, and undoing that from the snackbar, is stored in the user's preferences.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecentlyViewedTest extends AppTestBase {

    /**
     * Calls getUserPreferences synchronously with execute() for the recentlyViewedStore preference
     * alone, and unwraps it down to the preference value holding both lists.
     */
    private static RecentlyViewedPreference stored() throws Exception {
        return koin(ThreadsAPI.class).getUserPreferences(Collections.singletonList("recentlyViewedStore")).execute().body()
                .getRecentlyViewedStore().getPreferenceValue();
    }

    private static List<String> uids(List<RecentlyViewedObject> objects) {
        return objects.stream().map(RecentlyViewedObject::getUid).collect(Collectors.toList());
    }

    /**
     * Taps the first child of the second-to-last toolbar item; with five items that is index 3. It
     * then asserts that RecentlyViewedTabsController is on top, so a moved button fails here
     * rather than in a later lookup.
     */
    private static View openRecentlyViewed(MainTabActivity main) {
        ViewGroup items = Ui.top(main, R.id.tab5_container).getView().findViewById(R.id.toolbar_items);
        Ui.tap(((ViewGroup) items.getChildAt(items.getChildCount() - 2)).getChildAt(0));
        assertEquals(RecentlyViewedTabsController.class, Ui.top(main, R.id.tab5_container).getClass());
        return Ui.top(main, R.id.tab5_container).getView();
    }

    /** How many pages (Recent, Bookmarked) list the thread. */
    private static long listed(View screen, String title) {
        // Counts exact matches only: 1 means the Recent page alone shows the thread, and 2 means
        // Bookmarked shows it too.
        return Ui.shownTexts(screen).stream().filter(title::equals).count();
    }

    @Test
    public void anOpenedThreadIsRecentlyViewedAndItsBookmarkIsStoredAndUndone() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_profile);
        Ui.tap(Screens.profileTab(main), "Welcome to General");
        // Opening the thread alone records it, and it is the only entry.
        assertEquals(List.of("t-welcome"), uids(stored().getRecentlyViewedObjects()));
        // Going back and settling returns to the profile screen, whose toolbar openRecentlyViewed
        // needs.
        main.onBackPressed();
        settle();

        View screen = openRecentlyViewed(main);
        assertEquals(1, listed(screen, "Welcome to General"));
        Ui.tap(screen.findViewById(R.id.bookmarkBtn));
        assertEquals(List.of("t-welcome"), uids(stored().getBookmarkedObjects()));
        assertEquals(2, listed(screen, "Welcome to General"));

        // The snackbar's undo button is looked up from the activity, not the controller's view.
        // Undoing clears the stored bookmarks and drops the Bookmarked row.
        Ui.tap(main.findViewById(ResourceIds.toastUndoButton));
        assertTrue(stored().getBookmarkedObjects().isEmpty());
        assertEquals(1, listed(screen, "Welcome to General"));

        // Bookmarks again, leaves and reopens the screen, showing that the bookmark lasts beyond
        // the screen that made it.
        Ui.tap(screen.findViewById(R.id.bookmarkBtn));
        main.onBackPressed();
        settle();
        assertEquals(2, listed(openRecentlyViewed(main), "Welcome to General"));
        assertEquals(List.of("t-welcome"), uids(stored().getBookmarkedObjects()));
    }
}
