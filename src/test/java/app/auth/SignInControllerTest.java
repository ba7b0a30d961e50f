/*
 * Tests SignInController's two steps, email and then password. On success, the stored AuthService
 * account and the restart through LaunchActivity are checked, and a LaunchActivity built from the
 * restart intent forwards to MainTabActivity. A malformed email or a wrong password leaves the
 * user signed out on the same step, with an error on the matching input.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AuthService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import com.zentelor.android.LaunchActivity;
import com.zentelor.android.MainTabActivity;
import org.robolectric.Robolectric;
import android.widget.TextView;
import com.zentelor.android.R;
import org.junit.Test;

/** Email, sign-in options, password, account stored, app restarted signed in. */
public class SignInControllerTest extends LoginTestBase {

    @Test
    public void emailThenPasswordSignsInAndRestartsTheApp() {
        startLogin();
        enterEmail("ada@acme.test");
        // A valid email reveals the password step inside the same screen.
        assertEquals(View.VISIBLE, view(R.id.stepPassword).getVisibility());
        type(R.id.signInPasswordInput, "analytical-engine");
        click(R.id.signInButton);

        AuthService auth = koin(AuthService.class);
        assertTrue(auth.isLoggedIn());
        assertEquals("u-ada", auth.getAccount().getUid());
        assertNotNull(auth.getAccount().getRefreshToken());
        Intent restart = nextStartedActivity();
        assertEquals(new ComponentName(activity, LaunchActivity.class), restart.getComponent());
        // LoginActivity finishes itself after starting LaunchActivity.
        assertTrue(activity.isFinishing());

        // create() alone is enough for LaunchActivity to forward; the next recorded start is
        // MainTabActivity.
        Robolectric.buildActivity(LaunchActivity.class, restart).create();
        Intent main = nextStartedActivity();
        assertEquals(new ComponentName(activity, MainTabActivity.class), main.getComponent());
        assertEquals("navigate_to_group", main.getAction());
    }

    @Test
    public void aMalformedEmailShowsAnErrorAndStaysOnTheEmailStep() {
        startLogin();
        // "ada@acme" lacks a top-level domain and is refused before the password step appears.
        enterEmail("ada@acme");

        assertEquals(activity.getString(R.string.error_invalid_email), ((TextView) view(R.id.signInEmailInput)).getError().toString());
        assertEquals(View.GONE, view(R.id.stepPassword).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsAnErrorAndStoresNoAccount() {
        startLogin();
        enterPassword("ada@acme.test", "wrong-password");

        assertEquals(activity.getString(R.string.error_invalid_credentials), ((TextView) view(R.id.signInPasswordInput)).getError().toString());
        assertFalse(koin(AuthService.class).isLoggedIn());
        // null means no activity was started, so the app did not restart.
        assertNull(nextStartedActivity());
    }
}
