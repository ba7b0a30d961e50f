/*
 * Tests the magic-link sign-in against the test server from AppTestBase. requestLink drives the
 * email step into MagicLinkController, sends the request, checks the confirmation text and returns
 * the link field of the newest "magic" email to that address. The tests then open that link
 * through openLink and check, through the Koin AuthService, whether an account was stored. One
 * test instead keeps its ActivityController and recreates the activity to check that no second
 * email goes out.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AuthService;
import android.content.Intent;
import android.widget.TextView;
import com.zentelor.android.LoginActivity;
import com.zentelor.android.R;
import java.nio.file.Paths;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The magic-link screen emails a /magic/ link; opening it in LoginActivity signs in. */
public class MagicLinkControllerTest extends LoginTestBase {

    /**
     * Runs once, before every test in the class; the seeded users include the one whose link leads
     * to a code step.
     */
    @BeforeClass
    public static void addSecondFactorUser() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-signin.json"));
    }

    private String requestLink(String email) {
        startLogin();
        enterEmail(email);
        click(R.id.magicLinkButton);
        // Fails here, not later, if the magic-link button led to some other screen.
        assertTrue(topController() instanceof MagicLinkController);
        type(R.id.email, email);
        click(R.id.sendButton);
        assertEquals(activity.getString(R.string.description_email_sent, email), ((TextView) view(R.id.description)).getText().toString());
        // Reads the link from the newest email of kind "magic" in the server's outbox to that
        // address.
        return server.lastEmail(email, "magic").get("link");
    }

    @Test
    public void theEmailedLinkSignsIn() {
        String link = requestLink("ada@acme.test");
        // Sending the link alone stores no account.
        assertFalse(koin(AuthService.class).isLoggedIn());

        openLink(link);

        assertEquals("u-ada", koin(AuthService.class).getAccount().getUid());
        assertRestartedSignedIn();
    }

    @Test
    public void withASecondFactorTheLinkAsksForTheCode() {
        String link = requestLink("grace@globex.test");
        openLink(link);
        // For this user the link opens the code screen, and nothing is stored until the code is
        // given.
        assertTrue(topController() instanceof AuthCodeController);
        assertFalse(koin(AuthService.class).isLoggedIn());

        // Only the code is typed, with no button tap; settle lets the resulting request complete.
        type(R.id.code, server.lastEmail("grace@globex.test", "secondFactor").get("code"));
        settle();

        assertEquals("u-grace", koin(AuthService.class).getAccount().getUid());
        assertRestartedSignedIn();
    }

    @Test
    public void aUserWithoutAPasswordIsSentTheLinkAtOnce() {
        startLogin();
        // For this user the email step skips the password screen and sends the link straight away.
        enterEmail("charles@acme.test");

        assertTrue(topController() instanceof MagicLinkController);
        assertEquals(activity.getString(R.string.description_email_sent, "charles@acme.test"), ((TextView) view(R.id.description)).getText().toString());
        openLink(server.lastEmail("charles@acme.test", "magic").get("link"));
        assertEquals("u-charles", koin(AuthService.class).getAccount().getUid());
    }

    @Test
    public void theLinkIsNotSentAgainWhenTheScreenIsRebuilt() {
        // Keeps the ActivityController so the same activity can be recreated later.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = login.get();
        settle();
        enterEmail("charles@acme.test");
        assertTrue(topController() instanceof MagicLinkController);
        long sent = magicLinksTo("charles@acme.test");

        // recreate destroys and rebuilds the activity as a configuration change would; the outbox
        // count must stay the same across it.
        login.recreate();
        activity = login.get();
        settle();

        assertTrue(topController() instanceof MagicLinkController);
        assertEquals(sent, magicLinksTo("charles@acme.test"));
    }

    private static long magicLinksTo(String email) {
        // Matches the address case-insensitively and the kind exactly; an email without a "to"
        // field would throw NullPointerException.
        return server.outbox().stream().filter(e -> e.get("to").equalsIgnoreCase(email) && e.get("kind").equals("magic")).count();
    }

    @Test
    public void anUnknownLinkShowsAnErrorAndStoresNoAccount() {
        // A token the server does not recognise must produce the generic error toast.
        openLink("https://app.example/magic/not-a-token");

        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(koin(AuthService.class).isLoggedIn());
    }
}
