package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

// Opens URLs in an installed browser
public final class CustomTabsLauncher {
    public static final CustomTabsLauncher INSTANCE = new CustomTabsLauncher();

    private CustomTabsLauncher() {}

    public final void openInBrowser(Activity activity, Uri uri) {
        // Every opened link carries wasRedirected=true. An existing parameter of that name is
        // added to, not replaced.
        Uri redirectedUri = uri.buildUpon()
                .appendQueryParameter("wasRedirected", "true")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, redirectedUri);
        // A bare https URI asks which app handles web links by default, whatever the target URI
        // is.
        Intent defaultViewHandlerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(
                defaultViewHandlerIntent,
                PackageManager.MATCH_DEFAULT_ONLY
        );
        // Send the link to the default handler of web links
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            // Without a resolved default, the intent stays implicit and the system chooses the
            // app.
            intent.setComponent(new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name
            ));
        }
        activity.startActivity(intent);
    }

    /**
     * Connects to the browser application and launches the given url.
     * @param context Context used to bind to the browser and launch the url
     * @param url Url to be opened
     */
    public final CustomTabsServiceConnection connectToBrowser(Context context, String url) {
        // Throws NullPointerException when no browser resolves at all.
        ResolveInfo info = BrowserDiscovery.INSTANCE.findPreferredBrowser(context);
        String packageName = info.activityInfo.packageName;
        CustomTabsServiceConnection customTabsConnectionCallback = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().build();
                // NO_HISTORY keeps the tab off the back stack once the user leaves it.
                tabsIntent.intent
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Select the chosen browser explicitly
                if (info.activityInfo != null) {
                    tabsIntent.intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                }
                tabsIntent.launchUrl(context, Uri.parse(url));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };

        if (!CustomTabsClient.bindCustomTabsService(context, packageName, customTabsConnectionCallback)) {
            // The browser offers no Custom Tabs service, so open the url in it directly
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            viewIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            context.startActivity(viewIntent);
        }
        // The caller gets the same callback object that was passed along with the package name.
        return customTabsConnectionCallback;
    }
}
