/*
 * Koin definition function that builds the SocketManager single from five other singles in
 * DataModule.
 */
package app.di;

import com.squareup.moshi.Moshi;

import accounts.persistence.AuthService;

import app.api.DataStreamRegistry;
import app.api.SocketManager;
import app.api.ThreadsAPI;
import app.api.TierManager;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class SocketManagerFactory extends Lambda<SocketManager> implements Function2<Scope, DefinitionParameters, SocketManager> {

    public static final SocketManagerFactory INSTANCE = new SocketManagerFactory();

    SocketManagerFactory() {
        super(2);
    }

    @Override
    public final SocketManager invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolves TierManager, Moshi, AuthService, DataStreamRegistry and ThreadsAPI in that
        // order. ThreadsAPI itself needs TierManager and Moshi, which are already built by then.
        // Any missing definition throws before the SocketManager is constructed.
        return new SocketManager((TierManager) $this$single.get(Reflection.getOrCreateKotlinClass(TierManager.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null), (AuthService) $this$single.get(Reflection.getOrCreateKotlinClass(AuthService.class), null, null), (DataStreamRegistry) $this$single.get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, null), (ThreadsAPI) $this$single.get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null));
    }
}
