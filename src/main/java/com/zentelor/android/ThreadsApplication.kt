package com.zentelor.android

import analytics.Analytics
import analytics.FirebaseTracker
import analytics.ToastyTracker
import android.app.Application
import com.github.anrwatchdog.ANRWatchDog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.di.AppModules
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.module.Module

/**
 * This class initializes Koin injector and Crashlytics module. It can be extended to override the respective modules.
 */
open class ThreadsApplication : Application() {

    /**
     * Subclasses override this to replace the module that supplies FirebaseCrashlytics; onCreate
     * resolves it from Koin, so any replacement must still provide one.
     */
    open fun getInjectionModule(): Module = AppModules.getCrashlyticsModule()

    override fun onCreate() {
        super.onCreate()

        // Koin must be started before getKoin() below; resolving FirebaseCrashlytics earlier would
        // throw.
        startKoin {
            androidContext(this@ThreadsApplication)
            androidLogger(Level.DEBUG)

            modules(
                listOf(
                    AppModules.getDataModule(),
                    AppModules.getPushModule(),
                    getInjectionModule()
                )
            )
        }

        // Initialize crashlytics
        val crashlytics = getKoin().get<FirebaseCrashlytics>()
        crashlytics.setCrashlyticsCollectionEnabled(true)
        // Errors reported by the background task are recorded in Crashlytics
        ANRWatchDog()
            .setReportMainThreadOnly()
            .setANRListener { crashlytics.recordException(it) }
            .start()

        // Add analytics
        Analytics.addTracker(ToastyTracker())
        Analytics.addTracker(FirebaseTracker(crashlytics))
    }
}
