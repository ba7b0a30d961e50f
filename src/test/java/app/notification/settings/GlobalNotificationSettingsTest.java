/*
 * Tests the account-wide notification settings screen, opened from the profile menu and reopened
 * through a deep link. chosen collects the titles of rows whose check image is shown, so its first
 * two entries are the picks of the first two setting groups. The test changes the first group to
 * mentions-only and turns on a one-hour pause from a dialog. It checks both through the API, then
 * starts a new MainTabActivity with a VIEW intent for the notifications link and checks that the
 * same state is shown.
 */
package app.notification.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import app.api.ThreadsAPI;
import app.core.DndUtils;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/**
 * The profile dropdown's Notification settings change a channel and pause notifications; the
 * backend keeps both and the screen shows them again when the /account/notifications link opens it.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GlobalNotificationSettingsTest extends AppTestBase {

    /** The titles of the shown rows that carry the chosen mark, in order. */
    private static List<String> chosen(View screen) {
        // Only the list's current child views are scanned, so rows outside the visible area are
        // not counted. Rows without an image view are skipped.
        List<String> titles = new ArrayList<>();
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.image);
            if (image != null && image.isShown()) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void aChannelChoiceAndAPauseAreStoredAndShownWhenTheScreenReopens() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_profile);
        Screens.profileMenu(main, "Notification settings");
        View screen = Ui.top(main, R.id.tab5_container).getView();
        // Both of the first two groups start at All activity. subList throws if fewer than two
        // rows are checked.
        assertEquals(List.of("All activity", "All activity"), chosen(screen).subList(0, 2));

        Ui.tap(screen, "Mentions only");
        // The pause switch opens a dialog of durations rather than toggling at once.
        Ui.tap(screen.findViewById(R.id.switch_button));
        AlertDialog durations = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = durations.getListView();
        // The index of the one-hour option is found by its label, so the order of the options does
        // not matter.
        int oneHour = 0;
        while (!"1 hour".equals(options.getItemAtPosition(oneHour))) {
            oneHour++;
        }
        // getChildAt uses the adapter position as a child index, which holds only while the list
        // shows its items from the first one.
        options.performItemClick(options.getChildAt(oneHour), oneHour, oneHour);
        settle();

        ThreadsAPI api = koin(ThreadsAPI.class);
        // The channel choice is stored under the kind "push" for the user's id.
        assertEquals("MENTIONS_ONLY", api.getUserNotificationSetting("push", "u-ada").execute().body());
        long pausedUntil = DndUtils.INSTANCE.getDndEndSeconds(api.getUsersByID(Collections.singletonList("u-ada")).execute().body().get(0));
        // A one-hour pause ends 3600 seconds from now, so requiring more than 3000 leaves 600
        // seconds for time spent in the test.
        assertTrue(pausedUntil > System.currentTimeMillis() / 1000 + 3000);

        // A fresh activity is started from the link, as Android would do for an opened URL.
        MainTabActivity linked = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/account/notifications"))).setup().get();
        settle();
        View reopened = Ui.top(linked, R.id.tab5_container).getView();
        assertEquals(GlobalNotificationSettingsController.class, Ui.top(linked, R.id.tab5_container).getClass());
        // The first group now shows Mentions only, and the second is unchanged.
        assertEquals(List.of("Mentions only", "All activity"), chosen(reopened).subList(0, 2));
        assertTrue(((Switch) reopened.findViewById(R.id.switch_button)).isChecked());
        // The pause line is matched by its start only, so the text that follows it is not checked.
        assertTrue(Ui.shownTexts(reopened).toString(), Ui.shownTexts(reopened).stream().anyMatch(t -> t.startsWith("Notifications paused")));
    }
}
