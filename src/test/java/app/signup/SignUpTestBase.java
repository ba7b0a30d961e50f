package app.signup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.auth.LoginTestBase;
import com.bluelinelabs.conductor.Controller;
import com.zentelor.android.LaunchActivity;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import org.robolectric.Robolectric;
import testing.Ui;

/** Drives the sign-up screens of LoginActivity as a new user does, against the backend replacement. */
public abstract class SignUpTestBase extends LoginTestBase {

    /** The sign-up screen on top of the sign-up container. */
    protected Controller signUpTop() {
        return Ui.top(activity, R.id.controllerContainerSignup);
    }

    protected View screen() {
        return signUpTop().getView();
    }

    protected void fill(int id, String text) {
        ((TextView) screen().findViewById(id)).setText(text);
        settle();
    }

    /** Taps the shown control with this text on the sign-up screen, then waits for the answers it sets off. */
    protected void tap(String text) {
        Ui.tap(screen(), text);
        settle();
    }

    /** From the sign-in screen: the Sign up toggle, then the email step. */
    protected void openSignUp(String email) {
        startLogin();
        Ui.tap(activity.getWindow().getDecorView(), "Sign up");
        fill(R.id.email, email);
        tap("Continue");
    }

    /** Password, name, and no picture; the emailed code is asked for next. */
    protected void createAccount(String password, String firstName, String lastName) {
        fill(R.id.passwordInput, password);
        tap("Continue");
        fill(R.id.first_name, firstName);
        fill(R.id.last_name, lastName);
        tap("Continue");
        tap("Skip");
    }

    protected void enterEmailedCode(String email) {
        fill(R.id.threads_code_editText, server.lastEmail(email, "verificationCode").get("code"));
        settle();
    }

    /** Follows LoginCoordinator's restart through LaunchActivity to MainTabActivity, as Android would. */
    protected MainTabActivity openApp() {
        Intent restart = nextStartedActivity();
        assertEquals("navigate_to_group", restart.getAction());
        Robolectric.buildActivity(LaunchActivity.class, restart).create();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, nextStartedActivity()).setup().get();
        settle();
        return main;
    }
}
