/*
 * Checks that tapping the add button on the groups tab opens the create-group modal and records
 * the add_space_button_click event in two places: the crash reporter's log and the Analytics log
 * tag. The test signs in, starts the main tabs, switches the bottom navigation, settles, then
 * taps.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** The trackers the application registers receive the app's events. */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void creatingASpaceFromTheGroupsTabIsTracked() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.main(new Intent(Intent.ACTION_MAIN));
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_groups);
        // Lets the tab switch finish so the groups tab's views exist before the tap.
        settle();

        Ui.tap(activity.findViewById(R.id.tab2_container).findViewById(R.id.add_button));

        // The modal kind travels as a serializable extra; String.valueOf turns it into a name that
        // can be compared.
        assertEquals("CREATE_GROUP", String.valueOf(shadowOf(activity).getNextStartedActivity().getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW")));
        assertTrue(FirebaseCrashlytics.getInstance().getLogs().contains("event add_space_button_click {}"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("add_space_button_click {}")));
    }
}
