/*
 * Koin definition function that builds the ThreadsAPI single through its companion factory from
 * the TierManager and Moshi singles.
 */
package app.di;

import com.squareup.moshi.Moshi;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.api.ThreadsAPI;
import app.api.TierManager;

final class ThreadsApiFactory extends Lambda<ThreadsAPI> implements Function2<Scope, DefinitionParameters, ThreadsAPI> {

    public static final ThreadsApiFactory INSTANCE = new ThreadsApiFactory();

    ThreadsApiFactory() {
        super(2);
    }

    @Override
    public final ThreadsAPI invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // TierManager is resolved before Moshi, and both come from DataModule. The returned
        // instance is the one GroupListStore, SocketManager and UserPreferencesStore later
        // receive.
        return ThreadsAPI.Companion.create((TierManager) $this$single.get(Reflection.getOrCreateKotlinClass(TierManager.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
