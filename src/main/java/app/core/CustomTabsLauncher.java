package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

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
    public final n.c_2 connectToBrowser(Context context, String url) {
        // Throws NullPointerException when no browser resolves at all.
        ResolveInfo info = BrowserDiscovery.INSTANCE.findPreferredBrowser(context);
        String packageName = info.activityInfo.packageName;
        n.c_2 customTabsConnectionCallback = new n.c_2() {
            @Override
            public void a(ComponentName name, n.a_2 client) {
                n.b_2 tabsIntent = new n.b_2.a_2().a();
                // NO_HISTORY keeps the tab off the back stack once the user leaves it.
                tabsIntent.a
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Select the chosen browser explicitly
                if (info.activityInfo != null) {
                    tabsIntent.a.setComponent(new ComponentName(packageName, info.activityInfo.name));
                }
                tabsIntent.a(context, Uri.parse(url));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };

        n.a_2.a(context, packageName, customTabsConnectionCallback);
        // The caller gets the same callback object that was passed along with the package name.
        return customTabsConnectionCallback;
    }
}
