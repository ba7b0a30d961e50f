/*
 * Exercises the backend test server over real HTTP and a websocket with the same client stack the
 * app uses, so the server is checked against the app's request and response formats. Each test
 * starts a fresh server on a free port, loads the seed file, and closes the server and any socket
 * afterwards. api() builds a new Retrofit client on each call, and its interceptor reads the
 * account field at request time, so reassigning account switches user or token between calls. One
 * test covers sign-in, token expiry and refresh, and posting and reading a feed as two users. The
 * other covers socket subscriptions and catching up through getLatestEvents.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.api.StandardResponseConverterFactory;
import com.squareup.moshi.Moshi;
import com.zentelor.android.accounts.Account;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.zentelor.android.accounts.AuthorizationResponseAdapter;
import com.zentelor.android.accounts.GetAccessTokenResponse;
import com.zentelor.android.api.DefaultStandardResponse;
import com.zentelor.android.data.models.User;
import io.socket.client.IO;
import io.socket.client.Socket;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Drives the backend replacement the way the app's client does: Retrofit with form-encoded POSTs,
 * the app's StandardResponseConverterFactory before Moshi, bearer tokens as AuthInterceptor sets
 * them (the refresh token on auth/token/, the access token elsewhere), and the real socket.io-client,
 * on Android as the app runs (Robolectric; surefire says java.vm.name=Dalvik for Retrofit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendServerTest {

    /** The ThreadsAPI endpoints this test calls, declared as ThreadsAPI declares them. */
    interface Api {
        @FormUrlEncoded
        @POST("auth/authorize/")
        Call<AuthorizationResponse> auth(@Field("email") String email, @Field("password") String password);

        /**
         * Sends no form body; the refresh token goes in the Authorization header set by the
         * interceptor.
         */
        @POST("auth/token/")
        Call<GetAccessTokenResponse> getAccessToken();

        @POST("api/getViewer/")
        Call<User> getViewer();

        @FormUrlEncoded
        @POST("api/createContent/")
        Call<Map<String, Object>> addThread(@Field("title") String title, @Field("document") String document,
                @Field("parentType") String parentType, @Field("parentID") String parentId, @Field("orgID") String orgId,
                @Field("isPersonal") boolean isPersonal, @Field("clientRequestUUID") String requestId,
                @Field("toIDs[]") List<String> toIds, @Field("toEmails[]") List<String> toEmails,
                @Field("contentType") String contentType);

        @FormUrlEncoded
        @POST("api/getFeed/")
        Call<Map<String, Object>> getFeed(@Field("n") int n, @Field("groupID") String groupId, @Field("orgID") String orgId,
                @Field("isFeed") boolean isFeed, @Field("isDirect") boolean isDirect, @Field("isPersonal") boolean isPersonal,
                @Field("fields") List<String> fields, @Field("beforeTimestamp") String beforeTimestamp);

        @FormUrlEncoded
        @POST("api/getLatestEvents")
        Call<Map<String, Object>> getLatestEvents(@Field("latestEventAt") String latestEventAt);
    }

    /**
     * A one-paragraph rich-text document as a JSON string; the feed test expects its text back as
     * the thread's plaintext.
     */
    private static final String DOCUMENT = "{\"object\":\"document\",\"nodes\":[{\"object\":\"block\",\"type\":\"paragraph\","
            + "\"nodes\":[{\"object\":\"text\",\"text\":\"Ship it on Friday\"}]}]}";

    /**
     * The adapter decodes the authorization response into its account variant, and the same Moshi
     * also decodes error bodies.
     */
    private final Moshi moshi = new Moshi.Builder().add(new AuthorizationResponseAdapter()).build();
    private BackendServer server;
    private Account account;
    private Socket socket;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and apiUrl and socketUrl then report the actual
        // addresses.
        server = BackendServer.start(0);
        server.loadSeed(Paths.get("stubs", "seed.json"));
    }

    @After
    public void stopServer() {
        // Only the socket test creates a socket.
        if (socket != null) {
            socket.disconnect();
        }
        server.close();
    }

    private Api api() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Before sign-in no Authorization header is added, because auth/authorize/ is called
            // without one.
            if (account == null) {
                return chain.proceed(request);
            }
            // Any URL with a "token" path segment, such as auth/token/, gets the refresh token;
            // every other request gets the access token.
            String token = request.url().pathSegments().contains("token") ? account.getRefreshToken()
                    : account.getAccessTokenInfo().getAccessToken();
            return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
        }).build();
        // Retrofit asks converter factories in the order added, so
        // StandardResponseConverterFactory gets the first chance at each response type before
        // Moshi.
        return new Retrofit.Builder().baseUrl(server.apiUrl()).client(client)
                .addConverterFactory(new StandardResponseConverterFactory())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build().create(Api.class);
    }

    private Account signIn(String email, String password) throws Exception {
        Response<AuthorizationResponse> response = api().auth(email, password).execute();
        assertTrue(response.isSuccessful());
        // The cast expects a successful sign-in to decode as the Account variant.
        return ((AuthorizationResponse.Account) response.body()).getAccount();
    }

    private String postThread(String title) throws Exception {
        Map<String, Object> created = api().addThread(title, DOCUMENT, "group", "g-general", "org1", false,
                UUID.randomUUID().toString(), Collections.emptyList(), Collections.emptyList(), "thread").execute().body();
        return (String) created.get("uid");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> groupFeed() throws Exception {
        Map<String, Object> feed = api().getFeed(20, "g-general", "org1", false, false, false,
                Collections.singletonList("title"), "").execute().body();
        // The feed's threads arrive as a list of maps, one per thread, newest first as the
        // assertions check.
        return (List<Map<String, Object>>) feed.get("threads");
    }

    @Test
    public void signInRefreshPostAndReadTheFeed() throws Exception {
        Response<AuthorizationResponse> wrong = api().auth("ada@acme.test", "not-it").execute();
        // A wrong password gives 401, and the error body still parses as DefaultStandardResponse.
        assertEquals(401, wrong.code());
        assertEquals("Incorrect email or password",
                moshi.adapter(DefaultStandardResponse.class).fromJson(wrong.errorBody().string()).getError());

        account = signIn("ada@acme.test", "analytical-engine");
        assertEquals("u-ada", account.getUid());
        assertEquals(3600, account.getAccessTokenInfo().getExpiresIn());
        assertEquals("u-ada", api().getViewer().execute().body().getUid());

        // After the server expires access tokens, the old access token is rejected while the
        // refresh token still works.
        server.expireAccessTokens();
        assertEquals(401, api().getViewer().execute().code());
        GetAccessTokenResponse refreshed = api().getAccessToken().execute().body();
        assertNotEquals(account.getAccessTokenInfo().getAccessToken(), refreshed.getAccessTokenInfo().getAccessToken());
        // Rebuilds the account with the refreshed tokens so the interceptor uses them; the fifth
        // argument is passed as null.
        account = account.copy(account.getFirstName(), account.getLastName(), account.getEmail(), account.getUid(), null,
                refreshed.getRefreshToken(), refreshed.getAccessTokenInfo());
        User viewer = api().getViewer().execute().body();
        assertEquals("Ada", viewer.getFirstName());
        assertTrue(viewer.getOrgIds().contains("org1"));

        String threadId = postThread("Launch date");
        List<Map<String, Object>> threads = groupFeed();
        assertEquals(threadId, threads.get(0).get("uid"));
        assertEquals("Launch date", threads.get(0).get("title"));
        assertEquals("Ship it on Friday", threads.get(0).get("plaintext"));
        // The seeded welcome thread comes right after the new post.
        assertEquals("t-welcome", threads.get(1).get("uid"));

        // The other member sees the new thread, unread, in the same group feed.
        account = signIn("bob@acme.test", "difference-engine");
        Map<String, Object> seenByBob = groupFeed().get(0);
        assertEquals(threadId, seenByBob.get("uid"));
        assertEquals(false, seenByBob.get("isRead"));

        Account stale = account;
        // Swapping in an unknown refresh token must make auth/token/ answer 401.
        account = stale.copy(stale.getFirstName(), stale.getLastName(), stale.getEmail(), stale.getUid(), null,
                "not-a-refresh-token", stale.getAccessTokenInfo());
        assertEquals(401, api().getAccessToken().execute().code());
    }

    @Test
    public void socketPushesNewThreadAndLatestEventsCatchesUp() throws Exception {
        Account bob = signIn("bob@acme.test", "difference-engine");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        IO.Options options = new IO.Options();
        // Connects over websocket only, without starting on polling and upgrading.
        options.transports = new String[]{"websocket"};
        options.upgrade = false;
        socket = IO.socket(server.socketUrl(), options);
        // Subscriptions are sent once connected: one "tap" message per data source, each carrying
        // the access token and viewer id.
        socket.on(Socket.EVENT_CONNECT, args -> {
            for (String source : new String[]{"newThreads", "notificationUpdates"}) {
                socket.emit("message", new JSONObject(Json.obj("method", "tap", "dataSource", source,
                        "accessToken", bob.getAccessTokenInfo().getAccessToken(), "viewerID", "u-bob")).toString());
            }
        });
        // Socket callbacks run off the test thread, so messages are queued for the test to poll.
        socket.on("message", args -> received.add(args[0].toString()));
        socket.connect();
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms for up to 10 s until the server has recorded both subscriptions, so
        // the post below cannot happen before them.
        while (server.tappedSources("u-bob") < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(2, server.tappedSources("u-bob"));

        account = signIn("ada@acme.test", "analytical-engine");
        String threadId = postThread("Socket news");

        String newThreads = null;
        // Up to two messages are read, since a notificationUpdates message may arrive before the
        // newThreads one; each poll waits up to 10 s.
        for (int i = 0; i < 2 && newThreads == null; i++) {
            String message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            if (message.contains("\"dataSource\":\"newThreads\"")) {
                newThreads = message;
            }
        }
        assertNotNull(newThreads);
        JSONObject update = new JSONObject(newThreads);
        assertEquals("update", update.getString("type"));
        // The event maps each new thread's id to its data.
        assertEquals("Socket news", update.getJSONObject("event").getJSONObject(threadId).getString("title"));

        // Catching up from before the post returns the same update to Bob, and nothing of Ada's.
        account = bob;
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> missed = (List<Map<String, Object>>) api().getLatestEvents("2000-01-01T00:00:00.000Z")
                .execute().body().get("newEvents");
        boolean found = false;
        for (Map<String, Object> payload : missed) {
            Map<?, ?> event = (Map<?, ?>) payload.get("eventPayload");
            // found is ORed in, so any one matching newThreads event containing the thread is
            // enough.
            found |= "newThreads".equals(event.get("dataSource")) && ((Map<?, ?>) event.get("event")).containsKey(threadId);
        }
        assertTrue(found);
    }
}
