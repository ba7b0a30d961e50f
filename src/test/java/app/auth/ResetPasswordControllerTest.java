/*
 * Tests the forgot-password flow: request a reset email from the password step, open its /reset/
 * link, and set a new password on ResetPasswordController. The first test then signs in with the
 * new password. The second test checks that a password that is too short is refused without using
 * up the link, since a longer password sent afterwards through the same screen still succeeds.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AuthService;
import android.widget.TextView;
import com.zentelor.android.R;
import org.junit.Test;

/** Forgot password emails a /reset/ link; the reset screen sets a new password that signs in. */
public class ResetPasswordControllerTest extends LoginTestBase {

    @Test
    public void theEmailedLinkSetsANewPasswordThatSignsIn() {
        startLogin();
        enterEmail("bob@acme.test");
        click(R.id.forgotPasswordButton);
        assertTrue(topController() instanceof ForgotPasswordController);
        type(R.id.email, "bob@acme.test");
        click(R.id.sendButton);
        // The link comes from the newest "reset" email to bob.
        String link = server.lastEmail("bob@acme.test", "reset").get("link");

        openLink(link);
        assertTrue(topController() instanceof ResetPasswordController);
        type(R.id.PASSWORD_INPUT, "analytical-two");
        // The first tap saves the password, after which the description shows the success text.
        click(R.id.RESET_PASSWORD_BUTTON);
        assertEquals(activity.getString(R.string.description_reset_password_success), ((TextView) view(R.id.description)).getText().toString());
        // A second tap on the same button, now in its success state, returns to SignInController.
        click(R.id.RESET_PASSWORD_BUTTON);
        assertTrue(topController() instanceof SignInController);

        enterPassword("bob@acme.test", "analytical-two");
        assertEquals("u-bob", koin(AuthService.class).getAccount().getUid());
        assertRestartedSignedIn();
    }

    @Test
    public void aShortPasswordIsRefusedAndTheLinkStaysValid() {
        startLogin();
        enterEmail("ada@acme.test");
        click(R.id.forgotPasswordButton);
        type(R.id.email, "ada@acme.test");
        click(R.id.sendButton);
        openLink(server.lastEmail("ada@acme.test", "reset").get("link"));

        // "seven77" has 7 characters and is refused, while "eight888" has 8 and is accepted, so 8
        // is the accepted length shown here.
        type(R.id.PASSWORD_INPUT, "seven77");
        click(R.id.RESET_PASSWORD_BUTTON);
        assertEquals(activity.getString(R.string.error_invalid_password), ((TextView) view(R.id.PASSWORD_INPUT)).getError().toString());

        type(R.id.PASSWORD_INPUT, "eight888");
        click(R.id.RESET_PASSWORD_BUTTON);
        assertEquals(activity.getString(R.string.description_reset_password_success), ((TextView) view(R.id.description)).getText().toString());
        // A successful reset does not sign the user in.
        assertFalse(koin(AuthService.class).isLoggedIn());
    }
}
