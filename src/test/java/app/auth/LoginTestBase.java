package app.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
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
import testing.AppTestBase;
import testing.Ui;

/** Starts LoginActivity as LaunchActivity does for a signed-out user and types into its screens. */
public abstract class LoginTestBase extends AppTestBase {

    protected LoginActivity activity;

    protected LoginActivity startLogin(Intent intent) {
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected LoginActivity startLogin() {
        return startLogin(new Intent(Intent.ACTION_MAIN));
    }

    /** Opens an emailed https://app.example/... link, as LaunchActivity forwards it. */
    protected LoginActivity openLink(String link) {
        return startLogin(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
    }

    protected Controller topController() {
        Router router = Conductor.attachRouter(activity, activity.findViewById(R.id.controllerContainerSignin), null);
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    protected View view(int id) {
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
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** LoginCoordinator restarts the app at LaunchActivity once an account is stored. */
    protected void assertRestartedSignedIn() {
        Intent next = nextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LaunchActivity.class), next.getComponent());
        assertEquals("navigate_to_group", next.getAction());
    }
}
