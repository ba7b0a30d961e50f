package com.zentelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accounts.persistence.AuthService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import com.zentelor.android.accounts.Account;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * LaunchActivity sends a stored account to the main tabs and anyone else to sign-in, carrying the
 * launch intent's action, data and extras along, and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static AuthService authService() {
        return GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(AuthService.class), null, null);
    }

    private static Intent launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutAStoredAccountStartsSignIn() {
        Intent started = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class), started.getComponent());
    }

    @Test
    public void withAStoredAccountStartsTheMainTabs() {
        authService().addAccount(new Account("Ada", "Lovelace", "ada@example.com", "u1", "t1", null, null));

        Intent started = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/magic/abc")).putExtra("navigate_to_group", "g1"));
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainTabActivity.class), started.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/magic/abc"), started.getData());
        assertEquals("g1", started.getStringExtra("navigate_to_group"));
    }

    @Test
    public void aSignOutLeavesTheNextLaunchAtSignIn() {
        authService().addAccount(new Account("Ada", "Lovelace", "ada@example.com", "u1", "t1", null, null));
        authService().saveAccount(null);

        Intent started = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class), started.getComponent());
    }
}
