/*
 * Builds the main activity step by step so that an observer can be attached to remote config
 * refreshes between start and resume. It then counts those refreshes and the shown toolbar buttons
 * on the Me tab.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.microsoft.appcenter.AppCenter;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.ui.widget.RoundedImageButton;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Ui;

/** The main screen fetches remote config as it comes up, and the flags read their defaults. */
public class RemoteFeatureFlagsTest extends AppTestBase {

    /**
     * Counts shown RoundedImageButtons by recursion: the view itself counts one if it is such a
     * button and shown, plus the counts of every child when it is a ViewGroup.
     */
    private static int buttons(View view) {
        int count = view instanceof RoundedImageButton && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += buttons(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void remoteConfigIsFetchedOnResumeAndTheRecentlyViewedFlagIsOnByDefault() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).create().start();
        AtomicInteger fetched = new AtomicInteger();
        // Registered after create and start but before resume, so a refresh made during resume is
        // counted, while any earlier refresh would not be.
        koin(RemoteFeatureFlags.class).getRefreshObservers().addObserver(fetched, unit -> fetched.incrementAndGet());
        controller.resume().visible();
        settle();
        // Exactly one fetch: resume together with settle must not trigger a second refresh.
        assertEquals(1, fetched.get());

        // enable_recent_threads: the Me tab offers recently viewed threads beside its menu.
        MainTabActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        settle();
        // The count is limited to the fifth container's search toolbar, so buttons on other tabs
        // do not add to it.
        assertEquals(2, buttons(activity.findViewById(R.id.tab5_container).findViewById(R.id.search_toolbar)));
        // The in-app update check (AppCenter Distribute) is not started in this build.
        assertFalse(AppCenter.isConfigured());
    }
}
