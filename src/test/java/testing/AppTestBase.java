package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.di.AppModules;
import app.login.LoginCoordinator;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.google.firebase.FirebaseApp;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import kotlin.LazyKt;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.BackendServer;

/**
 * Base of the tests that run the app as the manifest starts it (ThreadsApplication, then its
 * activities) against the backend replacement: one server per test class, loaded with
 * stubs/seed.json on free loopback ports, and the app pointed at it through the threads.api and
 * threads.socket properties. Each test gets a new application, which starts Koin again, so Koin is
 * stopped after each test. Android starts FirebaseApp through the manifest's FirebaseInitProvider;
 * Robolectric installs no content providers, so the tests start it as that provider would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        server.loadSeed(Paths.get("stubs", "seed.json"));
        System.setProperty("threads.api", server.apiUrl());
        System.setProperty("threads.socket", server.socketUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("threads.api");
        System.clearProperty("threads.socket");
        server.close();
    }

    @Before
    public void startFirebase() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /**
     * The model caches are objects, made once per JVM as once per process on Android, and they keep
     * the backend client of the Koin they first met (an earlier test's, whose server may be gone).
     * Each test is a new app: its caches start empty and take the client from its own Koin.
     */
    @Before
    public void emptyModelCaches() throws Exception {
        for (ModelCache<?> cache : Arrays.asList(ModelCache.ThreadCache.INSTANCE, ModelCache.UserCache.INSTANCE, ModelCache.GroupCache.INSTANCE,
                ModelCache.OrgCache.INSTANCE, ModelCache.UserListCache.INSTANCE, ModelCache.FileCache.INSTANCE)) {
            for (Field field : ModelCache.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getName().equals("repository$delegate")) {
                    field.set(cache, LazyKt.lazy(() -> koin(ThreadsAPI.class)));
                } else if (field.get(cache) instanceof Map) {
                    ((Map<?, ?>) field.get(cache)).clear();
                } else if (field.get(cache) instanceof Set) {
                    ((Set<?>) field.get(cache)).clear();
                }
            }
        }
        ModelCache.UserListCache.INSTANCE.setInitialized(false);
    }

    @After
    public void stopKoin() {
        FirebaseApp.clearInstancesForTest();
        if (GlobalContext.INSTANCE.getOrNull() != null) {
            GlobalContext.INSTANCE.unloadKoinModules(Arrays.asList(AppModules.getDataModule(), AppModules.getPushModule(), AppModules.getCrashlyticsModule()));
            GlobalContext.INSTANCE.stopKoin();
        }
    }

    /** What the app's Koin gives for this type. */
    protected static <T> T koin(Class<T> type) {
        return GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }

    /** Signs in as a seeded user through the API and hands the account to the app, as the sign-in screen does. */
    protected static Account signIn(String email, String password) throws Exception {
        AuthorizationResponse response = koin(ThreadsAPI.class).auth(email, password, null).execute().body();
        Account account = ((AuthorizationResponse.Account) response).getAccount();
        koin(LoginCoordinator.class).onAccountReady(account);
        return account;
    }

    /**
     * Lets the main thread run what was posted to it, answers from the backend included, for a
     * while; then, without moving the clock further, until no call to the backend is in flight
     * (a busy machine answers late).
     */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            pause(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long end = System.currentTimeMillis() + 20_000;
        do {
            pause(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (callsInFlight() && System.currentTimeMillis() < end);
    }

    /** A call to the backend is in flight while some thread (OkHttp's or the caller's) runs its interceptor chain. */
    private static boolean callsInFlight() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals("okhttp3.RealCall") && frame.getMethodName().equals("getResponseWithInterceptorChain")));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
