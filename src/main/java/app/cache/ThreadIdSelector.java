/*
 * Singleton function that returns a Notification's thread id, used by
 * NotificationStore.getUidsForGroup with mapNotNull so null ids are skipped; its behavior matches
 * ThreadIdMapper.
 */
package app.cache;

import com.zentelor.android.data.models.Notification;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ThreadIdSelector extends Lambda<String> implements Function1<Notification, String> {
    public static final ThreadIdSelector INSTANCE = new ThreadIdSelector();

    ThreadIdSelector() {
        super(1);
    }

    @Override
    public final String invoke(Notification it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getThreadId();
    }
}
