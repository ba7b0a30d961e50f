package app.login;

import android.content.Context;

import com.zentelor.android.data.models.IdentityProvider;

import browser.BrowserSession;

import app.core.CustomTabsLauncher;

import util.core.j_2;

public final class RouterFactory {
    /**
     * Connects a browser session to the identity provider's request URL.
     */
    public static final BrowserSession createClient(Context context, IdentityProvider identityProvider) {
        j_2.f(context, "context");
        j_2.f(identityProvider, "identityProvider");
        return CustomTabsLauncher.INSTANCE.connectToBrowser(context, identityProvider.getRequestURL());
    }
}
