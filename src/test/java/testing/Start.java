package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import com.zentelor.android.LaunchActivity;
import com.zentelor.android.MainTabActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does for an intent: LaunchActivity, then the activity it starts. */
public final class Start {

    private Start() {
    }

    /** Opens an https://app.example/... link for a signed-in user: LaunchActivity hands it to MainTabActivity. */
    public static MainTabActivity link(String link) {
        return main(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static MainTabActivity main(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainTabActivity.class), started.getComponent());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, started).setup().get();
        AppTestBase.settle();
        return activity;
    }
}
