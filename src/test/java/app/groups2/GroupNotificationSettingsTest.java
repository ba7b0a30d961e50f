package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;
import app.api.ThreadsAPI;
import com.zentelor.android.R;
import java.util.Arrays;
import org.junit.Test;
import testing.Ui;

/**
 * A group's notification setting is chosen from the bell in the group's header or from the
 * sidebar's settings screen, stored by the backend, and shown again on the next open.
 */
public class GroupNotificationSettingsTest extends GroupsTestBase {

    /** The window shown last, such as a dropdown. */
    private static View lastWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    private static String stored() throws Exception {
        return koin(ThreadsAPI.class).getUserNotificationSetting("group", "g-general").execute().body();
    }

    /** Whether the settings row of this label is the checked one. */
    private static boolean checked(View screen, String label) {
        return ((View) Ui.findShown(screen, label).getParent()).findViewById(R.id.image).isShown();
    }

    @Test
    public void theChoiceFromTheBellIsStoredAndCheckedOnTheNextOpen() throws Exception {
        openGroupsTabAsAda();
        Ui.tap(tab, "General");
        Ui.tap(top().getView().findViewById(R.id.notifications_button));
        View dropdown = lastWindow();
        assertTrue(Ui.shownTexts(dropdown).containsAll(Arrays.asList("All", "Threads", "Mentions")));

        Ui.tap(dropdown, "Mentions");
        assertFalse(dropdown.isShown());
        assertEquals("MENTIONS_ONLY", stored());

        tapBack();
        Ui.tap(tab, "General");
        View sidebar = openSidebar();
        Ui.tap(sidebar, "Notification settings");
        assertTrue(Ui.shownTexts(sidebar).contains("Group notifications"));
        assertTrue(checked(sidebar, "Mentions only"));
        assertFalse(checked(sidebar, "New threads"));

        Ui.tap(sidebar, "All threads and comments");
        assertEquals("ALL_ACTIVITY", stored());
        assertTrue(checked(sidebar, "All threads and comments"));
        assertFalse(checked(sidebar, "Mentions only"));
    }
}
