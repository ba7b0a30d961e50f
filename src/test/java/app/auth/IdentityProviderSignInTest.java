/*
 * Drives sign-in through an organisation's identity provider, seeded once for the class, with a
 * browser installed before each test. After the email step the provider button shows the
 * provider's name, and tapping it starts a browser intent. The first test plays the browser's
 * part: it fetches the provider page without following redirects and opens the returned link in
 * the app. The second covers the plain page view used when no custom tabs service can bind.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accounts.persistence.AuthService;
import android.content.Intent;
import com.zentelor.android.R;
import com.zentelor.android.ui.widget.LoadingButton;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * An org with an identity provider offers it on the password step; the app opens the provider
 * in a browser tab, and the provider's return link /saml/signin/<token> signs in.
 */
public class IdentityProviderSignInTest extends LoginTestBase {

    @BeforeClass
    public static void addIdentityProviderOrg() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-signin.json"));
    }

    @Before
    public void browser() {
        installBrowser();
    }

    @Test
    public void theProviderOpensInABrowserTabAndItsReturnLinkSignsIn() throws Exception {
        startLogin();
        enterEmail("grace@globex.test");
        assertTrue(view(R.id.signInIdentityButton).isShown());
        assertEquals(activity.getString(R.string.action_sign_in_with_idp, "Globex ID"), ((LoadingButton) view(R.id.signInIdentityButton)).getText());

        click(R.id.signInIdentityButton);
        Intent tab = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(BROWSER, tab.getComponent());
        // The custom tabs session extra marks this as a browser tab rather than a plain page view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        String providerPage = tab.getDataString();
        assertTrue(providerPage, providerPage.startsWith(server.apiUrl() + "sso/start"));

        // The browser signs in at the provider, which sends it back to the app's link.
        HttpURLConnection page = (HttpURLConnection) new URL(providerPage).openConnection();
        // Redirects are not followed, so the Location header holding the app's return link can be
        // read.
        page.setInstanceFollowRedirects(false);
        String returnLink = page.getHeaderField("Location");
        page.disconnect();
        // Fetching the provider page alone signs no one in; the app must open the return link.
        assertFalse(koin(AuthService.class).isLoggedIn());

        openLink(returnLink);

        assertEquals("u-grace", koin(AuthService.class).getAccount().getUid());
        assertRestartedSignedIn();
    }

    @Test
    public void aBrowserWithoutTabsOpensTheProviderPageItself() {
        // Makes binding to the custom tabs service fail, as with a browser that has no tabs.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        startLogin();
        enterEmail("grace@globex.test");
        click(R.id.signInIdentityButton);

        Intent page = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(BROWSER, page.getComponent());
        // The fallback still opens the provider's start page in the same browser.
        assertTrue(page.getDataString(), page.getDataString().startsWith(server.apiUrl() + "sso/start"));
    }
}
