/*
 * Checks that a malformed recent-searches file is both reported and tolerated. It writes the file
 * into the app's files directory before sign-in, confirms that collection is on and the user id is
 * set, opens search, and expects the search modal's empty-state prompt together with the logged
 * and recorded parse error.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.moshi.JsonDataException;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** Crash reporting runs for the signed-in user and receives what goes wrong in the app. */
public class CrashReportingTest extends AppTestBase {

    @Test
    public void aDamagedRecentSearchesFileIsReportedAndSearchStillOpens() throws Exception {
        File damaged = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RecentSearchesStore.json");
        // The text opens an object whose first key's value starts an array and is then cut off,
        // which yields the BEGIN_ARRAY message checked below.
        Files.write(damaged.toPath(), "{\"1\": [".getBytes(StandardCharsets.UTF_8));
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.main(new Intent(Intent.ACTION_MAIN));
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertTrue(crashlytics.isCrashlyticsCollectionEnabled());
        assertEquals("u-ada", crashlytics.getUserId());

        Ui.tap(activity.findViewById(R.id.tab1_container), "Search");
        // The tap only records the started intent; the test builds the modal activity from that
        // intent itself.
        ModalActivity search = Robolectric.buildActivity(ModalActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();

        List<String> texts = Ui.shownTexts(search.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Search for threads, groups and people"));
        String message = "Expected BEGIN_OBJECT but was BEGIN_ARRAY at path $.1";
        assertTrue(crashlytics.getLogs().contains("ModelPersistentStore(RecentSearchesStore): error reading models: " + message));
        assertTrue(crashlytics.getRecordedExceptions().stream().anyMatch(e -> e instanceof JsonDataException && message.equals(e.getMessage())));
    }
}
