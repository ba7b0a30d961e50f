/*
 * Declares the crashlytics module's content: one FirebaseCrashlytics definition produced by
 * CrashlyticsReporterFactory. AppModules hands this object to ModuleKt.module, which calls the
 * generic invoke(Object), and that casts and forwards to invoke(Module).
 */
package app.di;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.koin.core.module.ModuleKt;
import org.koin.core.module.Module;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Definitions;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Properties;

final class CrashlyticsModule extends Lambda implements Function1 {

    public static final CrashlyticsModule INSTANCE = new CrashlyticsModule();

    CrashlyticsModule() {
        super(1);
    }

    public final void invoke(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        CrashlyticsReporterFactory crashlyticsFactory = CrashlyticsReporterFactory.INSTANCE;
        Definitions definitions = Definitions.INSTANCE;
        // Kind.Factory makes Koin call the factory on every lookup, but the factory returns
        // FirebaseCrashlytics.getInstance(), so callers still end up with the library's shared
        // instance.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(FirebaseCrashlytics.class), null, crashlyticsFactory, Kind.Factory, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
    }

    @Override
    public Object invoke(Object p1) {
        // The cast assumes Koin passes a Module. Returning Unit satisfies the Function1 contract.
        invoke((Module) p1);
        return Unit.INSTANCE;
    }
}
