package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class BrowserDiscovery {
    public static final BrowserDiscovery INSTANCE = new BrowserDiscovery();

    /**
     * Probe URL used both to list browsers and to find the default one.
     */
    private static final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

    private BrowserDiscovery() {}

    // Returns a list of viable browser packages
    private List<ResolveInfo> queryBrowsers(Context context) {
        PackageManager pm = context.getPackageManager();

        // MATCH_ALL is only available from Android 6.0 on;
        // GET_RESOLVED_FILTER fills in ResolveInfo.filter
        int queryFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            queryFlag = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER;
        } else {
            queryFlag = PackageManager.GET_RESOLVED_FILTER;
        }

        // Get all apps that can handle VIEW intents
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(browserIntent, queryFlag);

        List<ResolveInfo> packages = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            // A package counts only if it also offers a service for the Custom Tabs action.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);

            // Only check full browser packages that offer a Custom Tabs service
            if (supportsWebUrls(info) && pm.resolveService(serviceIntent, 0) != null) {
                packages.add(info);
            }
        }
        return packages;
    }

    /**
     * Relies on info.filter being filled by GET_RESOLVED_FILTER. Only generic browsers pass: any
     * authority ties a filter to specific hosts, and both http and https must be listed.
     */
    private boolean supportsWebUrls(ResolveInfo info) {
        if (!info.filter.hasAction(Intent.ACTION_VIEW)
                || !info.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                || info.filter.schemesIterator() == null) {
            return false;
        }
        if (info.filter.authoritiesIterator() != null) {
            return false;
        }
        Iterator<String> schemes = info.filter.schemesIterator();
        boolean supportsHttp = false;
        boolean supportsHttps = false;
        while (schemes.hasNext()) {
            String scheme = schemes.next();
            supportsHttp |= "http".equals(scheme);
            supportsHttps |= "https".equals(scheme);
            // Stops as soon as both schemes are seen, so their order in the filter does not
            // matter.
            if (supportsHttp && supportsHttps) {
                return true;
            }
        }
        return false;
    }

    public final ResolveInfo findPreferredBrowser(Context context) {
        List<ResolveInfo> browserList = queryBrowsers(context);
        // Keyed by package, so a package with several matching activities keeps the last one.
        Map<String, ResolveInfo> browserInfos = new LinkedHashMap<>();
        for (ResolveInfo info : browserList) {
            browserInfos.put(info.activityInfo.packageName, info);
        }

        ResolveInfo defaultBrowserInfo = context.getPackageManager().resolveActivity(
                browserIntent,
                0
        );
        // Stays null when nothing resolves. containsKey(null) is then false, and branch A is
        // skipped.
        String defaultPackageName = null;
        ActivityInfo defaultActivityInfo;
        if (defaultBrowserInfo != null && (defaultActivityInfo = defaultBrowserInfo.activityInfo) != null) {
            defaultPackageName = defaultActivityInfo.packageName;
        }

        // Decide which Custom Tabs browser to use
        String preferredBrowser = null;
        if (browserInfos.containsKey(defaultPackageName)) {
            // A) If the Default is a Custom Tabs browser, then pick the Default
            preferredBrowser = defaultPackageName;
        } else if (browserInfos.containsKey("com.android.chrome")) {
            // B) Otherwise, if Chrome is installed, then pick Chrome
            preferredBrowser = "com.android.chrome";
        } else if (browserInfos.containsKey("com.sec.android.app.browser")) {
            // C) Otherwise, if Samsung is installed, then pick Samsung
            preferredBrowser = "com.sec.android.app.browser";
        } else if (browserInfos.containsKey("com.opera.browser")) {
            // D) Otherwise, if Opera is installed, then pick Opera
            preferredBrowser = "com.opera.browser";
        } else {
            // E) Otherwise, pick the first Custom Tabs browser found
            ResolveInfo first = browserList.isEmpty() ? null : browserList.get(0);
            if (first != null && first.activityInfo != null) {
                preferredBrowser = first.activityInfo.packageName;
            }
        }

        // Fall back to the default browser; throws if there is none
        if (preferredBrowser != null) {
            ResolveInfo preferredInfo = browserInfos.get(preferredBrowser);
            if (preferredInfo != null) {
                return preferredInfo;
            }
        }
        // Reached when no Custom Tabs browser was found. The result may then be an app without
        // Custom Tabs support.
        return Objects.requireNonNull(defaultBrowserInfo);
    }
}
