/*
 * Koin definition function that supplies FirebaseCrashlytics for CrashlyticsModule by delegating
 * to the library's own accessor.
 */
package app.di;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CrashlyticsReporterFactory extends Lambda<FirebaseCrashlytics> implements Function2<Scope, DefinitionParameters, FirebaseCrashlytics> {

    public static final CrashlyticsReporterFactory INSTANCE = new CrashlyticsReporterFactory();

    CrashlyticsReporterFactory() {
        super(2);
    }

    @Override
    public final FirebaseCrashlytics invoke(Scope $this$factory, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$factory, "$this$factory");
        Intrinsics.checkNotNullParameter(it, "it");
        // getInstance() relies on the default Firebase app. If that app is not initialised before
        // the first lookup, the call throws.
        return FirebaseCrashlytics.getInstance();
    }
}
