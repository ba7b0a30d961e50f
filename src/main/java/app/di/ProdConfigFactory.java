package app.di;

import android.content.SharedPreferences;

import app.api.TierManager;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds the TierManager that ThreadsAPI and SocketManager take as input.
 */
final class ProdConfigFactory extends Lambda<TierManager> implements Function2<Scope, ParametersHolder, TierManager> {

    public static final ProdConfigFactory INSTANCE = new ProdConfigFactory();

    ProdConfigFactory() {
        super(2);
    }

    @Override
    public final TierManager invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The tier is always "PROD". The SharedPreferences passed alongside is the single file
        // from AppModules.
        return new TierManager("PROD", (SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
