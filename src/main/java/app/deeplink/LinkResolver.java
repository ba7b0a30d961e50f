/*
 * Abstract resolver that turns an Intent into an asynchronous Task of DynamicLinkData. Instances
 * come from a FirebaseApp's component registry, by default the default app.
 */
package app.deeplink;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.tasks.Task;

public abstract class LinkResolver {
    public abstract Task<DynamicLinkData> resolve(Intent intent);

    public static synchronized LinkResolver getInstance() {
        return fromComponent(FirebaseApp.getInstance());
    }

    public static synchronized LinkResolver fromComponent(FirebaseApp host) {
        return host.get(LinkResolver.class);
    }
}
