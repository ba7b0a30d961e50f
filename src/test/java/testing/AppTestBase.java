package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.api.DataStreamRegistry;
import app.api.SocketManager;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.WeakObserverList;
import app.di.AppModules;
import app.login.LoginCoordinator;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zentelor.android.api.DataStreamType;
import com.zentelor.android.api.GenericDataStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import kotlin.jvm.JvmClassMappingKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
 * stubs/seed.json on free loopback ports, and the app pointed at it through the threads.api,
 * threads.socket and threads.assets properties. Each test gets a new application, which starts Koin again, so Koin is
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
        System.setProperty("threads.assets", server.apiUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("threads.api");
        System.clearProperty("threads.socket");
        System.clearProperty("threads.assets");
        server.close();
    }

    @Before
    public void startFirebase() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** The data streams the model caches listen to: those of the test that first made them. */
    private static DataStreamRegistry cacheStreams;

    /**
     * The model caches are Kotlin objects, one per class loader, which Robolectric keeps from test
     * to test, while each test starts a new application with its own Koin. Left as they are, they
     * would keep the first test's models and API client, and listen to the first test's data
     * streams only. Each test gets them as a new process would: each takes on the state of a newly
     * built one (no models, the API client of this test's Koin), and this test's data streams are
     * handed on to the streams they listen to, where nothing of an earlier test listens any more.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void renewModelCaches() throws Exception {
        DataStreamRegistry streams = koin(DataStreamRegistry.class);
        for (Class<?> type : ModelCache.class.getDeclaredClasses()) {
            if (!ModelCache.class.isAssignableFrom(type)) {
                continue;
            }
            Object current = type.getField("INSTANCE").get(null);
            if (cacheStreams == null) {
                continue; // made just now, against this test's Koin
            }
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Class<?> level = type; level != Object.class; level = level.getSuperclass()) {
                for (Field field : level.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(current, field.get(fresh));
                    }
                }
            }
        }
        if (cacheStreams == null) {
            cacheStreams = streams;
            return;
        }
        Field observers = WeakObserverList.class.getDeclaredField("observers");
        observers.setAccessible(true);
        for (Method getter : DataStreamRegistry.class.getMethods()) {
            if (getter.getReturnType() == GenericDataStream.class) {
                WeakObserverList<Object> listened = ((GenericDataStream<Object>) getter.invoke(cacheStreams)).getOnUpdate();
                ((Map<Object, ?>) observers.get(listened)).keySet().removeIf(owner -> !(owner instanceof ModelCache));
                ((GenericDataStream<Object>) getter.invoke(streams)).getOnUpdate().addObserver(cacheStreams, listened::notifyObservers);
            }
        }
    }

    @After
    public void stopKoin() {
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        if (GlobalContext.INSTANCE.getOrNull() != null) {
            // The app's process ends with the test: its socket closes, so no update reaches a later test.
            koin(SocketManager.class).disconnect();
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

    /** Posts a thread as this user to a group, whose members see it in their feed; returns its id. */
    protected static String postToGroup(String userId, String title, String text, String groupId) throws Exception {
        return (String) server.actAs(userId, "api/createContent", "title", title, "document", paragraph(text), "parentType", "GROUP",
                "parentID", groupId, "orgID", "org1", "isPersonal", "false", "clientRequestUUID", UUID.randomUUID().toString(),
                "contentType", "THREAD").get("uid");
    }

    /** A one-paragraph rich-text document, as the app's composers write it. */
    protected static String paragraph(String text) throws JSONException {
        return new JSONObject().put("object", "document").put("nodes", new JSONArray().put(new JSONObject()
                .put("object", "block").put("type", "paragraph").put("nodes", new JSONArray().put(new JSONObject()
                        .put("object", "text").put("text", text))))).toString();
    }

    /** Lets the main thread run until the condition holds, or for a few seconds, for what comes over the socket. */
    protected static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** Lets the main thread run until the user's app listens to every stream but OTHER: what the server changes from then on reaches it. */
    protected static void settleUntilListening(String userId) {
        settleUntil(() -> server.tappedSources(userId) >= DataStreamType.values().length - 1);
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
        // An asynchronous call is in flight until its callback has handed the answer to the main
        // thread; the socket's web socket reads in its callback for as long as it is open.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals("okhttp3.RealCall") && frame.getMethodName().equals("getResponseWithInterceptorChain")
                        || frame.getClassName().equals("okhttp3.RealCall$AsyncCall") && frame.getMethodName().equals("execute"))
                && Arrays.stream(stack).noneMatch(frame -> frame.getClassName().startsWith("okhttp3.internal.ws.")));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
