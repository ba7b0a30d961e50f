/*
 * Opens a Custom Tabs connection for an identity provider by passing the provider's request URL to
 * CustomTabsLauncher and returning the service connection it gives back; both arguments must be
 * non-null.
 */
package app.login;

import android.content.Context;

import com.zentelor.android.data.models.IdentityProvider;

import androidx.browser.customtabs.CustomTabsServiceConnection;

import app.core.CustomTabsLauncher;

import kotlin.jvm.internal.Intrinsics;

public final class RouterFactory {
    public static final CustomTabsServiceConnection createClient(Context context, IdentityProvider identityProvider) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(identityProvider, "identityProvider");
        return CustomTabsLauncher.INSTANCE.connectToBrowser(context, identityProvider.getRequestURL());
    }
}
