package inbox;

import java.io.IOException;
import java.util.UUID;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.server.BackendServer;

/** Another seeded user acting on the backend replacement through its HTTP API, as their own app would. */
final class OtherUser {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final BackendServer server;
    private final String accessToken;

    private OtherUser(BackendServer server, String accessToken) {
        this.server = server;
        this.accessToken = accessToken;
    }

    static OtherUser signIn(BackendServer server, String email, String password) throws Exception {
        JSONObject result = new JSONObject(call(server, null, "auth/authorize", "email", email, "password", password)).getJSONObject("result");
        return new OtherUser(server, result.getJSONObject("account").getJSONObject("accessTokenInfo").getString("accessToken"));
    }

    /** The answer's "result", as JSON text. */
    String post(String path, String... form) throws IOException {
        return call(server, accessToken, path, form);
    }

    /** Posts a thread to a group, whose members see it in their feed; returns its id. */
    String postToGroup(String title, String text, String groupId) throws Exception {
        return new JSONObject(post("api/createContent", "title", title, "document", document(text), "parentType", "GROUP", "parentID", groupId,
                "orgID", "org1", "isPersonal", "false", "clientRequestUUID", UUID.randomUUID().toString(), "contentType", "THREAD"))
                .getJSONObject("result").getString("uid");
    }

    /** Posts a thread straight to these users, which gives each a request to respond; returns its id. */
    String postThread(String title, String text, String... toIds) throws Exception {
        return postThreadIn("org1", title, text, toIds);
    }

    /** Posts a thread straight to these users in this org; returns its id. */
    String postThreadIn(String orgId, String title, String text, String... toIds) throws Exception {
        String[] form = {"title", title, "document", document(text), "parentType", "USER", "orgID", orgId, "isPersonal", "false",
                "clientRequestUUID", UUID.randomUUID().toString(), "contentType", "THREAD"};
        String[] all = new String[form.length + toIds.length * 2];
        System.arraycopy(form, 0, all, 0, form.length);
        for (int i = 0; i < toIds.length; i++) {
            all[form.length + 2 * i] = "toIDs[]";
            all[form.length + 2 * i + 1] = toIds[i];
        }
        return new JSONObject(post("api/createContent", all)).getJSONObject("result").getString("uid");
    }

    /** A one-paragraph rich-text document. */
    static String document(String text) throws Exception {
        return new JSONObject().put("object", "document").put("nodes", new JSONArray().put(new JSONObject()
                .put("object", "block").put("type", "paragraph").put("nodes", new JSONArray().put(new JSONObject()
                        .put("object", "text").put("text", text))))).toString();
    }

    private static String call(BackendServer server, String token, String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server.apiUrl() + path).post(body.build());
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
