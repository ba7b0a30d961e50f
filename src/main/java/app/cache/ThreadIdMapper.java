/*
 * Singleton function that returns a Notification's thread id. NotificationStore.getAllThreadIds
 * uses it with mapNotNull, so notifications without a thread id are skipped.
 */
package app.cache;

import com.zentelor.android.data.models.Notification;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ThreadIdMapper extends Lambda<String> implements Function1<Notification, String> {
    public static final ThreadIdMapper INSTANCE = new ThreadIdMapper();

    ThreadIdMapper() {
        super(1);
    }

    @Override
    public final String invoke(Notification it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getThreadId();
    }
}
