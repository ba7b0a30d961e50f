/*
 * Checks the Koin graph and crash reporting set up by the ThreadsApplication that the test runner
 * starts. The first test walks each definition of the data, push and crash-reporting modules and
 * resolves it under every type it is bound to. It collects failures rather than stopping at the
 * first one. The other tests read single objects through koin().
 */
package com.zentelor.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import analytics.Analytics;
import app.di.AppModules;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import org.junit.Test;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.module.Module;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;

/**
 * The application as the manifest starts it: Koin with the data, push and crash-reporting modules,
 * every definition resolvable, crash reporting on and fed by the analytics trackers.
 */
public class ThreadsApplicationTest extends AppTestBase {

    @Test
    public void everyDefinitionOfTheThreeModulesResolves() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThreadsApplication);
        Koin koin = GlobalContext.INSTANCE.get();
        List<String> failures = new ArrayList<>();
        int resolved = 0;
        for (Module module : Arrays.asList(AppModules.getDataModule(), AppModules.getPushModule(), AppModules.getCrashlyticsModule())) {
            for (BeanDefinition<?> definition : module.getDefinitions()) {
                // A definition is resolved once for its primary type and once per secondary type,
                // since each binding can fail separately.
                List<KClass<?>> types = new ArrayList<>();
                types.add(definition.getPrimaryType());
                types.addAll(definition.getSecondaryTypes());
                for (KClass<?> type : types) {
                    try {
                        // The definition's qualifier is passed so that named definitions of a
                        // shared type resolve to their own instance.
                        Object instance = koin.get(type, definition.getQualifier(), null);
                        assertTrue(JvmClassMappingKt.getJavaClass(type).isInstance(instance));
                        resolved++;
                    } catch (Throwable e) {
                        failures.add(type + " " + definition.getQualifier() + ": " + e);
                    }
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        // The floor on the count catches modules that come back empty, a case in which the failure
        // list would also be empty.
        assertTrue(resolved > 40);
    }

    @Test
    public void crashReportingIsOnAndReceivesTheAppsErrors() {
        FirebaseCrashlytics crashlytics = koin(FirebaseCrashlytics.class);
        assertTrue(crashlytics.isCrashlyticsCollectionEnabled());

        IllegalStateException failure = new IllegalStateException("socket payload");
        // contains uses equals, which for exceptions is identity, so Crashlytics must have
        // recorded this very exception object.
        Analytics.error("ThreadsApplicationTest", failure, "bad payload");
        assertTrue(crashlytics.getRecordedExceptions().contains(failure));
    }

    @Test
    public void theSessionIsOneObjectUnderBothNames() {
        // Both types must resolve to the same instance, not to two equal ones.
        assertSame(koin(accounts.persistence.AuthService.class), koin(app.core.UserSession.class));
    }
}
