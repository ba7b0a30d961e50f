package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AuthService;
import android.view.View;
import android.widget.TextView;
import com.zentelor.android.R;
import org.junit.Test;

/** A1: email, sign-in options, password, account stored, app restarted signed in. */
public class SignInControllerTest extends LoginTestBase {

    @Test
    public void emailThenPasswordSignsInAndRestartsTheApp() {
        startLogin();
        enterEmail("ada@acme.test");
        assertEquals(View.VISIBLE, view(R.id.stepPassword).getVisibility());
        type(R.id.signInPasswordInput, "analytical-engine");
        click(R.id.signInButton);

        AuthService auth = koin(AuthService.class);
        assertTrue(auth.isLoggedIn());
        assertEquals("u-ada", auth.getAccount().getUid());
        assertNotNull(auth.getAccount().getRefreshToken());
        assertRestartedSignedIn();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsAnErrorAndStoresNoAccount() {
        startLogin();
        enterPassword("ada@acme.test", "wrong-password");

        assertEquals(activity.getString(R.string.error_invalid_credentials), ((TextView) view(R.id.signInPasswordInput)).getError().toString());
        assertFalse(koin(AuthService.class).isLoggedIn());
        assertNull(nextStartedActivity());
    }
}
