/*
 * Stand-in for the app's backend (the Threads service behind app.api.ThreadsAPI and
 * app.api.SocketManager), which can't be had: a small working replacement that keeps everything in
 * memory. HTTP on 127.0.0.1 (JDK HttpServer): form-encoded POSTs answered as {"result": ...} in the
 * app's model shapes, errors as {"error": "..."} with a non-2xx status (what
 * StandardResponseConverter and ResponseUtilsKt.parseErrorResponse read). Every answer is computed
 * from what earlier requests (or the seed file) stored. Emails the real service would send are kept
 * in outbox(). The socket.io side is SocketHub.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each POST path maps to a handler lambda in routes, filled once by the constructor; serve decodes
 * the body into a Req (form fields, multipart parts, or raw JSON under _json), runs the handler
 * while holding the server's lock, and wraps the result, while GET answers emoji data, uploaded
 * file bytes and the sso/start redirect. Handlers read and change the shared maps, whose
 * underscore keys stay server-side and are left out by the JSON views. Changes reach clients
 * through publish, which appends to the events that api/getLatestEvents replays and pushes them on
 * SocketHub. Req.viewer checks bearer tokens made by issueAccessToken.
 */
public final class BackendServer implements AutoCloseable {

    /** An answer with an HTTP status and {"error": message}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its form fields (repeated ones in order), uploaded parts and bearer token. */
    final class Req {
        final Map<String, List<String>> form;
        final Map<String, byte[]> parts = new HashMap<>();
        final Map<String, String> partTypes = new HashMap<>();
        final Map<String, String> partNames = new HashMap<>();
        final String bearer;

        Req(Map<String, List<String>> form, String bearer) {
            this.form = form;
            this.bearer = bearer;
        }

