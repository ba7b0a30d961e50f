/*
 * Loads seed-links.json on top of the default seed, then signs in and starts MainTabActivity. It
 * waits until the app listens for u-ada's changes. A recently viewed list is then written to the
 * server as u-ada, standing in for another device. Once the app's RecentlyViewedStore holds it,
 * the test opens a thread from a notification intent and checks the list saved on the server.
 */
package app.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.recentlyviewed.RecentlyViewedStore;
import com.zentelor.android.MainTabActivity;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;

/** The user's preferences live on the server; the app reads them, follows changes made elsewhere and saves its own. */
public class UserPreferencesStoreTest extends AppTestBase {

    @BeforeClass
    public static void seedAnotherThread() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-links.json"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> recentlyViewedOnTheServer() throws Exception {
        // Reads the raw preferences as u-ada straight from the server, apart from the app, keeping
        // only each recently viewed entry's uid.
        Map<String, Object> preferences = server.actAs("u-ada", "api/getUserPreferences");
        Map<String, Object> value = (Map<String, Object>) ((Map<String, Object>) preferences.get("recentlyViewedStore")).get("preferenceValue");
        return ((List<Map<String, Object>>) value.get("recentlyViewedObjects")).stream().map(o -> o.get("uid")).collect(Collectors.toList());
    }

    @Test
    public void aThreadViewedHereJoinsTheRecentlyViewedListSavedOnAnotherDevice() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        ActivityController<MainTabActivity> app = Robolectric.buildActivity(MainTabActivity.class).setup();
        // The change must come after the app listens, or it may never arrive.
        settleUntilListening("u-ada");

        server.actAs("u-ada", "api/setUserPreference", "preferenceName", "recentlyViewedStore",
                "preferenceValue", "{\"recentlyViewedObjects\":[{\"uid\":\"44\",\"type\":\"thread\"}],\"bookmarkedObjects\":[]}");
        // Waiting until the store holds the remote list makes the next save build on it.
        settleUntil(() -> !koin(RecentlyViewedStore.class).getRecentObjects().isEmpty());
        app.newIntent(new Intent("open_notification").putExtra("threadID", "t-welcome"));
        settle();

        // The thread viewed here comes first, ahead of the entry saved elsewhere.
        assertEquals(Arrays.asList("t-welcome", "44"), recentlyViewedOnTheServer());
    }
}
