package app.deeplink;

import android.net.Uri;

import clock.WallClock;

import linkdata.LinkParameters;
import linkdata.LinkPayload;

public class DynamicLinkData {
    private final LinkPayload data;

    public DynamicLinkData(LinkPayload data) {
        // A null payload is kept as is, and getLink then returns null.
        if (data == null) {
            this.data = null;
            return;
        }
        // A zero click timestamp is replaced with the current wall-clock time, which changes the
        // payload the caller passed in.
        if (data.getClickTimestamp() == 0) {
            WallClock clock = WallClock.getInstance();
            data.setClickTimestamp(clock.currentTimeMillis());
        }
        this.data = data;
        new LinkParameters(data);
    }

    public Uri getLink() {
        LinkPayload payload = this.data;
        String link = payload == null ? null : payload.getDeepLink();
        if (link == null ) return null;

        return Uri.parse(link);
    }
}
