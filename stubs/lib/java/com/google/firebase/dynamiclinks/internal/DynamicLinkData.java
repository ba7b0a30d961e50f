// Stand-in for com.google.firebase:firebase-dynamic-links' internal link payload (the library is not served).
package com.google.firebase.dynamiclinks.internal;

public class DynamicLinkData {
    private final String deepLink;
    private long clickTimestamp;

    public DynamicLinkData(String deepLink, long clickTimestamp) {
        this.deepLink = deepLink;
        this.clickTimestamp = clickTimestamp;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public void setClickTimestamp(long clickTimestamp) {
        this.clickTimestamp = clickTimestamp;
    }
}
