package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.api.ThreadsAPI;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Org;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import testing.Ui;

/**
 * The links a signed-out user opens in LoginActivity. An org's /sso/ link opens its
 * identity provider, whose return link /saml/signup/ makes the account in that org; a link no route
 * knows opens in the browser. (/signUp, /start, /invitation and /emailInvitation are followed in
 * WaitlistTest and OrgOnboardingTest; /magic, /reset and /saml/signin in the sign-in tests.)
 */
public class SignUpLinksTest extends SignUpTestBase {

    @BeforeClass
    public static void addIdentityProviderOrg() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-signin.json"));
    }

    @Before
    public void browser() {
        installBrowser();
    }

    @Test
    public void anOrgsSsoLinkSignsUpThroughItsProviderIntoThatOrg() throws Exception {
        openLink("https://app.example/sso/globex.test");
        assertTrue(signUpTop() instanceof PasswordController);
        assertTrue(Ui.shownTexts(screen()).contains("globex.test"));
        String providerPage = nextStartedActivity().getDataString();
        assertTrue(providerPage, providerPage.startsWith(server.apiUrl() + "sso/start"));

        // The user signs in at the provider as someone new, and it sends the browser back to the app.
        HttpURLConnection page = (HttpURLConnection) new URL(providerPage + "gus@globex.test").openConnection();
        page.setInstanceFollowRedirects(false);
        String returnLink = page.getHeaderField("Location");
        page.disconnect();
        openLink(returnLink);
        assertTrue(signUpTop() instanceof SignUpSsoLandingController);
        assertTrue(Ui.shownTexts(screen()).contains("gus@globex.test"));

        tap("Continue");
        fill(R.id.first_name, "Gus");
        fill(R.id.last_name, "Globex");
        tap("Continue");
        tap("Skip");
        tap("Join");

        assertRestartedSignedIn();
        Org org = koin(ThreadsAPI.class).getMyOrgs().execute().body().get(0);
        assertEquals("Globex", org.getName());
    }

    @Test
    public void aLinkNoRouteKnowsOpensInTheBrowser() {
        openLink("https://app.example/pricing");

        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BROWSER, browser.getComponent());
        assertEquals("https://app.example/pricing?wasRedirected=true", browser.getDataString());
    }
}
