/*
 * Holds the three Koin modules the app loads and the SharedPreferences helper used by
 * SharedPreferencesFactory. Each module is built once, when the class initialises, from the
 * DataModule, PushModule or CrashlyticsModule declaration. Every getter call returns that same
 * Module object.
 */
package app.di;

import android.app.Application;
import android.content.SharedPreferences;

import org.koin.dsl.ModuleKt;

import org.koin.core.module.Module;

import kotlin.jvm.internal.Intrinsics;

public final class AppModules {
    /**
     * The first flag is Koin's createdAtStart. It is false here, so data definitions are built on
     * first lookup. The push and crashlytics modules below pass true.
     */
    private static final Module dataModule = ModuleKt.module(false, false, DataModule.INSTANCE);
    private static final Module pushModule = ModuleKt.module(true, false, PushModule.INSTANCE);
    private static final Module crashlyticsModule = ModuleKt.module(true, false, CrashlyticsModule.INSTANCE);

    public static final Module getDataModule() {
        return dataModule;
    }

    public static final Module getPushModule() {
        return pushModule;
    }

    public static final Module getCrashlyticsModule() {
        return crashlyticsModule;
    }

    public static final SharedPreferences provideSharedPreferences(Application app) {
        return createSharedPreferences(app);
    }

    private static final SharedPreferences createSharedPreferences(Application $this$createSharedPreferences) {
        // Mode 0 is Context.MODE_PRIVATE. The file is named after the package name, so every call
        // opens the same preferences file.
        SharedPreferences sharedPreferences = $this$createSharedPreferences.getSharedPreferences($this$createSharedPreferences.getPackageName(), 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }
}
