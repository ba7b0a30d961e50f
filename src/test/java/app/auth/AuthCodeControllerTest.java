/*
 * Runs the LoginTestBase screens with a seeded user who needs a second factor. After the password
 * step the code is read from the test server's outbox and typed into the code field. The tests
 * then check whether an account was stored and whether the app restarted signed in.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AuthService;
import com.zentelor.android.R;
import java.nio.file.Paths;
import org.junit.BeforeClass;
import org.junit.Test;
import testing.Ui;

/** A user with a second factor gets the code screen after the password; six digits sign in. */
public class AuthCodeControllerTest extends LoginTestBase {

    @BeforeClass
    public static void addSecondFactorUser() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-signin.json"));
    }

    @Test
    public void theEmailedCodeSignsInAtTheSixthDigit() {
        startLogin();
        enterPassword("grace@globex.test", "flow-matic");
        assertTrue(topController() instanceof AuthCodeController);
        assertFalse(koin(AuthService.class).isLoggedIn());

        String code = server.lastEmail("grace@globex.test", "secondFactor").get("code");
        // Five of six digits submit nothing, so there is still no session.
        type(R.id.code, code.substring(0, 5));
        settle();
        assertFalse(koin(AuthService.class).isLoggedIn());
        // Sign-in follows from typing the sixth digit alone, without a button tap.
        type(R.id.code, code);
        settle();

        assertEquals("u-grace", koin(AuthService.class).getAccount().getUid());
        assertRestartedSignedIn();
    }

    @Test
    public void aWrongCodeShowsTheErrorAndStoresNoAccount() {
        startLogin();
        enterPassword("grace@globex.test", "flow-matic");
        String code = server.lastEmail("grace@globex.test", "secondFactor").get("code");
        // Picks a code sure to differ: if the emailed code is 000000 it types 111111, otherwise
        // 000000.
        type(R.id.code, code.equals("000000") ? "111111" : "000000");
        settle();

        assertTrue(Ui.shownTexts(topController().getView()).contains("This code is incorrect"));
        // The field stays enabled for another try, and no activity was started.
        assertTrue(view(R.id.code).isEnabled());
        assertFalse(koin(AuthService.class).isLoggedIn());
        assertNull(nextStartedActivity());
    }
}
