/*
 * Stand-in for the app's backend (the Threads service behind app.api.ThreadsAPI and
 * app.api.SocketManager): the socket.io side of the replacement server. It runs netty-socketio
 * (engine.io protocol 3, which socket.io-client 1.0.1 speaks) on a loopback port. A client taps a
 * data source with a `message` event {method:"tap", dataSource, accessToken, viewerID}; each change
 * the server makes is then pushed to that viewer as a `message` event
 * {type:"update", dataSource, eventAt, event}.
 */
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class SocketHub {
    /** The viewer that taps on a connection, and the data sources it tapped. */
    private static final class Subscription {
        final String userId;
        final Set<String> dataSources = ConcurrentHashMap.newKeySet();

        Subscription(String userId) {
            this.userId = userId;
        }
    }

    private final SocketIOServer server;
    private final int port;
    private final Map<UUID, Subscription> subscriptions = new ConcurrentHashMap<>();
    private final Map<UUID, SocketIOClient> clients = new ConcurrentHashMap<>();

    /**
     * @param userForToken maps an access token to the uid of its user, or null when the token is
     *                     unknown or expired
     */
    SocketHub(int requestedPort, Function<String, String> userForToken) throws IOException {
        this.port = requestedPort != 0 ? requestedPort : freePort();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> clients.put(client.getSessionId(), client));
        server.addDisconnectListener(client -> {
            clients.remove(client.getSessionId());
            subscriptions.remove(client.getSessionId());
        });
        server.addEventListener("message", Object.class, (client, data, ackSender) -> {
            Object message = data instanceof String ? Json.read((String) data) : data;
            if (!(message instanceof Map)) {
                return;
            }
            Map<?, ?> map = (Map<?, ?>) message;
            if (!"tap".equals(map.get("method"))) {
                return;
            }
            String userId = userForToken.apply(String.valueOf(map.get("accessToken")));
            // A tap whose token is unknown, or whose viewer is not the token's user, is dropped.
            if (userId == null || !userId.equals(map.get("viewerID"))) {
                return;
            }
            Subscription subscription = subscriptions.compute(client.getSessionId(),
                    (id, old) -> old != null && old.userId.equals(userId) ? old : new Subscription(userId));
            subscription.dataSources.add(String.valueOf(map.get("dataSource")));
        });
        server.start();
    }

    int port() {
        return port;
    }

    /** Sends the event to every connection of the user that tapped its data source. */
    void push(String userId, Map<String, Object> event) {
        String dataSource = (String) event.get("dataSource");
        String text = Json.write(event);
        for (Map.Entry<UUID, Subscription> entry : subscriptions.entrySet()) {
            Subscription subscription = entry.getValue();
            if (subscription.userId.equals(userId) && subscription.dataSources.contains(dataSource)) {
                SocketIOClient client = clients.get(entry.getKey());
                if (client != null) {
                    client.sendEvent("message", text);
                }
            }
        }
    }

    /** Number of data sources the user has tapped over all its connections. */
    int tappedSources(String userId) {
        int count = 0;
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.userId.equals(userId)) {
                count += subscription.dataSources.size();
            }
        }
        return count;
    }

    void stop() {
        server.stop();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
