/*
 * Builds a Koin module by hand from the app's factories for Moshi, the API, the socket manager and
 * related services. It adds in-memory account storage and an AccountService stub that counts
 * refreshToken calls, then runs real requests against a local BackendServer. Each test gets a
 * fresh server, a fresh module and an empty stored account. The server's URLs are set as system
 * properties before Koin starts, and stop clears them after disconnecting the socket and stopping
 * Koin.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AccountPersistence;
import accounts.persistence.AccountRepository;
import accounts.persistence.AuthService;
import android.content.Context;
import android.content.SharedPreferences;
import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.SocketManager;
import app.api.ThreadsAPI;
import app.resources.AccountService;
import com.zentelor.android.accounts.AccessTokenInfo;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.zentelor.android.data.models.User;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinApplication;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Properties;
import org.koin.core.module.Module;
import org.koin.core.module.ModuleKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Response;
import stubs.server.BackendServer;

/**
 * The API client as the app wires it (ThreadsApiFactory: ThreadsAPI.create with AuthInterceptor,
 * UserAgentInterceptor, StandardResponseConverterFactory and the app's Moshi), against the backend
 * replacement on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadsApiClientTest {

    private BackendServer server;
    private ThreadsAPI api;
    private AuthService authService;
    /**
     * Counts calls to the AccountService stub's refreshToken.
     */
    private int pushTokenDrops;

    /**
     * Registers a Kind.Single definition through Koin's low-level BeanDefinition constructor so
     * that Java can supply a Function2 factory; each type is created on its first get and reused
     * after that.
     */
    private static <T> void single(Module module, Class<T> type, Function2<Scope, DefinitionParameters, T> factory) {
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition<>(module.getRootScope(),
                Reflection.getOrCreateKotlinClass(type), null, factory, Kind.Single, CollectionsKt.emptyList(),
                module.makeOptions(false, false), new Properties()));
    }

    /**
     * Resolves from the global Koin root scope with no qualifier or parameters, so it works only
     * between startKoin in start and stopKoin in stop.
     */
    private static <T> T get(Class<T> type) {
        return GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(type), null, null);
    }

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0, 0);
        server.loadSeed(Paths.get("stubs", "seed.json"));
        System.setProperty("threads.api", server.apiUrl());
        System.setProperty("threads.socket", server.socketUrl());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ThreadsApiClientTest", Context.MODE_PRIVATE);
        // Holds the current account in memory. AuthService reads and writes it through the
        // anonymous AccountPersistence, so a test's getAccount sees whatever was last saved, or
        // null.
        AtomicReference<Account> stored = new AtomicReference<>();

        Module module = new Module(false, false);
        single(module, SharedPreferences.class, (scope, params) -> prefs);
        single(module, app.api.TierManager.class, TierManagerFactory.INSTANCE);
        single(module, com.squareup.moshi.Moshi.class, MoshiFactory.INSTANCE);
        single(module, ThreadsAPI.class, ThreadsApiFactory.INSTANCE);
        single(module, app.api.DataStreamRegistry.class, DataStreamRegistryFactory.INSTANCE);
        single(module, SocketManager.class, SocketManagerFactory.INSTANCE);
        single(module, AuthService.class, (scope, params) -> new AuthService(new AccountPersistence() {
            @Override
            public Account getCurrentAccount() {
                return stored.get();
            }

            @Override
            public void saveAccount(Account account) {
                stored.set(account);
            }
        }));
        // AccountRepository gets the AuthService singleton from the global context, the same one
        // the test keeps in authService.
        single(module, AccountRepository.class, (scope, params) -> new AccountRepository(get(AuthService.class),
                new AccountService() {
                    @Override
                    public void refreshToken() {
                        pushTokenDrops++;
                    }

                    @Override
                    public void fetchToken() {
                    }

                    @Override
                    public void refresh() {
                    }
                }));
        // Starting Koin globally lets the factories and get resolve their dependencies.
        DefaultContextExtKt.startKoin(KoinApplication.Companion.init().modules(module));
        api = get(ThreadsAPI.class);
        authService = get(AuthService.class);
    }

    @After
    public void stop() {
        get(SocketManager.class).disconnect();
        DefaultContextExtKt.stopKoin();
        System.clearProperty("threads.api");
        System.clearProperty("threads.socket");
        server.close();
    }

    /**
     * Assumes success: the auth body is cast to the Account variant.
     */
    private Account signIn() throws Exception {
        Response<AuthorizationResponse> response = api.auth("ada@acme.test", "analytical-engine", null).execute();
        return ((AuthorizationResponse.Account) response.body()).getAccount();
    }

    /**
     * Copies the account with new refresh and access tokens, passing 3600 and the old expiry to
     * AccessTokenInfo; every other field is carried over.
     */
    private static Account withTokens(Account a, String refreshToken, String accessToken) {
        return a.copy(a.getFirstName(), a.getLastName(), a.getEmail(), a.getUid(), a.getAuthToken(), refreshToken,
                new AccessTokenInfo(accessToken, 3600, a.getAccessTokenInfo().getExpiresAt()));
    }

    @Test
    public void standardResponsesReadAsResultOrError() throws Exception {
        // {"result": ...} is unwrapped by StandardResponseConverter.
        assertEquals("u-ada", signIn().getUid());

        // {"error": ...} with a non-2xx status becomes Result.Error through the callback.
        Call<AuthorizationResponse> call = api.auth("ada@acme.test", "not-it", null);
        // Executing synchronously returns the raw 401 response, which is then passed to the
        // callback by hand instead of enqueuing the call.
        Response<AuthorizationResponse> response = call.execute();
        assertEquals(401, response.code());
        AtomicReference<Result<AuthorizationResponse>> result = new AtomicReference<>();
        new BaseResponseCallback<AuthorizationResponse>() {
            @Override
            public void onResult(Result<AuthorizationResponse> r) {
                result.set(r);
            }
        }.onResponse(call, response);
        // The message from the error body ends up in Result.Error.
        assertEquals(new Result.Error<AuthorizationResponse>("Incorrect email or password"), result.get());
    }

    @Test
    public void bearerTokenIsAddedAndRenewedOn401() throws Exception {
        Account account = signIn();
        // Once the account is saved, the interceptor has an access token to attach to the viewer
        // request.
        authService.saveAccount(account);
        User viewer = api.getViewer().execute().body();
        assertEquals("u-ada", viewer.getUid());

        // The server no longer takes the access token: the 401 makes the interceptor fetch a new one
        // through auth/token/ with the refresh token, store it, and send the request again.
        authService.saveAccount(withTokens(account, account.getRefreshToken(), "expired"));
        Response<User> retried = api.getViewer().execute();
        assertTrue(retried.isSuccessful());
        assertEquals("u-ada", retried.body().getUid());
        Account renewed = authService.getAccount();
        assertNotEquals("expired", renewed.getAccessTokenInfo().getAccessToken());
        // The renewed account holds no auth token, and the refreshToken counter stays at zero
        // because nothing signed out.
        assertNull(renewed.getAuthToken());
        assertEquals(0, pushTokenDrops);
    }

    @Test
    public void rejectedRefreshTokenSignsOut() throws Exception {
        authService.saveAccount(withTokens(signIn(), "not-a-refresh-token", "expired"));
        // Both tokens are rejected: the 401 reaches the caller, the stored account is cleared, and
        // the stub's refreshToken runs once.
        assertEquals(401, api.getViewer().execute().code());
        assertNull(authService.getAccount());
        assertEquals(1, pushTokenDrops);
    }
}
