/*
 * Drives LaunchActivity under Robolectric, with and without an account held by AuthService, then
 * inspects the one intent it started. Each test goes through launch, which creates the activity,
 * requires it to be finishing right after create, and reads the next started activity from the
 * application shadow. Any account therefore has to be stored before launch is called.
 */
package com.zentelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accounts.persistence.AuthService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import com.zentelor.android.accounts.Account;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;

/**
 * LaunchActivity sends a stored account to the main tabs and anyone else to sign-in, carrying the
 * launch intent's action, data and extras along (and a share's type), and finishes.
 */
public class LaunchActivityTest extends AppTestBase {

    /**
     * Only create is run, so the routing decision and the finish must both happen in onCreate. The
     * returned intent is null if nothing was started.
     */
    private static Intent launch(Intent intent) {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutAStoredAccountStartsSignIn() {
        Intent started = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class), started.getComponent());
    }

    @Test
    public void withAStoredAccountStartsTheMainTabsWithTheSharedText() {
        // The account is put straight into AuthService before launch, with its two trailing fields
        // left null.
        koin(AuthService.class).addAccount(new Account("Ada", "Lovelace", "ada@acme.test", "u-ada", "t1", null, null));

        // A text share checks that the action, the MIME type and the EXTRA_TEXT extra all carry
        // over to MainTabActivity.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Intent started = launch(share);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainTabActivity.class), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
    }
}
