package app.di;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for the Crashlytics definition. It ignores both the scope and the parameters.
 */
final class CrashlyticsReporterFactory extends Lambda<FirebaseCrashlytics> implements Function2<Scope, ParametersHolder, FirebaseCrashlytics> {

    public static final CrashlyticsReporterFactory INSTANCE = new CrashlyticsReporterFactory();

    CrashlyticsReporterFactory() {
        super(2);
    }

    @Override
    public final FirebaseCrashlytics invoke(Scope $this$factory, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$factory, "$this$factory");
        Intrinsics.checkNotNullParameter(it, "it");
        // Firebase must be initialized before the first lookup, since getInstance reads the
        // default app.
        return FirebaseCrashlytics.getInstance();
    }
}
