package app.di;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import collections.CollectionsKt;

import functions.Function1;

import lang.Unit;

import modules.DefinitionRegistry;
import modules.Module;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

import app.config.Definition;
import app.config.Definitions;
import app.config.Kind;

/**
 * Registers FirebaseCrashlytics in its own module, so it can be loaded or left out apart from the
 * data module.
 */
final class CrashlyticsModule extends Lambda implements Function1 {

    public static final CrashlyticsModule INSTANCE = new CrashlyticsModule();

    CrashlyticsModule() {
        super(1);
    }

    public final void invoke(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        CrashlyticsReporterFactory crashlyticsFactory = CrashlyticsReporterFactory.INSTANCE;
        Definitions definitions = Definitions.INSTANCE;
        // Registered as Kind.Factory. getInstance() returns the default Firebase app's reporter
        // each time, so callers still share one reporter.
        DefinitionRegistry.addDefinition(module.definitions(), new Definition(module.rootScope(), Reflection.getOrCreateKotlinClass(FirebaseCrashlytics.class), null, crashlyticsFactory, Kind.Factory, CollectionsKt.emptyList(), Module.makeOptionsWithDefaults(module, false, false, 2, null), null, 128, null));
    }

    /**
     * Casts to Module, so a different argument type throws ClassCastException. Always returns
     * Unit.INSTANCE.
     */
    @Override
    public Object invoke(Object p1) {
        invoke((Module) p1);
        return Unit.INSTANCE;
    }
}
