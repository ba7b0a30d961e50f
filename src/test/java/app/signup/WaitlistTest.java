/*
 * Switches the server's sign-up availability per test. An @After restores it to open, so each test
 * starts with sign-up open. The cases covered are: a held-back email put on the waitlist, an email
 * already in use, an unknown /signUp code, and the remote enable_sign_up flag letting a held-back
 * email through.
 */
package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.auth.SignInController;
import app.core.RemoteFeatureFlags;
import app.login.LoginCoordinator;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zentelor.android.R;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import testing.Ui;

/** The waitlist and the /signUp link: an email the service holds back, or one already used, gets an email instead. */
public class WaitlistTest extends SignUpTestBase {

    /**
     * JUnit runs this after every test, failed ones too.
     */
    @After
    public void openSignUpAgain() {
        server.setSignUpOpen(true);
    }

    @Test
    public void aHeldBackEmailGoesOnTheWaitlistAndItsEmailedLinkOpensSignUp() {
        // With sign-up closed, the email step ends on EmailSentController with the waitlist text.
        // The emailed signUp link then reopens the email step, and from there the password step.
        server.setSignUpOpen(false);
        openSignUp("wes@fresh.test");
        assertTrue(signUpTop() instanceof EmailSentController);
        assertTrue(Ui.shownTexts(screen()).contains(activity.getString(R.string.description_sign_up_waitlist, "wes@fresh.test")));

        openLink(server.lastEmail("wes@fresh.test", "signUp").get("link"));
        assertTrue(signUpTop() instanceof EmailSignUpController);
        fill(R.id.email, "wes@fresh.test");
        tap("Continue");
        assertTrue(signUpTop() instanceof PasswordController);
    }

    @Test
    public void anAlreadyUsedEmailGetsASignInLinkAndNoCode() {
        openSignUp("bob@acme.test");

        assertTrue(signUpTop() instanceof EmailSentController);
        assertTrue(server.lastEmail("bob@acme.test", "magic").get("link").contains("/magic/"));
        assertNull(server.lastEmail("bob@acme.test", "verificationCode"));
    }

    @Test
    public void anUnknownSignUpLinkLeavesTheSignInScreen() {
        // An unknown code leaves the coordinator in sign-in mode, with SignInController on top.
        openLink("https://app.example/signUp?code=not-a-code");

        assertEquals(LoginCoordinator.LoginMode.SIGN_IN, koin(LoginCoordinator.class).getCurrentMode());
        assertTrue(Ui.top(activity, R.id.controllerContainerSignin) instanceof SignInController);
    }

    @Test
    public void withSignUpEnabledAHeldBackEmailGoesStraightToThePasswordStep() {
        server.setSignUpOpen(false);
        // The remote value: the app reads this flag without its local override.
        koin(RemoteFeatureFlags.class);
        // With enable_sign_up true, the server's closed state no longer stops the email at the
        // waitlist.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("enable_sign_up", true));
        openSignUp("sam@fresh.test");

        assertTrue(signUpTop() instanceof PasswordController);
    }
}
