/*
 * A test base that starts LoginActivity under Robolectric and drives its sign-in screens through
 * their views. startLogin builds and sets up the activity, stores it in the shared activity field,
 * then settles. The view helpers read that field, so startLogin or openLink must run before any of
 * them. view, type and click look up ids only inside the view of the top controller on the sign-in
 * container's router, so they reach only the screen currently shown. enterPassword builds on
 * enterEmail, and assertRestartedSignedIn consumes the next started-activity intent the
 * application shadow recorded.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.zentelor.android.LaunchActivity;
import com.zentelor.android.LoginActivity;
import com.zentelor.android.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import testing.AppTestBase;
import testing.Ui;

/** Starts LoginActivity as LaunchActivity does for a signed-out user and types into its screens. */
public abstract class LoginTestBase extends AppTestBase {

    protected static final ComponentName BROWSER = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
    /**
     * Shares BROWSER's package, so a search for the Custom Tabs service action resolves to the
     * same app that handles web links.
     */
    private static final ComponentName TABS_SERVICE = new ComponentName("com.android.chrome", "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");

    protected LoginActivity activity;

    /** A browser offering Custom Tabs, as on a phone. */
    protected void installBrowser() {
        // Edits Robolectric's package manager for the running test application, so the
        // registrations are visible to the app's own intent resolution.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addActivityIfNotPresent(BROWSER);
        packages.addIntentFilterForActivity(BROWSER, web);
        packages.addServiceIfNotPresent(TABS_SERVICE);
        packages.addIntentFilterForService(TABS_SERVICE, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    protected LoginActivity startLogin(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // result goes into the field that every view helper reads.
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected LoginActivity startLogin() {
        return startLogin(new Intent(Intent.ACTION_MAIN));
    }

    /** Opens an emailed https://app.example/... link, as LaunchActivity forwards it. */
    protected LoginActivity openLink(String link) {
        // The link becomes the ACTION_VIEW intent's data URI, which is what LoginActivity
        // receives.
        return startLogin(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
    }

    protected Controller topController() {
        // attachRouter returns the router already attached to this container; the null is the
        // saved-instance bundle.
        Router router = Conductor.attachRouter(activity, activity.findViewById(R.id.controllerContainerSignin), null);
        // The last backstack entry is the screen on top; with an empty backstack the index is -1
        // and get throws.
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    protected View view(int id) {
        // Throws NullPointerException if the top controller has no view yet.
        return topController().getView().findViewById(id);
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        Ui.tap(view(id));
    }

    /** Email step, then the password step with its options. */
    protected void enterEmail(String email) {
        type(R.id.signInEmailInput, email);
        click(R.id.loadingSignInButtonEmail);
    }

    protected void enterPassword(String email, String password) {
        enterEmail(email);
        type(R.id.signInPasswordInput, password);
        click(R.id.signInButton);
    }

    protected Intent nextStartedActivity() {
        // Each call removes one recorded intent from the queue, so a second call returns the next
        // start, or null when there is none.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** LoginCoordinator restarts the app at LaunchActivity once an account is stored. */
    protected void assertRestartedSignedIn() {
        Intent next = nextStartedActivity();
        // Expects an explicit intent for LaunchActivity carrying the "navigate_to_group" action;
        // fails with NullPointerException if nothing was started.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LaunchActivity.class), next.getComponent());
        assertEquals("navigate_to_group", next.getAction());
    }
}
