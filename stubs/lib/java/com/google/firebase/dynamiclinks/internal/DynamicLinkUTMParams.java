// Stand-in for com.google.firebase:firebase-dynamic-links' UTM parameters of a link payload (the library is not served).
// The payload carries no campaign data here, so the parameters are empty.
package com.google.firebase.dynamiclinks.internal;

public class DynamicLinkUTMParams {
    private final DynamicLinkData data;

    public DynamicLinkUTMParams(DynamicLinkData data) {
        this.data = data;
    }
}