        String str(String name) {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String need(String name) {
            String value = str(name);
            if (value == null) {
                throw new ApiError(400, "Missing parameter " + name);
            }
            return value;
        }

        List<String> all(String name) {
            List<String> values = form.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        boolean flag(String name) {
            String value = str(name);
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }

        int num(String name, int fallback) {
            try {
                return Integer.parseInt(str(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The signed-in user of an API call; an unknown or expired access token answers 401. */
        Map<String, Object> viewer() {
            AccessToken token = bearer == null ? null : accessTokens.get(bearer);
            if (token == null || token.expiresAtMs < clock()) {
                throw new ApiError(401, "Invalid access token");
            }
            return users.get(token.userId);
        }

        String viewerId() {
            return (String) viewer().get("uid");
        }
    }

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    static final class AccessToken {
        final String userId;
        final long expiresAtMs;

        AccessToken(String userId, long expiresAtMs) {
            this.userId = userId;
            this.expiresAtMs = expiresAtMs;
        }
    }

    static final int ACCESS_TOKEN_SECONDS = 3600;
    static final String APP_LINK = "https://app.example";
    static final String EPOCH = Json.iso(0);

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private SocketHub socket;
    private long lastClock;
    private final AtomicLong nextUid = new AtomicLong(1000);

    // --- stored state ---
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, AccessToken> accessTokens = new HashMap<>();
    final Map<String, String> magicTokens = new HashMap<>();
    final Map<String, String> ssoTokens = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Set<String> signUpFlowTokens = new LinkedHashSet<>();
    final Set<String> waitlist = new LinkedHashSet<>();
    private boolean signUpOpen = true;
    final Set<String> secondFactorUsers = new LinkedHashSet<>();
    /** Gates that differ for one user (a seed's "gateKeepers"), over the service's own. */
    final Map<String, Map<String, Object>> userGates = new HashMap<>();
    final Map<String, String> secondFactorCodes = new HashMap<>();
    final Map<String, String[]> verificationCodes = new HashMap<>();
    final Map<String, Map<String, Object>> activationTokens = new HashMap<>();
    final Map<String, String> emailVerificationTokens = new HashMap<>();
    final Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    final Map<String, Set<String>> favoriteGroups = new HashMap<>();
    final Map<String, Map<String, Object>> threads = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> drafts = new LinkedHashMap<>();
    final Map<String, String> contentByClientRequest = new HashMap<>();
    final Map<String, List<Map<String, Object>>> reactions = new HashMap<>();
    final Map<String, Map<String, Map<String, Object>>> followUps = new HashMap<>();
    final Map<String, Map<String, Object>> requestItems = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> notifications = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> seenStates = new HashMap<>();
    final Map<String, List<Map<String, Object>>> revisions = new HashMap<>();
    final Map<String, Map<String, Object>> invitationLinks = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> invitations = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    final Map<String, byte[]> fileBytes = new HashMap<>();
    final Map<String, Map<String, Object>> preferences = new HashMap<>();
    final Map<String, List<Map<String, Object>>> recentSearches = new HashMap<>();
    final Map<String, Map<String, Object>> userLists = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> threadTemplates = new LinkedHashMap<>();
    final Map<String, Object> defaultTemplates = new LinkedHashMap<>();
    final Map<String, Map<String, String>> notificationSettings = new HashMap<>();
    final Map<String, List<String>> pushTokens = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> logReports = new ArrayList<>();
    Map<String, Object> emojiData = Json.obj();
    final List<Map<String, Object>> events = new ArrayList<>();
    long eventsKeptFrom;
    final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<>());

    private BackendServer() {
        registerRoutes();
    }

    /** Starts the HTTP API on httpPort and the socket on socketPort, both on 127.0.0.1; 0 picks free ports. */
    public static BackendServer start(int httpPort, int socketPort) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        server.socket = new SocketHub(socketPort, server::userForAccessToken);
        return server;
    }

    public static BackendServer start(int httpPort) throws IOException {
        return start(httpPort, 0);
    }

    /** Runs the server alone: [httpPort [socketPort [seed file]]], printing its addresses and each email sent. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.loadSeed(java.nio.file.Paths.get(args.length > 2 ? args[2] : "stubs/seed.json"));
        System.out.println("api " + server.apiUrl() + " socket " + server.socketUrl());
        int printed = 0;
        while (true) {
            List<Map<String, String>> sent = server.outbox();
            for (; printed < sent.size(); printed++) {
                System.out.println("email " + sent.get(printed));
            }
            Thread.sleep(500);
        }
    }

    /** Base URL for ThreadsAPI (ends with a slash). */
    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** URL for the socket.io client. */
    public String socketUrl() {
        return "http://127.0.0.1:" + socket.port();
    }

    /** Emails the service sent, oldest first: to, kind, subject, link and/or code. */
    public List<Map<String, String>> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /** The newest email of the given kind sent to the address, or null. */
    public Map<String, String> lastEmail(String to, String kind) {
        List<Map<String, String>> sent = outbox();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).get("to").equalsIgnoreCase(to) && sent.get(i).get("kind").equals(kind)) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** Whether a new email may sign up at once (getAccountAction gives it a code) or goes on the waitlist. */
    public synchronized void setSignUpOpen(boolean open) {
        signUpOpen = open;
    }

    /**
     * What a user does through another client (the web app): calls an endpoint as that user with
     * these form fields (name, value, ...) and gives its result, e.g. an invitation sent or a link made.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> actAs(String userId, String endpoint, String... fields) throws Exception {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.computeIfAbsent(fields[i], k -> new ArrayList<>()).add(fields[i + 1]);
        }
        String access = (String) issueAccessToken(userId).get("accessToken");
        return (Map<String, Object>) routes.get(endpoint).handle(new Req(form, access));
    }

    /** Ends every access token, as their expiry would; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Drops the events kept for catching up, as the service does after a while: a client whose cursor is older is told to refresh. */
    public synchronized void forgetEvents() {
        events.clear();
        eventsKeptFrom = clock();
    }

    /** The push tokens the user's devices registered, oldest first. */
    public synchronized List<String> pushTokens(String userId) {
        return new ArrayList<>(pushTokens.getOrDefault(userId, Collections.emptyList()));
    }

    /**
     * Answers the next requests to this endpoint (e.g. "api/getFeed") with a 503, as a service that
     * is down would; Integer.MAX_VALUE keeps it down until set back to 0.
     */
    public synchronized void failNext(String path, int times) {
        failures.put(path, times);
    }

    /** Number of data sources the user has tapped on the socket. */
    public int tappedSources(String userId) {
        return socket.tappedSources(userId);
    }

    /** Support tickets the service was sent (createZendeskTicketFromSlateDocument), oldest first. */
    public synchronized List<Map<String, Object>> tickets() {
        return new ArrayList<>(feedback);
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.stop();
        }
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ------------------------------------------------------------------ seed

    /** Loads a seed file: orgs, users (with "password"), groups, threads, templates, emojiData. */
    @SuppressWarnings("unchecked")
    public synchronized void loadSeed(Path path) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.read(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        if (seed == null) {
            throw new IOException("Unreadable seed " + path);
        }
        for (Map<String, Object> org : (List<Map<String, Object>>) seed.getOrDefault("orgs", Collections.emptyList())) {
            orgs.put((String) org.get("uid"), newOrg((String) org.get("uid"), (String) org.get("name"), (String) org.get("domain")));
            if (org.get("ssoDisplayName") != null) {
                orgs.get(org.get("uid")).put("_sso", org.get("ssoDisplayName"));
            }
        }
        for (Map<String, Object> user : (List<Map<String, Object>>) seed.getOrDefault("users", Collections.emptyList())) {
            Map<String, Object> created = newUser((String) user.get("uid"), (String) user.get("email"),
                    (String) user.get("firstName"), (String) user.get("lastName"), (String) user.get("password"));
            for (String orgId : (List<String>) user.getOrDefault("orgIDs", Collections.emptyList())) {
                orgMembers(orgId).add((String) created.get("uid"));
            }
            if (Boolean.TRUE.equals(user.get("secondFactor"))) {
                secondFactorUsers.add((String) created.get("uid"));
            }
            if (user.get("position") != null) {
                created.put("position", user.get("position"));
            }
            if (user.get("gateKeepers") instanceof Map) {
                userGates.put((String) created.get("uid"), (Map<String, Object>) user.get("gateKeepers"));
            }
        }
        for (Map<String, Object> group : (List<Map<String, Object>>) seed.getOrDefault("groups", Collections.emptyList())) {
            Map<String, Object> created = newGroup((String) group.get("uid"), (String) group.get("orgID"), (String) group.get("name"),
                    (String) group.get("description"), (String) group.getOrDefault("privacy", "public"));
            ((List<String>) created.get("memberIDs")).addAll((List<String>) group.getOrDefault("memberIDs", Collections.emptyList()));
        }
        for (Map<String, Object> thread : (List<Map<String, Object>>) seed.getOrDefault("threads", Collections.emptyList())) {
            String document = thread.get("document") instanceof String ? (String) thread.get("document") : Json.write(thread.get("document"));
            createThread((String) thread.get("uid"), (String) thread.get("actorID"), (String) thread.get("title"), document,
                    "group", (String) thread.get("groupID"), (String) thread.get("orgID"), Collections.emptyList(), Collections.emptyList(), null);
        }
        for (Map<String, Object> template : (List<Map<String, Object>>) seed.getOrDefault("templates", Collections.emptyList())) {
            Map<String, Object> stored = new LinkedHashMap<>(template);
            stored.putIfAbsent("createdAt", Json.iso(clock()));
            stored.putIfAbsent("attachments", new ArrayList<>());
            if (!(stored.get("document") instanceof String)) {
                stored.put("document", Json.write(stored.get("document")));
            }
            threadTemplates.put((String) stored.get("uid"), stored);
        }
        Object defaults = seed.get("defaultTemplates");
        if (defaults instanceof Map) {
            defaultTemplates.putAll((Map<String, Object>) defaults);
        }
        if (seed.get("emojiData") instanceof Map) {
            emojiData = (Map<String, Object>) seed.get("emojiData");
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if ("GET".equals(exchange.getRequestMethod())) {
                Object[] answer = serveGet(path, exchange.getRequestURI().getRawQuery());
                status = (Integer) answer[0];
                contentType = (String) answer[1];
                body = (byte[]) answer[2];
                if (status == 302) {
                    exchange.getResponseHeaders().add("Location", contentType);
                    contentType = "text/plain";
                }
            } else {
                Handler handler = routes.get(path);
                if (handler == null) {
                    throw new ApiError(404, "No endpoint " + path);
                }
                Req req = parse(exchange);
                Object result;
                synchronized (this) {
                    if (failures.getOrDefault(path, 0) > 0) {
                        failures.merge(path, -1, Integer::sum);
                        throw new ApiError(503, "Service unavailable");
                    }
                    result = handler.handle(req);
                }
                body = Json.write(Json.obj("result", result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = Json.write(Json.obj("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = Json.write(Json.obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object[] serveGet(String path, String query) {
        if (path.equals("EmojiData.json")) {
            return new Object[]{200, "application/json; charset=utf-8", Json.write(emojiData).getBytes(StandardCharsets.UTF_8)};
        }
        if (path.startsWith("files/")) {
            String[] segments = path.split("/");
            Map<String, Object> file = files.get(segments[1]);
            if (file != null) {
                return new Object[]{200, (String) file.get("mimetype"), fileBytes.get(segments[1])};
            }
        }
        if (path.equals("sso/start")) {
            // The identity provider's page: it signs the user of the email in and sends the browser
            // back to the app's /saml/signin/<token> link.
            Map<String, List<String>> params = decodeForm(query == null ? "" : query);
            Map<String, Object> user = userByEmail(params.containsKey("email") ? params.get("email").get(0) : "");
            if (user != null) {
                String token = token();
                ssoTokens.put(token, (String) user.get("uid"));
                return new Object[]{302, APP_LINK + "/saml/signin/" + token, new byte[0]};
            }
            // Someone new to the service signing in at an org's provider signs up into that org.
            String email = params.containsKey("email") ? params.get("email").get(0) : "";
            for (String orgId : orgs.keySet()) {
                if (user == null && orgs.get(orgId).get("_sso") != null && email.toLowerCase(Locale.ROOT).endsWith("@" + orgs.get(orgId).get("domain"))) {
                    String token = token();
                    activationTokens.put(token, Json.obj("email", email, "ssoOrgID", orgId));
                    return new Object[]{302, APP_LINK + "/saml/signup/" + token, new byte[0]};
                }
            }
        }
        return new Object[]{404, "application/json; charset=utf-8", Json.write(Json.obj("error", "Not found")).getBytes(StandardCharsets.UTF_8)};
    }

    private Req parse(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Req req = new Req(new LinkedHashMap<>(), bearer);
            parseMultipart(raw, type, req);
            return req;
        }
        if (type != null && type.startsWith("application/json")) {
            Req req = new Req(new LinkedHashMap<>(), bearer);
            req.form.put("_json", Collections.singletonList(new String(raw, StandardCharsets.UTF_8)));
            return req;
        }
        return new Req(decodeForm(new String(raw, StandardCharsets.UTF_8)), bearer);
    }

    private static Map<String, List<String>> decodeForm(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : urlDecode(pair.substring(eq + 1));
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static void parseMultipart(byte[] raw, String contentType, Req req) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new ApiError(400, "Multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headerEnd + 4, next - 2);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    req.parts.put(name, content);
                    req.partNames.put(name, filename);
                    req.partTypes.put(name, type == null ? "application/octet-stream" : type);
                } else {
                    req.form.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String attribute(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    /** A strictly increasing clock, so that event and content times order every change. */
    synchronized long clock() {
        long now = System.currentTimeMillis();
        lastClock = Math.max(now, lastClock + 1);
        return lastClock;
    }

    String token() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** A new object's uid: a number, as the app's links (https://app.example/<uid>) take one. */
    String uid() {
        return String.valueOf(nextUid.incrementAndGet());
    }

    String userForAccessToken(String accessToken) {
        synchronized (this) {
            AccessToken token = accessTokens.get(accessToken);
            return token == null || token.expiresAtMs < clock() ? null : token.userId;
        }
    }

    void sendEmail(String to, String kind, String subject, String link, String code) {
        Map<String, String> email = new LinkedHashMap<>();
        email.put("to", to);
        email.put("kind", kind);
        email.put("subject", subject);
        if (link != null) {
            email.put("link", link);
        }
        if (code != null) {
            email.put("code", code);
        }
        outbox.add(email);
    }

    Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> user : users.values()) {
            if (((String) user.get("email")).equalsIgnoreCase(email)) {
                return user;
            }
            for (Object e : (List<?>) user.get("userEmails")) {
                if (((String) ((Map<?, ?>) e).get("email")).equalsIgnoreCase(email)) {
                    return user;
                }
            }
        }
        return null;
    }

    Map<String, Object> newUser(String uid, String email, String firstName, String lastName, String password) {
        if (uid == null) {
            uid = uid();
        }
        List<Object> verified = new ArrayList<>();
        verified.add(Json.obj("email", email, "isVerified", true));
        Map<String, Object> user = Json.obj("uid", uid, "firstName", firstName == null ? "" : firstName,
                "lastName", lastName == null ? "" : lastName, "pic", null, "isActivated", 1, "email", email,
                "position", null, "companyName", null, "doNotDisturbEndAt", EPOCH,
                "userEmails", verified, "unverifiedUserEmails", new ArrayList<>(),
                "bio", null, "location", null, "preferredPronoun", null);
        users.put(uid, user);
        if (password != null) {
            passwords.put(uid, password);
        }
        return user;
    }

    Map<String, Object> userJson(String uid) {
        Map<String, Object> user = new LinkedHashMap<>(users.get(uid));
        user.put("favoritedGroupIDs", Json.list(favoriteGroups.getOrDefault(uid, Collections.emptySet())));
        List<String> orgIds = new ArrayList<>();
        for (String orgId : orgs.keySet()) {
            if (orgMembers(orgId).contains(uid)) {
                orgIds.add(orgId);
            }
        }
        user.put("orgIDs", orgIds);
        return user;
    }

    Map<String, Object> newOrg(String uid, String name, String domain) {
        Map<String, Object> org = Json.obj("uid", uid == null ? uid() : uid, "name", name, "domain", domain,
                "logoURL", null, "_members", new LinkedHashSet<String>());
        orgs.put((String) org.get("uid"), org);
        return org;
    }

    @SuppressWarnings("unchecked")
    Set<String> orgMembers(String orgId) {
        Map<String, Object> org = orgs.get(orgId);
        return org == null ? new LinkedHashSet<>() : (Set<String>) org.get("_members");
    }

    Map<String, Object> orgJson(String orgId) {
        Map<String, Object> org = orgs.get(orgId);
        return Json.obj("uid", orgId, "name", org.get("name"), "domain", org.get("domain"), "logoURL", org.get("logoURL"),
                "invitingUser", null, "invitations", null);
    }

    Map<String, Object> newGroup(String uid, String orgId, String name, String description, String privacy) {
        String now = Json.iso(clock());
        Map<String, Object> group = Json.obj("uid", uid == null ? uid() : uid, "name", name == null ? "" : name,
                "privacy", privacy, "description", description, "created_timestamp", now, "last_updated_timestamp", now,
                "orgID", orgId, "memberIDs", new ArrayList<String>(), "pinnedThreadIDs", new ArrayList<String>(),
                "guestIDs", new ArrayList<String>(), "isPersonal", false, "isArchived", false);
        groups.put((String) group.get("uid"), group);
        return group;
    }

    @SuppressWarnings("unchecked")
    List<String> members(String groupId) {
        Map<String, Object> group = groups.get(groupId);
        return group == null ? new ArrayList<>() : (List<String>) group.get("memberIDs");
    }

    boolean canSeeGroup(String userId, String groupId) {
        Map<String, Object> group = groups.get(groupId);
        if (group == null) {
            return false;
        }
        return members(groupId).contains(userId) || "public".equals(group.get("privacy")) && orgMembers((String) group.get("orgID")).contains(userId);
    }

    String firstOrgOf(String userId) {
        for (String orgId : orgs.keySet()) {
            if (orgMembers(orgId).contains(userId)) {
                return orgId;
            }
        }
        return null;
    }

    List<String> groupsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (String groupId : groups.keySet()) {
            if (members(groupId).contains(userId)) {
                ids.add(groupId);
            }
        }
        return ids;
    }

    Map<String, Object> thread(String threadId) {
        Map<String, Object> thread = threads.get(threadId);
        if (thread == null || Boolean.TRUE.equals(thread.get("_deleted"))) {
            throw new ApiError(404, "No thread " + threadId);
        }
        return thread;
    }

    /** The thread that holds a thread, comment or reply id. */
    Map<String, Object> threadOf(String contentId) {
        if (threads.containsKey(contentId)) {
            return thread(contentId);
        }
        Map<String, Object> comment = comments.get(contentId);
        if (comment == null) {
            throw new ApiError(404, "No content " + contentId);
        }
        return thread((String) comment.get("_threadID"));
    }

    @SuppressWarnings("unchecked")
    Set<String> audience(Map<String, Object> thread) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add((String) thread.get("actorID"));
        ids.addAll((List<String>) thread.get("participantIDs"));
        if ("group".equals(thread.get("parentType"))) {
            ids.addAll(members((String) thread.get("parentID")));
        }
        return ids;
    }

    boolean canSee(String userId, Map<String, Object> thread) {
        if (Boolean.TRUE.equals(thread.get("_deleted"))) {
            return false;
        }
        return audience(thread).contains(userId)
                || "group".equals(thread.get("parentType")) && canSeeGroup(userId, (String) thread.get("parentID"));
    }

    Map<String, Object> visibleThread(String userId, String threadId) {
        Map<String, Object> thread = thread(threadId);
        if (!canSee(userId, thread)) {
            throw new ApiError(403, "Not allowed to see " + threadId);
        }
        return thread;
    }

    long latestActivity(Map<String, Object> thread) {
        return (Long) thread.get("_latestMs");
    }

    boolean isUnread(String userId, Map<String, Object> thread) {
        Map<String, Object> seen = seenStates.get(thread.get("uid") + "/" + userId);
        return seen == null || (Long) seen.get("_ms") < latestActivity(thread);
    }

    Map<String, Object> createThread(String uid, String actorId, String title, String document, String parentType, String parentId,
                                     String orgId, List<String> toIds, List<String> toEmails, String clientRequestUuid) {
        long now = clock();
        String threadId = uid == null ? uid() : uid;
        boolean direct = !"group".equals(parentType) || parentId == null || parentId.isEmpty();
        List<String> participants = new ArrayList<>();
        for (String id : toIds) {
            if (!participants.contains(id) && users.containsKey(id)) {
                participants.add(id);
            }
        }
        Map<String, Object> thread = Json.obj("uid", threadId, "title", title == null ? "" : title, "document", document,
                "plaintext", Json.plainText(document), "actorID", actorId, "createdAt", Json.iso(now),
                "contentType", "thread", "parentType", direct ? "user" : "group", "parentID", direct ? actorId : parentId,
                "groupID", direct ? "-1" : parentId, "orgID", orgId, "participantIDs", participants,
                "externalAudienceIDs", new ArrayList<>(toEmails), "attachments", new ArrayList<>(),
                "_latestMs", now, "_comments", new ArrayList<String>());
        threads.put(threadId, thread);
        if (clientRequestUuid != null) {
            contentByClientRequest.put(clientRequestUuid, threadId);
        }
        seenStates.put(threadId + "/" + actorId, Json.obj("state", "SEEN", "lastSeenAt", Json.iso(now), "_ms", now));
        addRevision(threadId, actorId, (String) thread.get("title"), document, null);
        return thread;
    }

    void addRevision(String contentId, String actorId, String title, String document, String restoredFromId) {
        revisions.computeIfAbsent(contentId, k -> new ArrayList<>()).add(Json.obj("uid", uid(), "actorID", actorId,
                "restoredFromID", restoredFromId, "contentID", contentId, "title", title == null ? "" : title,
                "createdAt", Json.iso(clock()), "_document", document));
    }

    List<Object> reactionsOf(String contentId) {
        return new ArrayList<>(reactions.getOrDefault(contentId, Collections.emptyList()));
    }

    /** The Attachment models of a thread or comment: its document's attachment nodes that name an uploaded file. */
    List<Object> attachmentsOf(Map<String, Object> content, String parentType) {
        List<Object> list = new ArrayList<>();
        for (Map<?, ?> data : Json.attachmentNodes((String) content.get("document"))) {
            Map<String, Object> file = data.get("fileID") == null ? null : files.get(String.valueOf(data.get("fileID")));
            if (file == null) {
                continue;
            }
            Object uid = data.get("uid") != null ? data.get("uid") : file.get("uid");
            list.add(Json.obj("uid", uid, "createdAt", content.get("createdAt"), "contentType", "attachment", "numComments", 0,
                    "numLikes", 0, "content", ((Map<?, ?>) file.get("urls")).get("downloadURL"), "description", data.get("description"),
                    "title", data.get("title") != null ? data.get("title") : file.get("downloadFilename"), "actorID", content.get("actorID"),
                    "parentID", content.get("uid"), "parentType", parentType, "file", file));
        }
        return list;
    }

    Map<String, Object> commentJson(String commentId) {
        Map<String, Object> comment = comments.get(commentId);
        Map<String, Object> json = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : comment.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        List<Object> replies = new ArrayList<>();
        for (Object replyId : (List<?>) comment.get("_replies")) {
            if (comments.containsKey(replyId)) {
                replies.add(commentJson((String) replyId));
            }
        }
        json.put("attachments", attachmentsOf(comment, "comment"));
        json.put("replies", replies);
        json.put("numComments", replies.size());
        List<Object> commentReactions = reactionsOf(commentId);
        json.put("reactions", commentReactions);
        json.put("numReactions", commentReactions.size());
        json.put("answer", comment.get("_answer"));
        return json;
    }

    /** The thread in the ExpandedThread shape, as the given viewer sees it. */
    Map<String, Object> threadJson(String viewerId, Map<String, Object> thread, List<String> fields) {
        String threadId = (String) thread.get("uid");
        Map<String, Object> json = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : thread.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        List<Object> commentList = new ArrayList<>();
        int answers = 0;
        for (Object commentId : (List<?>) thread.get("_comments")) {
            if (comments.containsKey(commentId)) {
                commentList.add(commentJson((String) commentId));
                if (comments.get(commentId).get("_answer") != null) {
                    answers++;
                }
            }
        }
        json.put("attachments", attachmentsOf(thread, "thread"));
        json.put("comments", commentList);
        json.put("numComments", commentList.size());
        json.put("numAnswers", answers);
        List<Object> threadReactions = reactionsOf(threadId);
        json.put("reactions", threadReactions);
        json.put("numReactions", threadReactions.size());
        json.put("isRead", !isUnread(viewerId, thread));
        Map<String, Object> seen = new LinkedHashMap<>();
        for (String userId : audience(thread)) {
            Map<String, Object> state = seenStates.get(threadId + "/" + userId);
            seen.put(userId, state == null ? Json.obj("state", "UNSEEN") : Json.obj("state", state.get("state"), "lastSeenAt", state.get("lastSeenAt")));
        }
        json.put("seenStatesByUserID", seen);
        json.put("audienceIDs", new ArrayList<>(audience(thread)));
        List<Object> threadDrafts = new ArrayList<>();
        for (Map<String, Object> draft : drafts.values()) {
            if (viewerId.equals(draft.get("actorID")) && threadId.equals(draft.get("threadID"))) {
                threadDrafts.add(draft);
            }
        }
        json.put("drafts", threadDrafts);
        Map<String, Object> followUpsByContent = new LinkedHashMap<>();
        Map<String, Object> requestsByContent = new LinkedHashMap<>();
        List<String> contentIds = new ArrayList<>();
        contentIds.add(threadId);
        for (Map<String, Object> comment : comments.values()) {
            if (threadId.equals(comment.get("_threadID"))) {
                contentIds.add((String) comment.get("uid"));
            }
        }
        for (String contentId : contentIds) {
            Map<String, Map<String, Object>> byUser = followUps.get(contentId);
            if (byUser != null && !byUser.isEmpty()) {
                followUpsByContent.put(contentId, new LinkedHashMap<>(byUser));
            }
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : requestItems.values()) {
                if (contentId.equals(item.get("contentID"))) {
                    items.add(item);
                }
            }
            if (!items.isEmpty()) {
                requestsByContent.put(contentId, items);
            }
        }
        json.put("followUpsByUserIDByContentID", followUpsByContent);
        json.put("requestItemsByContentID", requestsByContent);
        json.put("invitations", new ArrayList<>());
        json.put("updateContext", updateContext(thread));
        List<String> shown = new ArrayList<>(fields == null || fields.isEmpty() ? json.keySet() : fields);
        shown.remove("invitations");
        json.put("fields", shown);
        json.put("isFullyExpanded", fields == null || fields.isEmpty() || fields.contains("comments"));
        return json;
    }

    // ------------------------------------------------------------------ events

    /** Records an update for each recipient and pushes it on the socket. */
    void publish(String dataSource, Object payload, Iterable<String> recipients) {
        String eventAt = Json.iso(clock());
        for (String userId : new LinkedHashSet<>(toList(recipients))) {
            Map<String, Object> event = Json.obj("type", "update", "dataSource", dataSource, "eventAt", eventAt, "event", payload);
            events.add(Json.obj("_user", userId, "_ms", Json.parseIso(eventAt), "event", event));
            socket.push(userId, event);
        }
    }

    private static List<String> toList(Iterable<String> items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    void publishThread(Map<String, Object> thread, boolean isNew) {
        for (String userId : audience(thread)) {
            Map<String, Object> payload = Json.obj((String) thread.get("uid"), threadJson(userId, thread, null));
            publish(isNew ? "newThreads" : "threadUpdates", payload, Collections.singletonList(userId));
        }
    }

    void notify(String userId, String type, Map<String, Object> thread, String contentId, String contentType, String actorId) {
        if (userId.equals(actorId)) {
            return;
        }
        String uid = uid();
        // A notification about a group (being added to it) belongs to the group and its org.
        Map<String, Object> group = "group".equals(contentType) ? groups.get(contentId) : null;
        Map<String, Object> notification = Json.obj("uid", uid, "title", thread == null ? null : thread.get("title"), "type", type,
                "parent_content_id", thread == null ? null : thread.get("uid"), "parent_content_type", thread == null ? null : "thread",
                "content_type", contentType, "actor_id", actorId, "thread_id", thread == null ? null : thread.get("uid"),
                "created_timestamp", Json.iso(clock()), "group_id", thread == null ? (group == null ? null : contentId) : thread.get("groupID"),
                "content_id", contentId, "seen_state", "UNSEEN", "org_id", thread == null ? (group == null ? null : group.get("orgID")) : thread.get("orgID"),
                "_user", userId);
        notifications.put(uid, notification);
        publish("notificationUpdates", Json.obj(uid, notificationJson(notification)), Collections.singletonList(userId));
        publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", thread == null ? Collections.emptyList() : java.util.Collections.singletonList(thread.get("orgID"))), Collections.singletonList(userId));
    }

    /** Who last added to the thread: its newest comment or reply, else its start. */
    Map<String, Object> updateContext(Map<String, Object> thread) {
        Map<String, Object> newest = null;
        for (Map<String, Object> comment : comments.values()) {
            if (thread.get("uid").equals(comment.get("_threadID"))
                    && (newest == null || Json.parseIso((String) comment.get("createdAt")) >= Json.parseIso((String) newest.get("createdAt")))) {
                newest = comment;
            }
        }
        if (newest == null) {
            return Json.obj("actorIDs", Collections.singletonList(thread.get("actorID")), "contentID", thread.get("uid"),
                    "contextType", "STARTED_A_THREAD", "time", Json.parseIso((String) thread.get("createdAt")),
                    "plaintext", thread.get("plaintext"), "contentType", "thread");
        }
        return Json.obj("actorIDs", Collections.singletonList(newest.get("actorID")), "contentID", newest.get("uid"),
                "contextType", "COMMENT_ON_THREAD", "time", Json.parseIso((String) newest.get("createdAt")),
                "plaintext", newest.get("plaintext"), "contentType", newest.get("contentType"));
    }

    Map<String, Object> notificationJson(Map<String, Object> notification) {
        Map<String, Object> json = new LinkedHashMap<>(notification);
        json.remove("_user");
        return json;
    }

    // ------------------------------------------------------------------ routes

    private void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    Map<String, Object> ok() {
        return Json.obj();
    }

    Map<String, Object> issueAccount(String userId, boolean rotateRefresh) {
        Map<String, Object> user = users.get(userId);
        String refresh = token();
        refreshTokens.put(refresh, userId);
        return Json.obj("firstName", user.get("firstName"), "lastName", user.get("lastName"), "email", user.get("email"),
                "uid", userId, "authToken", null, "refreshToken", refresh, "accessTokenInfo", issueAccessToken(userId));
    }

    Map<String, Object> issueAccessToken(String userId) {
        String access = token();
        long now = clock();
        accessTokens.put(access, new AccessToken(userId, now + ACCESS_TOKEN_SECONDS * 1000L));
        return Json.obj("accessToken", access, "expiresIn", ACCESS_TOKEN_SECONDS, "expiresAt", Json.iso(now + ACCESS_TOKEN_SECONDS * 1000L));
    }

    Map<String, Object> signIn(String userId) {
        return Json.obj("account", issueAccount(userId, true));
    }

    /**
     * Signs in, or for a user with a second factor emails a code and asks for it; the same request
     * repeated with that code as totpCode signs in.
     */
    Map<String, Object> signInWithFactor(String userId, String totpCode) {
        if (!secondFactorUsers.contains(userId)) {
            return signIn(userId);
        }
        if (totpCode != null && totpCode.equals(secondFactorCodes.get(userId))) {
            secondFactorCodes.remove(userId);
            return signIn(userId);
        }
        if (totpCode != null) {
            throw new ApiError(401, "Incorrect code");
        }
        String code = sixDigits();
        secondFactorCodes.put(userId, code);
        sendEmail((String) users.get(userId).get("email"), "secondFactor", "Your sign-in code", null, code);
        return Json.obj("additionalFactorRequired", true, "supportedAdditionalFactors", Collections.singletonList("email"));
    }

    String sixDigits() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private void registerRoutes() {
        registerAuthRoutes();
        registerSessionRoutes();
        registerContentRoutes();
        registerInboxRoutes();
        registerMiscRoutes();
    }

    // Sign-in, tokens, sign-up
    private void registerAuthRoutes() {
        route("auth/authorize", req -> {
            Map<String, Object> user = userByEmail(req.need("email"));
            if (user == null || !req.need("password").equals(passwords.get(user.get("uid")))) {
                throw new ApiError(401, "Incorrect email or password");
            }
            return signInWithFactor((String) user.get("uid"), req.str("totpCode"));
        });
        route("auth/token", req -> {
            String userId = req.bearer == null ? null : refreshTokens.get(req.bearer);
            if (userId == null) {
                throw new ApiError(401, "Invalid refresh token");
            }
            return Json.obj("refreshToken", req.bearer, "accessTokenInfo", issueAccessToken(userId));
        });
        route("api/getSignInOptions", req -> {
            String email = req.need("email");
            Map<String, Object> user = userByEmail(email);
            List<Object> providers = new ArrayList<>();
            String domain = email.contains("@") ? email.substring(email.indexOf('@') + 1) : "";
            for (Map<String, Object> org : orgs.values()) {
                if (org.get("_sso") != null && domain.equalsIgnoreCase((String) org.get("domain"))) {
                    providers.add(Json.obj("platform", "saml", "requestURL", apiUrl() + "sso/start?email=" + urlEncode(email),
                            "logoURL", "", "displayName", org.get("_sso"), "isRequired", false));
                }
            }
            return Json.obj("identityProviders", providers, "requiresMagicLink", user != null && !passwords.containsKey(user.get("uid")));
        });
        route("api/getSignUpOptions", req -> {
            String email = req.str("email");
            String domain = req.str("domain") != null ? req.str("domain") : email != null && email.contains("@") ? email.substring(email.indexOf('@') + 1) : "";
            List<Object> providers = new ArrayList<>();
            for (Map<String, Object> org : orgs.values()) {
                if (org.get("_sso") != null && domain.equalsIgnoreCase((String) org.get("domain"))) {
                    providers.add(Json.obj("platform", "saml", "requestURL", apiUrl() + "sso/start?email=" + (email == null ? "" : urlEncode(email)),
                            "logoURL", "", "displayName", org.get("_sso"), "isRequired", false));
                }
            }
            return Json.obj("identityProviders", providers, "requiresMagicLink", false);
        });
        route("api/sendPasswordlessLoginEmail", req -> {
            Map<String, Object> user = userByEmail(req.need("email"));
            if (user != null) {
                String token = token();
                magicTokens.put(token, (String) user.get("uid"));
                sendEmail(req.need("email"), "magic", "Your sign-in link", APP_LINK + "/magic/" + token, null);
            }
            return ok();
        });
        route("auth/magic", req -> {
            String userId = magicTokens.get(req.need("loginToken"));
            if (userId == null) {
                throw new ApiError(401, "This sign-in link has expired");
            }
            Map<String, Object> answer = signInWithFactor(userId, req.str("totpCode"));
            if (answer.containsKey("account")) {
                magicTokens.remove(req.need("loginToken"));
            }
            return answer;
        });
        route("auth/sso/magic", req -> {
            String userId = ssoTokens.remove(req.need("ssoLoginToken"));
            if (userId == null) {
                throw new ApiError(401, "This sign-in link has expired");
            }
            return signIn(userId);
        });
        route("api/sendPasswordResetEmail", req -> {
            Map<String, Object> user = userByEmail(req.need("email"));
            if (user != null) {
                String token = token();
                resetTokens.put(token, (String) user.get("uid"));
                sendEmail(req.need("email"), "reset", "Reset your password", APP_LINK + "/reset/" + token, null);
            }
            return ok();
        });
        route("api/resetPasswordWithToken", req -> {
            String userId = resetTokens.remove(req.need("passwordResetToken"));
            if (userId == null) {
                throw new ApiError(400, "This reset link has expired");
            }
            passwords.put(userId, req.need("password"));
            return ok();
        });
        route("api/getAccountAction", req -> {
            if (userByEmail(req.need("email")) != null || !signUpOpen) {
                return Json.obj("code", null);
            }
            String token = token();
            signUpFlowTokens.add(token);
            return Json.obj("code", token);
        });
        route("api/signUpForWaitlist", req -> {
            Map<String, Object> user = userByEmail(req.need("email"));
            if (user != null) {
                // The address has an account already: it gets a sign-in link instead.
                String token = token();
                magicTokens.put(token, (String) user.get("uid"));
                sendEmail(req.need("email"), "magic", "You already have an account", APP_LINK + "/magic/" + token, null);
                return ok();
            }
            waitlist.add(req.need("email").toLowerCase(Locale.ROOT));
            String token = token();
            signUpFlowTokens.add(token);
            sendEmail(req.need("email"), "signUp", "Finish signing up", APP_LINK + "/signUp?code=" + token, null);
            return ok();
        });
        route("api/verifySilkSignUpFlowToken", req -> Json.obj("isTokenValid", signUpFlowTokens.contains(req.need("token"))));
        route("api/sendEmailVerificationCode", req -> {
            String email = req.need("email");
            String flowToken = req.str("silkSignUpFlowToken");
            boolean invited = req.str("invitationLinkID") != null && invitationLinks.containsKey(req.str("invitationLinkID"));
            if (userByEmail(email) != null) {
                throw new ApiError(400, "This email is already in use");
            }
            boolean open = signUpOpen;
            if (!invited && !open && (flowToken == null || !signUpFlowTokens.contains(flowToken))) {
                throw new ApiError(403, "Sign-up needs an invitation or a sign-up link");
            }
            // One pending verification per email: a resend keeps its uuid, and the new code is the one valid for it.
            String uuid = uid();
            for (Map.Entry<String, String[]> pending : verificationCodes.entrySet()) {
                if (pending.getValue()[0].equalsIgnoreCase(email)) {
                    uuid = pending.getKey();
                }
            }
            String code = sixDigits();
            // The email carries the code and, as another way on, an activation link.
            String activation = token();
            verificationCodes.put(uuid, new String[]{email, code, activation});
            activationTokens.put(activation, Json.obj("email", email));
            sendEmail(email, "verificationCode", "Your verification code", APP_LINK + "/start/" + activation, code);
            return Json.obj("uuid", uuid);
        });
        route("api/getActivationToken", req -> {
            String[] pending = verificationCodes.get(req.need("uuid"));
            if (pending == null || !pending[0].equalsIgnoreCase(req.need("email")) || !pending[1].equals(req.need("code"))) {
                throw new ApiError(400, "Incorrect code");
            }
            verificationCodes.remove(req.need("uuid"));
            return Json.obj("activationToken", pending[2]);
        });
        route("auth/getActivationDetails", req -> {
            Map<String, Object> pending = activationTokens.get(req.need("activationToken"));
            if (pending == null) {
                throw new ApiError(400, "Invalid activation token");
            }
            String email = (String) pending.get("email");
            String domain = email.substring(email.indexOf('@') + 1);
            List<Object> joinable = new ArrayList<>();
            for (String orgId : orgs.keySet()) {
                if (domain.equalsIgnoreCase((String) orgs.get(orgId).get("domain"))) {
                    joinable.add(orgJson(orgId));
                }
            }
            Object invitedOrg = pending.get("orgID");
            return Json.obj("email", email, "canCreateOrg", true, "joinableOrgs", joinable,
                    "autoJoinOrgs", invitedOrg == null ? Collections.emptyList() : Collections.singletonList(orgJson((String) invitedOrg)),
                    "firstName", pending.get("firstName"), "lastName", pending.get("lastName"),
                    "ssoOrg", pending.get("ssoOrgID") == null ? null : orgJson((String) pending.get("ssoOrgID")));
        });
        route("auth/activate", req -> {
            Map<String, Object> pending = activationTokens.remove(req.need("activationToken"));
            if (pending == null) {
                throw new ApiError(400, "Invalid activation token");
            }
            String email = (String) pending.get("email");
            Map<String, Object> user = userByEmail(email);
            if (user == null) {
                user = newUser(null, email, req.str("firstName"), req.str("lastName"), req.str("password"));
            } else if (req.str("password") != null) {
                passwords.put((String) user.get("uid"), req.str("password"));
            }
            String userId = (String) user.get("uid");
            if (req.str("picFileID") != null && files.containsKey(req.str("picFileID"))) {
                user.put("pic", ((Map<?, ?>) files.get(req.str("picFileID")).get("urls")).get("downloadURL"));
            }
            List<String> orgIds = new ArrayList<>(req.all("orgIDs[]"));
            if (pending.get("orgID") != null) {
                orgIds.add((String) pending.get("orgID"));
            }
            if (pending.get("ssoOrgID") != null) {
                orgIds.add((String) pending.get("ssoOrgID"));
            }
            for (String orgId : orgIds) {
                orgMembers(orgId).add(userId);
            }
            if (pending.get("groupID") != null && !members((String) pending.get("groupID")).contains(userId)) {
                members((String) pending.get("groupID")).add(userId);
            }
            if (pending.get("threadID") != null) {
                @SuppressWarnings("unchecked")
                List<String> participants = (List<String>) thread((String) pending.get("threadID")).get("participantIDs");
                participants.add(userId);
            }
            return signIn(userId);
        });
    }

    // Viewer, users, orgs, groups
    private void registerSessionRoutes() {
        route("api/getViewer", req -> userJson(req.viewerId()));
        route("api/getUsersByID", req -> {
            req.viewer();
            List<Object> found = new ArrayList<>();
            for (String id : req.all("userIDs[]")) {
                if (users.containsKey(id)) {
                    found.add(userJson(id));
                }
            }
            return found;
        });
        route("api/getAllInteractableUsers", req -> {
            String me = req.viewerId();
            Set<String> ids = new LinkedHashSet<>();
            ids.add(me);
            for (String orgId : orgs.keySet()) {
                if (orgMembers(orgId).contains(me)) {
                    ids.addAll(orgMembers(orgId));
                }
            }
            for (String groupId : groupsOf(me)) {
                ids.addAll(members(groupId));
            }
            List<Object> found = new ArrayList<>();
            for (String id : ids) {
                found.add(userJson(id));
            }
            return found;
        });
        route("api/getUserLists", req -> {
            req.viewer();
            return new ArrayList<>(userLists.values());
        });
        route("api/getUserListsFromIDs", req -> {
            req.viewer();
            List<Object> found = new ArrayList<>();
            for (String id : req.all("userListIDs[]")) {
                if (userLists.containsKey(id)) {
                    found.add(userLists.get(id));
                }
            }
            return found;
        });
        route("api/getMyGateKeepers", req -> {
            Map<String, Object> gates = Json.obj("EngineeringScreen", false, "ShowOrgLogoInAudiencePicker", orgs.size() > 1, "GalvaLix", true,
                    "LinkAutocomplete", true, "ThreadsTwo", true);
            gates.putAll(userGates.getOrDefault(req.viewerId(), Collections.emptyMap()));
            return gates;
        });
        route("api/getMyOrgs", req -> {
            String me = req.viewerId();
            List<Object> mine = new ArrayList<>();
            for (String orgId : orgs.keySet()) {
                if (orgMembers(orgId).contains(me)) {
                    mine.add(orgJson(orgId));
                }
            }
            return mine;
        });
        route("api/getOrgsByID", req -> {
            req.viewer();
            List<Object> found = new ArrayList<>();
            for (String id : req.all("orgIDs[]")) {
                if (orgs.containsKey(id)) {
                    found.add(orgJson(id));
                }
            }
            return found;
        });
        route("api/getDefaultOrgID", req -> {
            String orgId = firstOrgOf(req.viewerId());
            return Json.obj("orgID", orgId == null ? "-3" : orgId);
        });
        route("api/createOrg", req -> {
            String me = req.viewerId();
            String myDomain = ((String) users.get(me).get("email")).replaceAll(".*@", "");
            Map<String, Object> org = newOrg(null, req.need("name"), req.str("domain") != null ? req.str("domain") : req.flag("canAtDomainAutoJoin") ? myDomain : null);
            String orgId = (String) org.get("uid");
            orgMembers(orgId).add(me);
            if (req.str("logoFileID") != null && files.containsKey(req.str("logoFileID"))) {
                org.put("logoURL", ((Map<?, ?>) files.get(req.str("logoFileID")).get("urls")).get("downloadURL"));
            }
            for (String email : req.all("emails[]")) {
                invite(me, email, orgId, null, null);
            }
            publish("orgUpdates", Json.obj(orgId, orgJson(orgId)), Collections.singletonList(me));
            publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            return ok();
        });
        route("api/joinOrg", req -> {
            String me = req.viewerId();
            String orgId = req.need("orgID");
            if (!orgs.containsKey(orgId)) {
                throw new ApiError(404, "No org " + orgId);
            }
            String linkId = req.str("joinOrgInvitationLinkID");
            boolean byLink = linkId != null && invitationLinks.containsKey(linkId) && invitationLinks.get(linkId).get("hash").equals(req.str("joinOrgInvitationHash"))
                    && Boolean.TRUE.equals(invitationLinks.get(linkId).get("active"));
            String myDomain = ((String) users.get(me).get("email")).replaceAll(".*@", "");
            if (!byLink && !orgMembers(orgId).contains(me) && !myDomain.equalsIgnoreCase((String) orgs.get(orgId).get("domain")) && !invitedTo(me, "orgID", orgId)) {
                throw new ApiError(403, "Not invited to this org");
            }
            List<String> added = req.all("memberIDs[]").isEmpty() ? Collections.singletonList(me) : req.all("memberIDs[]");
            orgMembers(orgId).addAll(added);
            publish("orgUpdates", Json.obj(orgId, orgJson(orgId)), orgMembers(orgId));
            return ok();
        });
        route("api/getMyGroups", req -> {
            String me = req.viewerId();
            List<Object> mine = new ArrayList<>();
            for (String groupId : groupsOf(me)) {
                mine.add(groups.get(groupId));
            }
            return mine;
        });
        route("api/getGroupsByID", req -> {
            String me = req.viewerId();
            List<Object> found = new ArrayList<>();
            for (String id : req.all("groupIDs[]")) {
                if (canSeeGroup(me, id)) {
                    found.add(groups.get(id));
                }
            }
            return found;
        });
        route("api/createGroup", req -> {
            String me = req.viewerId();
            // Without an org the group is the viewer's personal one.
            String orgId = req.str("orgID");
            Map<String, Object> group = newGroup(null, orgId, req.str("name"), req.str("description"), req.str("privacy") == null ? "public" : req.str("privacy"));
            group.put("isPersonal", orgId == null);
            String groupId = (String) group.get("uid");
            members(groupId).add(me);
            if (req.flag("addAllOrgMembers")) {
                for (String member : orgMembers(orgId)) {
                    if (!members(groupId).contains(member)) {
                        members(groupId).add(member);
                    }
                }
            }
            for (String idOrEmail : req.all("memberIDsAndEmails[]")) {
                addMember(me, groupId, idOrEmail);
            }
            publish("groupUpdates", Json.obj(groupId, group), members(groupId));
            return Json.obj("groupID", groupId, "group", group);
        });
        route("api/addToGroup", req -> {
            String me = req.viewerId();
            String groupId = req.need("groupID");
            if (!groups.containsKey(groupId)) {
                throw new ApiError(404, "No group " + groupId);
            }
            String linkId = req.str("joinSpaceInvitationLinkID");
            boolean byLink = linkId != null && invitationLinks.containsKey(linkId)
                    && invitationLinks.get(linkId).get("hash").equals(req.str("joinSpaceInvitationHash"))
                    && groupId.equals(invitationLinks.get(linkId).get("objectID")) && Boolean.TRUE.equals(invitationLinks.get(linkId).get("active"));
            if (!byLink && !canSeeGroup(me, groupId) && !invitedTo(me, "groupID", groupId)) {
                throw new ApiError(403, "Not allowed to join this group");
            }
            for (String memberId : req.all("memberIDs[]")) {
                addMember(me, groupId, memberId);
            }
            for (String email : req.all("emails[]")) {
                addMember(me, groupId, email);
            }
            publish("groupUpdates", Json.obj(groupId, groups.get(groupId)), members(groupId));
            publish("groupMembershipUpdates", groupId, members(groupId));
            return ok();
        });
        route("api/leaveGroup", req -> {
            String me = req.viewerId();
            String groupId = req.need("groupID");
            List<String> before = new ArrayList<>(members(groupId));
            members(groupId).remove(me);
            publish("groupUpdates", Json.obj(groupId, groups.get(groupId)), before);
            publish("groupMembershipUpdates", groupId, before);
            return ok();
        });
        route("api/favoriteGroup", req -> {
            String me = req.viewerId();
            favoriteGroups.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(req.need("groupID"));
            publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            return ok();
        });
        route("api/unfavoriteGroup", req -> {
            String me = req.viewerId();
            favoriteGroups.computeIfAbsent(me, k -> new LinkedHashSet<>()).remove(req.need("groupID"));
            publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            return ok();
        });
        route("api/getUnreadCountsForViewerGroups", req -> {
            String me = req.viewerId();
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String groupId : groupsOf(me)) {
                int unread = 0;
                for (Map<String, Object> thread : threads.values()) {
                    if (groupId.equals(thread.get("groupID")) && canSee(me, thread) && isUnread(me, thread)) {
                        unread++;
                    }
                }
                counts.put(groupId, unread);
            }
            return counts;
        });
        route("api/updateUserProfileInfo", req -> {
            String me = req.viewerId();
            Map<String, Object> user = users.get(me);
            for (String key : new String[]{"firstName", "lastName", "position", "companyName", "bio", "location", "preferredPronoun"}) {
                if (req.str(key) != null) {
                    user.put(key, req.str(key));
                }
            }
            if (req.str("primaryEmail") != null) {
                user.put("email", req.str("primaryEmail"));
            }
            if (req.str("picFileID") != null && files.containsKey(req.str("picFileID"))) {
                user.put("pic", ((Map<?, ?>) files.get(req.str("picFileID")).get("urls")).get("downloadURL"));
            }
            publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            publish("userUpdates", Json.obj(me, userJson(me)), interactable(me));
            return ok();
        });
        route("api/getOrCreateInvitationLink", req -> {
            String me = req.viewerId();
            String objectId = req.need("objectID");
            for (Map<String, Object> link : invitationLinks.values()) {
                if (objectId.equals(link.get("objectID")) && Boolean.TRUE.equals(link.get("active"))) {
                    return Json.obj("invitationUrl", link.get("url"));
                }
            }
            String linkId = uid();
            String hash = token().substring(0, 16);
            String url = APP_LINK + "/invitation/" + linkId + "/" + hash;
            invitationLinks.put(linkId, Json.obj("uid", linkId, "hash", hash, "objectID", objectId,
                    "objectType", req.str("objectType") == null ? "space" : req.str("objectType"), "creatorID", me, "active", true, "url", url));
            return Json.obj("invitationUrl", url);
        });
        route("api/getInvitationLink", req -> {
            req.viewer();
            for (Map<String, Object> link : invitationLinks.values()) {
                if (req.need("objectID").equals(link.get("objectID")) && Boolean.TRUE.equals(link.get("active"))) {
                    return Json.obj("invitationUrl", link.get("url"));
                }
            }
            return Json.obj("invitationUrl", null);
        });
        route("api/deactivateInvitationLink", req -> {
            req.viewer();
            for (Map<String, Object> link : invitationLinks.values()) {
                if (req.need("objectID").equals(link.get("objectID"))) {
                    link.put("active", false);
                }
            }
            return ok();
        });
        route("api/getInvitationDetails", req -> {
            String linkId = req.str("invitationLinkID");
            Map<String, Object> inviter = null;
            Object space = null;
            Object org = null;
            if (linkId != null) {
                Map<String, Object> link = invitationLinks.get(linkId);
                if (link == null || !Boolean.TRUE.equals(link.get("active")) || !link.get("hash").equals(req.str("invitationLinkHash"))) {
                    throw new ApiError(404, "This invitation link is no longer active");
                }
                inviter = userJson((String) link.get("creatorID"));
                if (groups.containsKey(link.get("objectID"))) {
                    space = Json.obj("invitingUser", inviter, "spaceToJoin", groups.get(link.get("objectID")));
                } else if (orgs.containsKey(link.get("objectID"))) {
                    org = Json.obj("invitingUser", inviter, "orgToJoin", orgJson((String) link.get("objectID")));
                }
            }
            List<Object> chained = new ArrayList<>();
            if (req.str("invitationID") != null) {
                Map<String, Object> invitation = invitations.get(req.str("invitationID"));
                if (invitation == null) {
                    throw new ApiError(404, "No invitation " + req.str("invitationID"));
                }
                inviter = userJson((String) invitation.get("_inviterID"));
                chained.add(invitationJson(invitation, null));
            }
            return Json.obj("spaceInvitation", space, "orgInvitation", org, "inviter", inviter, "invitationsToShowcase", chained);
        });
        route("api/acceptInvitation", req -> {
            String me = req.viewerId();
            Map<String, Object> invitation = invitations.get(req.need("invitationID"));
            if (invitation == null) {
                throw new ApiError(404, "No invitation");
            }
            invitation.put("isAccepted", true);
            if (invitation.get("orgID") != null) {
                orgMembers((String) invitation.get("orgID")).add(me);
            }
            if (invitation.get("groupID") != null && !members((String) invitation.get("groupID")).contains(me)) {
                members((String) invitation.get("groupID")).add(me);
            }
            return ok();
        });
        route("api/addEmail", req -> {
            String me = req.viewerId();
            String email = req.need("email");
            @SuppressWarnings("unchecked")
            List<Object> unverified = (List<Object>) users.get(me).get("unverifiedUserEmails");
            unverified.add(Json.obj("email", email, "isVerified", false));
            String token = token();
            emailVerificationTokens.put(token, me + "\n" + email);
            sendEmail(email, "verifyEmail", "Verify your email", APP_LINK + "/verifyEmail?token=" + token, null);
            publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            return ok();
        });
        route("api/resendEmailVerificationEmail", req -> {
            String me = req.viewerId();
            String token = token();
            emailVerificationTokens.put(token, me + "\n" + req.need("email"));
            sendEmail(req.need("email"), "verifyEmail", "Verify your email", APP_LINK + "/verifyEmail?token=" + token, null);
            return ok();
        });
        route("api/verifyEmail", req -> {
            String pending = emailVerificationTokens.remove(req.need("emailVerificationToken"));
            if (pending == null) {
                return Json.obj("verifiedEmailID", null, "isTokenValid", false);
            }
            String[] parts = pending.split("\n");
            markVerified(parts[0], parts[1]);
            return Json.obj("verifiedEmailID", parts[1], "isTokenValid", true);
        });
        route("api/addVerifiedEmailWithToken", req -> {
            String me = req.viewerId();
            Map<String, Object> pending = activationTokens.remove(req.need("activationToken"));
            if (pending == null) {
                throw new ApiError(400, "Invalid activation token");
            }
            markVerified(me, (String) pending.get("email"));
            return ok();
        });
        route("api/updatePrimaryEmail", req -> {
            String me = req.viewerId();
            for (Object e : (List<?>) users.get(me).get("userEmails")) {
                if (req.need("email").equalsIgnoreCase((String) ((Map<?, ?>) e).get("email"))) {
                    users.get(me).put("email", req.need("email"));
                    publish("viewerUpdates", userJson(me), Collections.singletonList(me));
                    return ok();
                }
            }
            throw new ApiError(400, "Only a verified email can be primary");
        });
        route("api/removeEmail", req -> {
            String me = req.viewerId();
            if (req.need("email").equalsIgnoreCase((String) users.get(me).get("email"))) {
                throw new ApiError(400, "The primary email can't be removed");
            }
            for (String key : new String[]{"userEmails", "unverifiedUserEmails"}) {
                ((List<?>) users.get(me).get(key)).removeIf(e -> req.need("email").equalsIgnoreCase((String) ((Map<?, ?>) e).get("email")));
            }
            publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            return ok();
        });
    }

    @SuppressWarnings("unchecked")
    void markVerified(String userId, String email) {
        Map<String, Object> user = users.get(userId);
        ((List<Object>) user.get("unverifiedUserEmails")).removeIf(e -> email.equalsIgnoreCase((String) ((Map<?, ?>) e).get("email")));
        ((List<Object>) user.get("userEmails")).add(Json.obj("email", email, "isVerified", true));
        publish("viewerUpdates", userJson(userId), Collections.singletonList(userId));
    }

    Set<String> interactable(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(userId);
        for (String orgId : orgs.keySet()) {
            if (orgMembers(orgId).contains(userId)) {
                ids.addAll(orgMembers(orgId));
            }
        }
        return ids;
    }

    boolean invitedTo(String userId, String key, String id) {
        String email = (String) users.get(userId).get("email");
        for (Map<String, Object> invitation : invitations.values()) {
            if (id.equals(invitation.get(key)) && email.equalsIgnoreCase((String) invitation.get("invitedEmail"))) {
                return true;
            }
        }
        return false;
    }

    /** Adds a user id, or an email (an existing user's, else an emailed invitation), to a group. */
    void addMember(String inviterId, String groupId, String idOrEmail) {
        String userId = users.containsKey(idOrEmail) ? idOrEmail : null;
        if (userId == null && idOrEmail.contains("@")) {
            Map<String, Object> user = userByEmail(idOrEmail);
            if (user == null) {
                invite(inviterId, idOrEmail, (String) groups.get(groupId).get("orgID"), groupId, null);
                return;
            }
            userId = (String) user.get("uid");
        }
        if (userId != null && !members(groupId).contains(userId)) {
            members(groupId).add(userId);
            if (!userId.equals(inviterId)) {
                notify(userId, "ADDED_YOU_TO_GROUP", null, groupId, "group", inviterId);
            }
        }
    }

    void invite(String inviterId, String email, String orgId, String groupId, String threadId) {
        String invitationId = uid();
        String activation = token();
        Map<String, Object> invitation = Json.obj("uid", invitationId, "invitedEmail", email, "_inviterID", inviterId,
                "orgID", orgId, "groupID", groupId, "threadID", threadId, "isAccepted", false);
        invitations.put(invitationId, invitation);
        activationTokens.put(activation, Json.obj("email", email, "orgID", orgId, "groupID", groupId, "threadID", threadId));
        sendEmail(email, "invitation", users.get(inviterId).get("firstName") + " invited you",
                APP_LINK + "/emailInvitation?invitationID=" + invitationId + "&activate=" + activation, null);
    }

    Map<String, Object> invitationJson(Map<String, Object> invitation, String viewerId) {
        return Json.obj("uid", invitation.get("uid"), "invitedEmail", invitation.get("invitedEmail"),
                "invitingUser", userJson((String) invitation.get("_inviterID")), "isRejected", false, "isConfirmed", invitation.get("isAccepted"),
                "isAccepted", invitation.get("isAccepted"),
                "thread", invitation.get("threadID") == null ? null : threadJson((String) invitation.get("_inviterID"), thread((String) invitation.get("threadID")), null),
                "space", invitation.get("groupID") == null ? null : groups.get(invitation.get("groupID")),
                "org", invitation.get("orgID") == null ? null : orgJson((String) invitation.get("orgID")));
    }

    // Feed, threads, comments, drafts, reactions, follow-ups, revisions
    private void registerContentRoutes() {
        route("api/getFeed", req -> {
            String me = req.viewerId();
            String groupId = req.str("groupID");
            String userId = req.str("userID");
            String orgId = req.str("orgID");
            long before = Json.parseIso(req.str("beforeTimestamp"));
            int n = req.num("n", 20);
            List<Map<String, Object>> matching = new ArrayList<>();
            for (Map<String, Object> thread : threads.values()) {
                if (!canSee(me, thread)) {
                    continue;
                }
                if (groupId != null && !groupId.isEmpty() && !groupId.equals(thread.get("groupID"))) {
                    continue;
                }
                if (userId != null && !userId.isEmpty() && !userId.equals(thread.get("actorID"))) {
                    continue;
                }
                // Without a group or an author, the feed is the viewer's own: threads of its groups and
                // threads it was added to.
                if ((groupId == null || groupId.isEmpty()) && (userId == null || userId.isEmpty()) && !audience(thread).contains(me)) {
                    continue;
                }
                if (req.flag("isDirect") && !"-1".equals(thread.get("groupID"))) {
                    continue;
                }
                if (orgId != null && !orgId.isEmpty() && !req.flag("isPersonal") && thread.get("orgID") != null && !orgId.equals(thread.get("orgID"))) {
                    continue;
                }
                if (Json.parseIso((String) thread.get("createdAt")) >= before) {
                    continue;
                }
                matching.add(thread);
            }
            matching.sort(Comparator.comparingLong((Map<String, Object> t) -> Json.parseIso((String) t.get("createdAt"))).reversed());
            List<Object> page = new ArrayList<>();
            String oldest = null;
            for (Map<String, Object> thread : matching.subList(0, Math.min(n, matching.size()))) {
                page.add(threadJson(me, thread, req.all("fields")));
                oldest = (String) thread.get("createdAt");
            }
            return Json.obj("hasMore", matching.size() > n, "oldestTimestamp", oldest, "threads", page);
        });
        route("api/getThreadsByID", req -> {
            String me = req.viewerId();
            Map<String, Object> found = new LinkedHashMap<>();
            for (String id : req.all("threadIDs[]")) {
                Map<String, Object> thread = threads.get(id);
                if (thread != null && canSee(me, thread)) {
                    found.put(id, threadJson(me, thread, req.all("fields")));
                }
            }
            return found;
        });
        route("api/markAsRead", req -> {
            String me = req.viewerId();
            Map<String, Object> thread = visibleThread(me, req.need("threadID"));
            long now = clock();
            seenStates.put(thread.get("uid") + "/" + me, Json.obj("state", "SEEN", "lastSeenAt", Json.iso(now), "_ms", now));
            Map<String, Object> read = new LinkedHashMap<>();
            for (Map<String, Object> notification : notifications.values()) {
                if (me.equals(notification.get("_user")) && thread.get("uid").equals(notification.get("thread_id"))) {
                    notification.put("seen_state", "read");
                    read.put((String) notification.get("uid"), notificationJson(notification));
                }
            }
            publish("notificationUpdates", read, Collections.singletonList(me));
            publish("threadUpdates", Json.obj((String) thread.get("uid"), threadJson(me, thread, null)), Collections.singletonList(me));
            publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", java.util.Collections.singletonList(thread.get("orgID"))), Collections.singletonList(me));
            return ok();
        });
        route("api/getNavigableType", req -> {
            String me = req.viewerId();
            String uid = req.need("uid");
            if (users.containsKey(uid)) {
                return Json.obj("type", "user", "uid", uid, "user", userJson(uid));
            }
            if (groups.containsKey(uid) && canSeeGroup(me, uid)) {
                return Json.obj("type", "group", "uid", uid, "group", groups.get(uid));
            }
            if (threads.containsKey(uid) && canSee(me, threads.get(uid))) {
                return Json.obj("type", "thread", "uid", uid, "thread", threadJson(me, threads.get(uid), null));
            }
            throw new ApiError(404, "Nothing navigable at " + uid);
        });
        route("api/createContent", req -> {
            String me = req.viewerId();
            String clientRequest = req.str("clientRequestUUID");
            if (clientRequest != null && contentByClientRequest.containsKey(clientRequest)) {
                return Json.obj("uid", contentByClientRequest.get(clientRequest));
            }
            String contentType = req.need("contentType").toLowerCase(Locale.US);
            if (contentType.equals("thread")) {
                return Json.obj("uid", postThread(me, req.str("title"), req.need("document"), req.str("parentType"), req.str("parentID"),
                        req.str("orgID"), req.all("toIDs[]"), req.all("toEmails[]"), clientRequest));
            }
            return Json.obj("uid", postComment(me, req.need("parentID"), contentType, req.need("document"), clientRequest));
        });
        route("api/editContent", req -> {
            String me = req.viewerId();
            String uid = req.need("uid");
            return Json.obj("uid", editContent(me, uid, req.str("title"), req.need("document"), null));
        });
        route("api/deleteContent", req -> {
            String me = req.viewerId();
            String uid = req.need("uid");
            if (drafts.containsKey(uid)) {
                if (!me.equals(drafts.get(uid).get("actorID"))) {
                    throw new ApiError(403, "Not your draft");
                }
                drafts.remove(uid);
                publish("draftWasDeleted", Json.obj("contentID", uid), Collections.singletonList(me));
                return ok();
            }
            if (threads.containsKey(uid)) {
                Map<String, Object> thread = thread(uid);
                if (!me.equals(thread.get("actorID"))) {
                    throw new ApiError(403, "Only the author can delete a thread");
                }
                Set<String> audience = audience(thread);
                thread.put("_deleted", true);
                publish("threadWasDeleted", Json.obj("threadID", uid, "parentID", thread.get("parentID")), audience);
                // Its notifications and requests go with it.
                publish("notificationUpdates", Json.obj(), audience);
                return ok();
            }
            Map<String, Object> comment = comments.get(uid);
            if (comment == null) {
                throw new ApiError(404, "No content " + uid);
            }
            if (!me.equals(comment.get("actorID"))) {
                throw new ApiError(403, "Only the author can delete a comment");
            }
            Map<String, Object> thread = thread((String) comment.get("_threadID"));
            comments.remove(uid);
            ((List<?>) thread.get("_comments")).remove(uid);
            for (Map<String, Object> other : comments.values()) {
                ((List<?>) other.get("_replies")).remove(uid);
            }
            publishThread(thread, false);
            return ok();
        });
        route("api/createDraft", req -> {
            String me = req.viewerId();
            String clientRequest = req.str("clientRequestUUID");
            if (clientRequest != null && contentByClientRequest.containsKey(clientRequest)) {
                return Json.obj("uid", contentByClientRequest.get(clientRequest));
            }
            long now = clock();
            String uid = uid();
            String contentType = req.need("contentType").toLowerCase(Locale.US);
            String parentId = req.str("parentContentID");
            String threadId = null;
            String parentType = "group";
            if (!contentType.equals("thread") && parentId != null) {
                threadId = (String) threadOf(parentId).get("uid");
                parentType = threads.containsKey(parentId) ? "thread" : "comment";
            } else if (req.str("contentID") != null && threads.containsKey(req.str("contentID"))) {
                threadId = req.str("contentID");
            } else if (req.str("audienceSpaceID") == null || req.str("audienceSpaceID").isEmpty()) {
                parentType = "user";
            }
            Map<String, Object> draft = Json.obj("uid", uid, "title", req.str("title"), "audienceEmails", new ArrayList<>(req.all("audienceEmails[]")),
                    "markdownContent", null, "actorID", me, "created_timestamp", Json.iso(now), "last_updated_timestamp", Json.iso(now),
                    "content_type", contentType, "contentID", req.str("contentID"), "parent_type", parentType,
                    "parent_id", contentType.equals("thread") ? req.str("audienceSpaceID") : parentId, "threadID", threadId,
                    "plaintext", Json.plainText(req.need("document")), "document", req.need("document"), "orgID", req.str("orgID"),
                    "audienceSpaceID", req.str("audienceSpaceID"), "audienceUserIDs", new ArrayList<>(req.all("audienceUserIDs[]")));
            drafts.put(uid, draft);
            if (clientRequest != null) {
                contentByClientRequest.put(clientRequest, uid);
            }
            publish("draftWasCreated", draft, Collections.singletonList(me));
            return Json.obj("uid", uid);
        });
        route("api/editDraft", req -> {
            String me = req.viewerId();
            Map<String, Object> draft = drafts.get(req.need("draftID"));
            if (draft == null || !me.equals(draft.get("actorID"))) {
                throw new ApiError(404, "No draft " + req.need("draftID"));
            }
            draft.put("document", req.need("document"));
            draft.put("plaintext", Json.plainText(req.need("document")));
            draft.put("last_updated_timestamp", Json.iso(clock()));
            if (req.form.containsKey("title")) {
                draft.put("title", req.str("title"));
                draft.put("audienceEmails", new ArrayList<>(req.all("audienceEmails[]")));
                draft.put("audienceUserIDs", new ArrayList<>(req.all("audienceUserIDs[]")));
                draft.put("audienceSpaceID", req.str("audienceSpaceID"));
                draft.put("parent_id", req.str("audienceSpaceID"));
                draft.put("orgID", req.str("orgID"));
            }
            publish("draftWasUpdated", draft, Collections.singletonList(me));
            return Json.obj("uid", draft.get("uid"));
        });
        route("api/publishDraft", req -> {
            String me = req.viewerId();
            String draftId = req.need("draftID");
            Map<String, Object> draft = drafts.get(draftId);
            if (draft == null || !me.equals(draft.get("actorID"))) {
                throw new ApiError(404, "No draft " + draftId);
            }
            String contentType = req.need("contentType").toLowerCase(Locale.US);
            String contentId = req.str("contentID");
            String uid;
            if (contentId != null && !contentId.isEmpty()) {
                uid = editContent(me, contentId, req.str("title"), req.need("document"), null);
            } else if (contentType.equals("thread")) {
                String space = req.str("audienceSpaceID");
                uid = postThread(me, req.str("title"), req.need("document"), space == null || space.isEmpty() ? "user" : "group", space,
                        req.str("orgID"), req.all("audienceUserIDs[]"), req.all("audienceEmails[]"), req.str("clientRequestUUID"));
            } else {
                uid = postComment(me, req.need("parentID"), contentType, req.need("document"), null);
            }
            drafts.remove(draftId);
            publish("draftWasDeleted", Json.obj("contentID", draftId), Collections.singletonList(me));
            return Json.obj("uid", uid);
        });
        route("api/getNMostRecentDrafts", req -> {
            String me = req.viewerId();
            long before = Json.parseIso(req.str("beforeTimestamp"));
            List<String> types = req.all("contentTypes[]");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> draft : drafts.values()) {
                if (me.equals(draft.get("actorID")) && Json.parseIso((String) draft.get("last_updated_timestamp")) < before
                        && (types.isEmpty() || types.contains(draft.get("content_type")))) {
                    mine.add(draft);
                }
            }
            mine.sort(Comparator.comparingLong((Map<String, Object> d) -> Json.parseIso((String) d.get("last_updated_timestamp"))).reversed());
            int limit = req.num("limit", 20);
            List<Map<String, Object>> page = new ArrayList<>(mine.subList(0, Math.min(limit, mine.size())));
            return Json.obj("hasMore", mine.size() > limit, "oldestTimestamp", page.isEmpty() ? null : page.get(page.size() - 1).get("last_updated_timestamp"),
                    "drafts", page);
        });
        route("api/addReaction", req -> {
            String me = req.viewerId();
            String contentId = req.need("contentID");
            Map<String, Object> thread = threadOf(contentId);
            if (!canSee(me, thread)) {
                throw new ApiError(403, "Not allowed");
            }
            for (Map<String, Object> reaction : reactions.getOrDefault(contentId, Collections.emptyList())) {
                if (me.equals(reaction.get("userID")) && req.need("emojiCode").equals(reaction.get("emojiCode"))) {
                    return reaction;
                }
            }
            Map<String, Object> reaction = Json.obj("timestamp", Json.iso(clock()), "uuid", uid(), "userID", me,
                    "threadID", thread.get("uid"), "contentID", contentId, "emojiCode", req.need("emojiCode"));
            reactions.computeIfAbsent(contentId, k -> new ArrayList<>()).add(reaction);
            String author = threads.containsKey(contentId) ? (String) thread.get("actorID") : (String) comments.get(contentId).get("actorID");
            notify(author, "REACTED_TO_YOUR_CONTENT", thread, contentId, threads.containsKey(contentId) ? "thread" : "comment", me);
            publishThread(thread, false);
            return reaction;
        });
        route("api/removeReaction", req -> {
            String me = req.viewerId();
            String contentId = req.need("contentID");
            Map<String, Object> thread = threadOf(contentId);
            List<Map<String, Object>> list = reactions.getOrDefault(contentId, new ArrayList<>());
            for (Map<String, Object> reaction : list) {
                if (me.equals(reaction.get("userID")) && req.need("emojiCode").equals(reaction.get("emojiCode"))) {
                    list.remove(reaction);
                    publishThread(thread, false);
                    return reaction;
                }
            }
            throw new ApiError(404, "No such reaction");
        });
        route("api/createFollowUp", req -> followUp(req.viewerId(), req.need("contentID"), false));
        route("api/markFollowUpAsComplete", req -> followUp(req.viewerId(), req.need("contentID"), true));
        route("api/addParticipants", req -> {
            String me = req.viewerId();
            Map<String, Object> thread = visibleThread(me, req.need("uid"));
            @SuppressWarnings("unchecked")
            List<String> participants = (List<String>) thread.get("participantIDs");
            for (String id : req.all("toIDs[]")) {
                if (users.containsKey(id) && !participants.contains(id)) {
                    participants.add(id);
                    notify(id, "ADDED_YOU_TO_THREAD", thread, (String) thread.get("uid"), "thread", me);
                }
            }
            for (String email : req.all("toEmails[]")) {
                Map<String, Object> user = userByEmail(email);
                if (user != null && !participants.contains(user.get("uid"))) {
                    participants.add((String) user.get("uid"));
                } else if (user == null) {
                    invite(me, email, (String) thread.get("orgID"), null, (String) thread.get("uid"));
                }
            }
            publishThread(thread, false);
            return ok();
        });
        route("api/getContentRevisions", req -> {
            String me = req.viewerId();
            visibleThread(me, req.need("contentID"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> revision : revisions.getOrDefault(req.need("contentID"), Collections.emptyList())) {
                Map<String, Object> json = new LinkedHashMap<>(revision);
                json.remove("_document");
                list.add(json);
            }
            return list;
        });
        route("api/getContentRevisionDiffPatch", req -> {
            req.viewer();
            for (List<Map<String, Object>> list : revisions.values()) {
                for (Map<String, Object> revision : list) {
                    if (req.need("contentRevisionID").equals(revision.get("uid"))) {
                        return Json.obj("uid", revision.get("uid"), "document", revision.get("_document"));
                    }
                }
            }
            throw new ApiError(404, "No revision");
        });
        route("api/restoreContentRevision", req -> {
            String me = req.viewerId();
            for (Map<String, Object> revision : revisions.getOrDefault(req.need("contentID"), Collections.emptyList())) {
                if (req.need("restoredFromID").equals(revision.get("uid"))) {
                    editContent(me, req.need("contentID"), (String) revision.get("title"), (String) revision.get("_document"), (String) revision.get("uid"));
                    return ok();
                }
            }
            throw new ApiError(404, "No revision");
        });
        route("api/markAsAnswer", req -> {
            String me = req.viewerId();
            Map<String, Object> comment = comments.get(req.need("contentID"));
            if (comment == null) {
                throw new ApiError(404, "No comment");
            }
            comment.put("_answer", Json.obj("uid", uid(), "actorID", me, "contentID", comment.get("uid"), "createdAt", Json.iso(clock())));
            publishThread(threadOf((String) comment.get("uid")), false);
            return ok();
        });
        route("api/removeAnswer", req -> {
            req.viewer();
            for (Map<String, Object> comment : comments.values()) {
                Object answer = comment.get("_answer");
                if (answer != null && (req.need("answerID").equals(((Map<?, ?>) answer).get("uid")) || req.need("answerID").equals(comment.get("uid")))) {
                    comment.put("_answer", null);
                    publishThread(threadOf((String) comment.get("uid")), false);
                    return ok();
                }
            }
            throw new ApiError(404, "No answer");
        });
    }

    Map<String, Object> followUp(String me, String contentId, boolean complete) {
        Map<String, Object> thread = threadOf(contentId);
        String now = Json.iso(clock());
        Map<String, Map<String, Object>> byUser = followUps.computeIfAbsent(contentId, k -> new LinkedHashMap<>());
        Map<String, Object> followUp = byUser.get(me);
        if (followUp == null) {
            followUp = Json.obj("contentID", contentId, "threadID", thread.get("uid"), "completedAt", null, "updatedAt", now, "createdAt", now);
            byUser.put(me, followUp);
        }
        followUp.put("completedAt", complete ? now : null);
        followUp.put("updatedAt", now);
        publish("followUpUpdates", followUp, Collections.singletonList(me));
        publish("threadUpdates", Json.obj((String) thread.get("uid"), threadJson(me, thread, null)), Collections.singletonList(me));
        return followUp;
    }

    String postThread(String me, String title, String document, String parentType, String parentId, String orgId,
                      List<String> toIds, List<String> toEmails, String clientRequest) {
        boolean inGroup = parentId != null && !parentId.isEmpty() && groups.containsKey(parentId);
        if (inGroup && !canSeeGroup(me, parentId)) {
            throw new ApiError(403, "Not a member of this group");
        }
        if (inGroup && (orgId == null || orgId.isEmpty())) {
            orgId = (String) groups.get(parentId).get("orgID");
        }
        List<String> recipients = new ArrayList<>();
        for (String id : toIds) {
            if (users.containsKey(id)) {
                recipients.add(id);
            } else if (groups.containsKey(id) && !inGroup) {
                parentId = id;
                inGroup = true;
            }
        }
        List<String> externals = new ArrayList<>();
        for (String email : toEmails) {
            Map<String, Object> user = userByEmail(email);
            if (user != null) {
                recipients.add((String) user.get("uid"));
            } else {
                externals.add(email);
            }
        }
        Map<String, Object> thread = createThread(null, me, title, document, inGroup ? "group" : "user", inGroup ? parentId : null,
                orgId, recipients, externals, clientRequest);
        String threadId = (String) thread.get("uid");
        for (String email : externals) {
            invite(me, email, orgId, null, threadId);
        }
        for (String recipient : recipients) {
            if (!recipient.equals(me)) {
                String itemId = uid();
                requestItems.put(itemId, Json.obj("UID", itemId, "uuid", itemId, "spaceID", inGroup ? parentId : null,
                        "directSpaceID", inGroup ? null : "-1", "orgID", orgId, "threadID", threadId, "contentID", threadId,
                        "actorID", me, "receiverID", recipient, "isAccepted", false, "isDeclined", false, "isClosedByActor", false,
                        "isCompleted", false, "timestamp", thread.get("createdAt")));
            }
        }
        for (String userId : audience(thread)) {
            notify(userId, recipients.contains(userId) ? "ADDED_YOU_TO_THREAD" : "STARTED_A_THREAD", thread, threadId, "thread", me);
        }
        publishThread(thread, true);
        return threadId;
    }

    @SuppressWarnings("unchecked")
    String postComment(String me, String parentId, String contentType, String document, String clientRequest) {
        Map<String, Object> thread = threadOf(parentId);
        if (!canSee(me, thread)) {
            throw new ApiError(403, "Not allowed to comment here");
        }
        long now = clock();
        String uid = uid();
        boolean reply = !threads.containsKey(parentId);
        Map<String, Object> comment = Json.obj("uid", uid, "attachments", new ArrayList<>(), "contentType", reply ? "reply" : "comment",
                "plaintext", Json.plainText(document), "document", document, "actorID", me, "createdAt", Json.iso(now),
                "parentID", parentId, "parentType", reply ? "comment" : "thread",
                "_threadID", thread.get("uid"), "_replies", new ArrayList<String>(), "_answer", null);
        comments.put(uid, comment);
        if (reply) {
            String top = parentId;
            while (comments.get(top) != null && "comment".equals(comments.get(top).get("parentType"))) {
                top = (String) comments.get(top).get("parentID");
            }
            ((List<String>) comments.get(top).get("_replies")).add(uid);
        } else {
            ((List<String>) thread.get("_comments")).add(uid);
        }
        if (clientRequest != null) {
            contentByClientRequest.put(clientRequest, uid);
        }
        thread.put("_latestMs", now);
        seenStates.put(thread.get("uid") + "/" + me, Json.obj("state", "SEEN", "lastSeenAt", Json.iso(now), "_ms", now));
        addRevision(uid, me, null, document, null);
        for (String userId : audience(thread)) {
            String type = userId.equals(thread.get("actorID")) ? (reply ? "REPLIED_ON_YOUR_THREAD" : "COMMENTED_ON_YOUR_THREAD")
                    : (reply ? "REPLIED_ON_THREAD" : "COMMENTED_ON_THREAD");
            notify(userId, type, thread, uid, reply ? "reply" : "comment", me);
        }
        publishThread(thread, false);
        return uid;
    }

    String editContent(String me, String uid, String title, String document, String restoredFromId) {
        Map<String, Object> content = threads.containsKey(uid) ? thread(uid) : comments.get(uid);
        if (content == null) {
            throw new ApiError(404, "No content " + uid);
        }
        if (!me.equals(content.get("actorID")) && !(threads.containsKey(uid) && canSee(me, content))) {
            throw new ApiError(403, "Not allowed to edit");
        }
        content.put("document", document);
        content.put("plaintext", Json.plainText(document));
        if (title != null && threads.containsKey(uid)) {
            content.put("title", title);
        }
        addRevision(uid, me, (String) threadOf(uid).get("title"), document, restoredFromId);
        Map<String, Object> thread = threadOf(uid);
        for (String userId : audience(thread)) {
            if (threads.containsKey(uid) && !userId.equals(me) && userId.equals(thread.get("actorID"))) {
                notify(userId, "EDITED_YOUR_THREAD", thread, uid, "thread", me);
            }
        }
        publishThread(thread, false);
        return uid;
    }

    // Notifications, badge counts, request items
    private void registerInboxRoutes() {
        route("api/getNMostRecentNotifications", req -> {
            String me = req.viewerId();
            boolean unreadOnly = req.flag("unread");
            List<Object> list = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>(notifications.values());
            Collections.reverse(all);
            for (Map<String, Object> notification : all) {
                Map<String, Object> about = notification.get("thread_id") == null ? null : threads.get((String) notification.get("thread_id"));
                if (me.equals(notification.get("_user")) && (!unreadOnly || !"read".equals(notification.get("seen_state")))
                        && (about == null || canSee(me, about))
                        && (req.str("orgID") == null || req.str("orgID").isEmpty() || req.flag("isPersonal") || req.str("orgID").equals(notification.get("org_id")))) {
                    list.add(notificationJson(notification));
                    if (list.size() >= req.num("n", 30)) {
                        break;
                    }
                }
            }
            return list;
        });
        route("api/markNotificationsAsRead", req -> {
            String me = req.viewerId();
            Map<String, Object> changed = new LinkedHashMap<>();
            for (String id : req.all("notificationIDs[]")) {
                Map<String, Object> notification = notifications.get(id);
                if (notification != null && me.equals(notification.get("_user"))) {
                    notification.put("seen_state", "read");
                    changed.put(id, notificationJson(notification));
                }
            }
            publish("notificationUpdates", changed, Collections.singletonList(me));
            publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", orgsOf(changed)), Collections.singletonList(me));
            return ok();
        });
        route("api/markAllNotificationsAsSeenInBell", req -> {
            String me = req.viewerId();
            Map<String, Object> changed = new LinkedHashMap<>();
            for (Map<String, Object> notification : notifications.values()) {
                if (me.equals(notification.get("_user")) && "UNSEEN".equals(notification.get("seen_state"))) {
                    notification.put("seen_state", "seen_in_bell");
                    changed.put((String) notification.get("uid"), notificationJson(notification));
                }
            }
            publish("notificationUpdates", changed, Collections.singletonList(me));
            publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", orgsOf(changed)), Collections.singletonList(me));
            return ok();
        });
        route("api/clearLikeNotifications", req -> {
            String me = req.viewerId();
            for (Map<String, Object> notification : notifications.values()) {
                if (me.equals(notification.get("_user")) && String.valueOf(notification.get("type")).startsWith("REACTED") || me.equals(notification.get("_user")) && "LIKED_YOUR_CONTENT".equals(notification.get("type"))) {
                    notification.put("seen_state", "read");
                }
            }
            return ok();
        });
        route("api/getUnseenNotificationsCounts", req -> {
            String me = req.viewerId();
            int likes = 0;
            int others = 0;
            for (Map<String, Object> notification : notifications.values()) {
                if (me.equals(notification.get("_user")) && "UNSEEN".equals(notification.get("seen_state"))) {
                    if (String.valueOf(notification.get("type")).startsWith("REACTED") || "LIKED_YOUR_CONTENT".equals(notification.get("type"))) {
                        likes++;
                    } else {
                        others++;
                    }
                }
            }
            return Json.obj("unseenLikesCount", likes, "unseenNonLikesCount", others, "unseenActivityCount", likes + others, "badgeCount", others);
        });
        route("api/getBadgeCounts", req -> {
            String me = req.viewerId();
            int total = 0;
            int acceptedTotal = 0;
            List<Object> orgCounts = new ArrayList<>();
            for (String orgId : orgs.keySet()) {
                if (!orgMembers(orgId).contains(me)) {
                    continue;
                }
                Map<String, Object> byForum = new LinkedHashMap<>();
                Map<String, Object> byDirect = new LinkedHashMap<>();
                int count = 0;
                for (Map<String, Object> thread : threads.values()) {
                    if (orgId.equals(thread.get("orgID")) && canSee(me, thread) && isUnread(me, thread) && audience(thread).contains(me)) {
                        Map<String, Object> target = "-1".equals(thread.get("groupID")) ? byDirect : byForum;
                        String key = "-1".equals(thread.get("groupID")) ? (String) thread.get("actorID") : (String) thread.get("groupID");
                        target.put(key, (Integer) target.getOrDefault(key, 0) + 1);
                        count++;
                    }
                }
                Map<String, Object> acceptedByForum = new LinkedHashMap<>();
                int accepted = 0;
                for (Map<String, Object> item : requestItems.values()) {
                    if (me.equals(item.get("receiverID")) && orgId.equals(item.get("orgID")) && Boolean.TRUE.equals(item.get("isAccepted"))
                            && !Boolean.TRUE.equals(item.get("isCompleted"))) {
                        accepted++;
                        String key = item.get("spaceID") == null ? "-1" : (String) item.get("spaceID");
                        acceptedByForum.put(key, (Integer) acceptedByForum.getOrDefault(key, 0) + 1);
                    }
                }
                total += count;
                acceptedTotal += accepted;
                orgCounts.add(Json.obj("orgID", orgId,
                        "badgeCategorizedCount", Json.obj("count", count, "countByForumId", byForum, "countByDirectForumId", byDirect),
                        "acceptedAndIncompleteRequestItemCategorizedCount", Json.obj("count", accepted, "countByForumId", acceptedByForum, "countByDirectForumId", Json.obj())));
            }
            return Json.obj("totalBadgeCounts", total, "totalAcceptedAndIncompleteRequestItemCount", acceptedTotal, "orgCounts", orgCounts);
        });
        route("api/getMyPendingRequestItems", req -> requestPage(req, item -> !Boolean.TRUE.equals(item.get("isAccepted"))
                && !Boolean.TRUE.equals(item.get("isDeclined")) && !Boolean.TRUE.equals(item.get("isCompleted")) && !Boolean.TRUE.equals(item.get("isClosedByActor"))));
        route("api/getMyAcceptedAndIncompleteRequestItems", req -> requestPage(req, item -> Boolean.TRUE.equals(item.get("isAccepted"))
                && !Boolean.TRUE.equals(item.get("isCompleted")) && !Boolean.TRUE.equals(item.get("isClosedByActor"))));
        route("api/acceptMyRequestItemsForContents", req -> updateRequestItems(req, "contentIDs[]", true, item -> {
            item.put("isAccepted", true);
            item.put("acceptedAt", Json.iso(clock()));
        }));
        route("api/declineMyRequestItemsForContents", req -> updateRequestItems(req, "contentIDs[]", true, item -> {
            item.put("isDeclined", true);
            item.put("response", req.str("response"));
            item.put("finishedAt", Json.iso(clock()));
        }));
        route("api/closeRequestItemsByAuthorForContents", req -> updateRequestItems(req, "contentIDs[]", false, item -> {
            item.put("isClosedByActor", true);
            item.put("response", req.str("response"));
            item.put("finishedAt", Json.iso(clock()));
        }));
        route("api/completeMyRequestItems", req -> updateRequestItems(req, "requestItemIDs[]", true, item -> {
            item.put("isCompleted", true);
            item.put("finishedAt", Json.iso(clock()));
        }));
        route("api/createSelfRequestItem", req -> {
            String me = req.viewerId();
            String contentId = req.need("contentID");
            Map<String, Object> thread = threadOf(contentId);
            String itemId = uid();
            Map<String, Object> item = Json.obj("UID", itemId, "uuid", itemId, "spaceID", "-1".equals(thread.get("groupID")) ? null : thread.get("groupID"),
                    "orgID", thread.get("orgID"), "threadID", thread.get("uid"), "contentID", contentId, "actorID", me, "receiverID", me,
                    "isAccepted", true, "isDeclined", false, "isClosedByActor", false, "isCompleted", false,
                    "acceptedAt", Json.iso(clock()), "timestamp", Json.iso(clock()));
            requestItems.put(itemId, item);
            publish("requestItemWasCreated", Json.obj(itemId, item), Collections.singletonList(me));
            publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", orgIdsOf(Collections.singletonList(item))), Collections.singletonList(me));
            return item;
        });
        route("api/deleteSelfRequestItem", req -> {
            String me = req.viewerId();
            Map<String, Object> item = requestItems.get(req.need("requestItemUUID"));
            if (item == null || !me.equals(item.get("actorID"))) {
                throw new ApiError(404, "No request item");
            }
            requestItems.remove(item.get("UID"));
            publish("requestItemWasDeleted", Json.obj((String) item.get("UID"), item), Collections.singletonList(me));
            publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", orgIdsOf(Collections.singletonList(item))), Collections.singletonList(me));
            return ok();
        });
    }

    /** The orgs of these notifications (uid to notification JSON), for a badge-count update. */
    List<Object> orgsOf(Map<String, Object> changed) {
        Set<Object> orgIds = new LinkedHashSet<>();
        for (String uid : changed.keySet()) {
            orgIds.add(notifications.get(uid).get("org_id"));
        }
        return new ArrayList<>(orgIds);
    }

    /** The orgs of these request items, for a badge-count update. */
    List<Object> orgIdsOf(Iterable<Object> items) {
        Set<Object> orgIds = new LinkedHashSet<>();
        for (Object item : items) {
            orgIds.add(((Map<?, ?>) item).get("orgID"));
        }
        return new ArrayList<>(orgIds);
    }

    interface ItemTest {
        boolean test(Map<String, Object> item);
    }

    interface ItemChange {
        void apply(Map<String, Object> item);
    }

    Map<String, Object> requestPage(Req req, ItemTest test) {
        String me = req.viewerId();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> item : requestItems.values()) {
            if (me.equals(item.get("receiverID")) && test.test(item) && canSee(me, threads.get((String) item.get("threadID")))
                    && (req.str("orgID") == null || req.str("orgID").isEmpty() || req.str("orgID").equals(item.get("orgID")))) {
                mine.add(item);
            }
        }
        Collections.reverse(mine);
        int start = 0;
        if (req.str("lastUID") != null) {
            for (int i = 0; i < mine.size(); i++) {
                if (req.str("lastUID").equals(mine.get(i).get("UID"))) {
                    start = i + 1;
                }
            }
        }
        int limit = req.num("limit", 50);
        List<Map<String, Object>> page = new ArrayList<>(mine.subList(Math.min(start, mine.size()), Math.min(start + limit, mine.size())));
        Map<String, Object> bySpace = new LinkedHashMap<>();
        Map<String, Object> byDirect = new LinkedHashMap<>();
        for (Map<String, Object> item : mine) {
            Map<String, Object> target = item.get("spaceID") == null ? byDirect : bySpace;
            String key = item.get("spaceID") == null ? (String) item.get("actorID") : (String) item.get("spaceID");
            target.put(key, (Integer) target.getOrDefault(key, 0) + 1);
        }
        Map<String, Object> last = page.isEmpty() ? null : page.get(page.size() - 1);
        return Json.obj("requestItems", page, "hasMore", start + limit < mine.size(), "lastEndAt", last == null ? null : last.get("timestamp"),
                "lastUID", last == null ? null : last.get("UID"), "total", mine.size(), "countBySpaceID", bySpace, "countByDirectSpaceID", byDirect);
    }

    Map<String, Object> updateRequestItems(Req req, String key, boolean asReceiver, ItemChange change) {
        String me = req.viewerId();
        Set<String> ids = new LinkedHashSet<>(req.all(key));
        Map<String, Object> changed = new LinkedHashMap<>();
        Set<String> told = new LinkedHashSet<>();
        for (Map<String, Object> item : requestItems.values()) {
            boolean matches = key.startsWith("requestItemIDs") ? ids.contains(item.get("UID")) : ids.contains(item.get("contentID"));
            if (matches && me.equals(asReceiver ? item.get("receiverID") : item.get("actorID"))) {
                change.apply(item);
                changed.put((String) item.get("UID"), item);
                told.add((String) item.get("actorID"));
                told.add((String) item.get("receiverID"));
                // One event per item, which the app reads as {requestItem: ...}.
                publish("requestItemWasUpdated", Json.obj("requestItem", item), Arrays.asList((String) item.get("actorID"), (String) item.get("receiverID")));
            }
        }
        publish("badgeCountWasUpdatedForOrgs", Json.obj("orgIDs", orgIdsOf(changed.values())), told);
        return ok();
    }

    // Files, preferences, searches, templates, settings, push, events
    private void registerMiscRoutes() {
        route("upload", req -> {
            byte[] content = req.parts.get("file");
            if (content == null) {
                throw new ApiError(400, "Missing file");
            }
            String creator;
            String activation = req.str("activationToken");
            if (req.bearer != null && accessTokens.containsKey(req.bearer)) {
                creator = req.viewerId();
            } else if (activation != null && activationTokens.containsKey(activation)) {
                creator = "activation";
            } else {
                throw new ApiError(401, "Invalid access token");
            }
            String fileId = uid();
            String name = req.partNames.get("file") == null ? null : urlDecode(req.partNames.get("file"));
            String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            String url = apiUrl() + "files/" + fileId + "/" + (name == null ? "file" : urlEncode(name).replace("+", "%20"));
            String mime = req.partTypes.get("file");
            boolean image = mime.startsWith("image/");
            Map<String, Object> file = Json.obj("uid", fileId, "creatorID", creator, "type", req.str("uploadType") == null ? "ATTACHMENT" : req.str("uploadType"),
                    "downloadFilename", name, "mimetype", mime, "extension", extension,
                    "urls", Json.obj("downloadURL", url, "image24", image ? url : null, "image64", image ? url : null, "image168", image ? url : null,
                            "image512", image ? url : null, "image2048", image ? url : null));
            files.put(fileId, file);
            fileBytes.put(fileId, content);
            return file;
        });
        route("api/getFilesByID", req -> {
            req.viewer();
            Map<String, Object> found = new LinkedHashMap<>();
            for (String id : req.all("fileIDs[]")) {
                if (files.containsKey(id)) {
                    found.put(id, files.get(id));
                }
            }
            return found;
        });
        route("api/setUserPreference", req -> {
            String me = req.viewerId();
            String name = req.need("preferenceName");
            Object value = Json.read(req.need("preferenceValue"));
            Map<String, Object> preference = Json.obj("preferenceName", name, "preferenceValue", value);
            preferences.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(name, preference);
            publish("userPreferenceWasUpdated", Json.obj("userPreference", Json.obj(name, preference)), Collections.singletonList(me));
            return ok();
        });
        route("api/getUserPreferences", req -> {
            String me = req.viewerId();
            Map<String, Object> stored = preferences.getOrDefault(me, Collections.emptyMap());
            Map<String, Object> answer = new LinkedHashMap<>();
            List<String> names = req.all("preferenceNames[]").isEmpty() ? new ArrayList<>(stored.keySet()) : req.all("preferenceNames[]");
            for (String name : names) {
                if (stored.containsKey(name)) {
                    answer.put(name, stored.get(name));
                }
            }
            return answer;
        });
        route("api/updateUserNotificationSetting", req -> {
            String me = req.viewerId();
            String key = req.need("notificationType") + "/" + (req.str("uid") == null ? "" : req.str("uid"));
            notificationSettings.computeIfAbsent(me, k -> new HashMap<>()).put(key, req.need("value"));
            if ("dnd".equals(req.need("notificationType"))) {
                // Do not disturb is the number of seconds to pause for; the viewer carries its end.
                users.get(me).put("doNotDisturbEndAt", Json.iso(clock() + 1000L * Long.parseLong(req.need("value"))));
                publish("viewerUpdates", userJson(me), Collections.singletonList(me));
            }
            return ok();
        });
        route("api/getUserNotificationSetting", req -> {
            String me = req.viewerId();
            String key = req.need("notificationType") + "/" + (req.str("uid") == null ? "" : req.str("uid"));
            return notificationSettings.getOrDefault(me, Collections.emptyMap()).getOrDefault(key, "all");
        });
        route("api/addPushToken", req -> {
            String me = req.viewerId();
            List<String> tokens = pushTokens.computeIfAbsent(me, k -> new ArrayList<>());
            if (!tokens.contains(req.need("deviceToken"))) {
                tokens.add(req.need("deviceToken"));
            }
            return ok();
        });
        route("api/addRecentSearch", req -> {
            String me = req.viewerId();
            List<Map<String, Object>> list = recentSearches.computeIfAbsent(me, k -> new ArrayList<>());
            list.removeIf(s -> req.need("searchResultID").equals(s.get("searchResultID")));
            String uid = uid();
            list.add(0, Json.obj("uid", uid, "searchResultID", req.need("searchResultID"), "searchResultQuery", null,
                    "createdAt", Json.iso(clock()), "searchResultType", req.need("searchResultType"), "status", "UPLOADED"));
            return uid;
        });
        route("api/removeRecentSearch", req -> {
            String me = req.viewerId();
            recentSearches.computeIfAbsent(me, k -> new ArrayList<>()).removeIf(s -> req.need("uid").equals(s.get("uid")));
            return ok();
        });
        route("api/getRecentSearches", req -> new ArrayList<>(recentSearches.getOrDefault(req.viewerId(), Collections.emptyList())));
        route("api/search", req -> {
            String me = req.viewerId();
            String query = req.need("query").toLowerCase(Locale.ROOT);
            List<String> spaceMatches = new ArrayList<>();
            for (String groupId : groups.keySet()) {
                Map<String, Object> group = groups.get(groupId);
                if (canSeeGroup(me, groupId) && (String.valueOf(group.get("name")) + " " + group.get("description")).toLowerCase(Locale.ROOT).contains(query)) {
                    spaceMatches.add(groupId);
                }
            }
            List<Map<String, Object>> threadHits = new ArrayList<>();
            for (Map<String, Object> thread : threads.values()) {
                if (!canSee(me, thread)) {
                    continue;
                }
                StringBuilder text = new StringBuilder(thread.get("title") + " " + thread.get("plaintext"));
                for (Map<String, Object> comment : comments.values()) {
                    if (thread.get("uid").equals(comment.get("_threadID"))) {
                        text.append(' ').append(comment.get("plaintext"));
                    }
                }
                if (text.toString().toLowerCase(Locale.ROOT).contains(query)) {
                    threadHits.add(thread);
                }
            }
            threadHits.sort(Comparator.comparingLong(this::latestActivity).reversed());
            int offset = req.num("offset", 0);
            int n = req.num("n", 20);
            List<String> threadMatches = new ArrayList<>();
            for (int i = offset; i < Math.min(offset + n, threadHits.size()); i++) {
                threadMatches.add((String) threadHits.get(i).get("uid"));
            }
            List<String> spacePage = spaceMatches.subList(Math.min(offset, spaceMatches.size()), Math.min(offset + n, spaceMatches.size()));
            return Json.obj("spaces", Json.obj("matches", new ArrayList<>(spacePage), "total", spaceMatches.size()),
                    "threads", Json.obj("matches", threadMatches, "total", threadHits.size()));
        });
        route("api/getDefaultTemplates", req -> {
            req.viewer();
            return defaultTemplates;
        });
        route("api/getThreadTemplates", req -> {
            String me = req.viewerId();
            String spaceId = req.str("spaceID");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> template : threadTemplates.values()) {
                boolean mine = me.equals(template.get("creatorID"));
                boolean inSpace = spaceId != null && spaceId.equals(template.get("spaceID"));
                boolean visible = template.get("spaceID") == null || canSeeGroup(me, (String) template.get("spaceID"));
                if (visible && (inSpace || spaceId == null && (!req.flag("personal") || mine))) {
                    list.add(template);
                }
            }
            if (req.flag("recent")) {
                list.sort(Comparator.comparingLong((Map<String, Object> t) -> Json.parseIso((String) (t.get("updatedAt") != null ? t.get("updatedAt") : t.get("createdAt")))).reversed());
            }
            return list;
        });
        route("api/createZendeskTicketFromSlateDocument", req -> {
            String me = req.viewerId();
            String uid = uid();
            feedback.add(Json.obj("uid", uid, "actorID", me, "title", req.need("title"), "document", req.need("document")));
            return Json.obj("uid", uid);
        });
        route("api/logReport", req -> {
            logReports.add(Json.obj("body", Json.read(req.str("_json"))));
            return ok();
        });
        route("api/getLatestEvents", req -> {
            String me = req.viewerId();
            long since = Json.parseIso(req.need("latestEventAt"));
            if (since == Long.MAX_VALUE || since < eventsKeptFrom) {
                return Json.obj("newEvents", Collections.emptyList(), "refreshClient", true);
            }
            List<Object> missed = new ArrayList<>();
            for (Map<String, Object> event : events) {
                if (me.equals(event.get("_user")) && (Long) event.get("_ms") > since) {
                    missed.add(Json.obj("eventPayload", event.get("event")));
                }
            }
            return Json.obj("newEvents", missed, "refreshClient", false);
        });
    }
}
