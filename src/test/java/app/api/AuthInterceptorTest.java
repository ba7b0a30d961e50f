/*
 * Exercises token renewal against the test server. A local helper signs in through ThreadsAPI
 * directly and hands the account to LoginCoordinator, skipping the login screens. Each test then
 * has the server expire access tokens and starts MainTabActivity, whose first calls meet the
 * expired token. Settling lets renewal and its follow-up calls finish before the test checks the
 * stored account, the cached viewer and whether the activity finishes.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accounts.persistence.AuthService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import app.login.LoginCoordinator;
import com.zentelor.android.LaunchActivity;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;

/**
 * An expired access token is renewed through auth/token/ on the app's next call and stored
 * with the account; a refused renewal ends the session and the main tabs go back to LaunchActivity.
 */
public class AuthInterceptorTest extends AppTestBase {

    private static Account signIn() throws Exception {
        AuthorizationResponse response = koin(ThreadsAPI.class).auth("ada@acme.test", "analytical-engine", null).execute().body();
        // The cast takes the Account variant of the response, so it holds only while this user is
        // not asked for a second factor.
        Account account = ((AuthorizationResponse.Account) response).getAccount();
        koin(LoginCoordinator.class).onAccountReady(account);
        return account;
    }

    @Test
    public void anExpiredAccessTokenIsRenewedAndStored() throws Exception {
        Account signedIn = signIn();
        server.expireAccessTokens();

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();

        Account stored = koin(AuthService.class).getAccount();
        assertNotEquals(signedIn.getAccessTokenInfo().getAccessToken(), stored.getAccessTokenInfo().getAccessToken());
        // Renewal replaces the access token but keeps the refresh token.
        assertEquals(signedIn.getRefreshToken(), stored.getRefreshToken());
        // The viewer loaded, so the app's call went through after the renewal.
        assertEquals("Ada", koin(app.cache.ViewerRepository.class).getViewer().getFirstName());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aRefusedRenewalEndsTheSessionAndRestartsAtLaunch() throws Exception {
        Account signedIn = signIn();
        // Saves the account again with one token field set to a string the server does not
        // recognise, keeping every other field, so the renewal is refused.
        koin(AuthService.class).saveAccount(new Account(signedIn.getFirstName(), signedIn.getLastName(), signedIn.getEmail(), signedIn.getUid(), null, "revoked-elsewhere", signedIn.getAccessTokenInfo()));
        server.expireAccessTokens();

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();

        assertNull(koin(AuthService.class).getAccount());
        // The launch screen is started through the application, so its intent is read from the
        // application's shadow.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LaunchActivity.class), started.getComponent());
        assertTrue(controller.get().isFinishing());
    }
}
