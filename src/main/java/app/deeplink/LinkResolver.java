package app.deeplink;

import android.content.Intent;

import components.ComponentHost;

import tasks.PendingTask;

public abstract class LinkResolver {
    public abstract PendingTask<DynamicLinkData> resolve(Intent intent);

    /**
     * Both lookups are synchronized on the class and resolve through the default component host.
     */
    public static synchronized LinkResolver getInstance() {
        return fromComponent(ComponentHost.getDefault());
    }

    public static synchronized LinkResolver fromComponent(ComponentHost host) {
        return host.get(LinkResolver.class);
    }
}
