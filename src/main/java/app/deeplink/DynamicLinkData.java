/*
 * Wraps a Firebase dynamic link payload, filling in a missing click time and exposing its deep
 * link as a Uri.
 */
package app.deeplink;

import android.net.Uri;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

import com.google.firebase.dynamiclinks.internal.DynamicLinkUTMParams;

public class DynamicLinkData {
    private final com.google.firebase.dynamiclinks.internal.DynamicLinkData data;

    public DynamicLinkData(com.google.firebase.dynamiclinks.internal.DynamicLinkData data) {
        if (data == null) {
            this.data = null;
            return;
        }
        // Zero means no click time was recorded, so the current wall-clock time is stored on the
        // payload itself.
        if (data.getClickTimestamp() == 0) {
            Clock clock = DefaultClock.getInstance();
            data.setClickTimestamp(clock.currentTimeMillis());
        }
        this.data = data;
        new DynamicLinkUTMParams(data);
    }

    public Uri getLink() {
        com.google.firebase.dynamiclinks.internal.DynamicLinkData payload = this.data;
        String link = payload == null ? null : payload.getDeepLink();
        // No payload or no deep link yields null instead of a parsed Uri.
        if (link == null ) return null;

        return Uri.parse(link);
    }
}
