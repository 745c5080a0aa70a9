/*
 * The stand-in for the app's servers, which cannot be had here: one process in its own JVM that
 * serves HTTPS on 127.0.0.1:443 (trade.example and trade.exchange.example: the REST calls and the
 * web pages) and WSS on 127.0.0.1:9443 (the streams), with the certificate that stubs/make-keystore
 * makes. Its state is kept in memory (Store), seeded from the data file named on the command line.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** What a route answers: an HTTP status and a body (JSON, a page when it starts with '<', or a PNG). */
    static final class Answer {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, String body) {
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
            this.type = (body.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8";
        }

        Answer(byte[] png) {
            this.status = 200;
            this.body = png;
            this.type = "image/png";
        }
    }

    interface Route {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** Routes whose answer concerns a logged-in user: without a token they change nothing. */
    private final Map<String, Route> userRoutes = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    final Store store;
    private Streams streams;

    StubServer(Store store, java.nio.file.Path pictures) {
        this.store = store;
        Endpoints.register(this, pictures);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void userRoute(String path, Route route) {
        routes.put(path, route);
        userRoutes.put(path, route);
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new HashMap<>();
        m.put("success", false);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new HashMap<>();
        m.put("success", true);
        return m;
    }

    Answer answer(String path, Map<String, String> params) throws Exception {
        Route route = routes.get(path);
        if (route == null) {
            return new Answer(404, JSON.toJSONString(fail("no such path")));
        }
        String token = params.get("token");
        if (token != null && !token.isEmpty() && !Endpoints.api("CHECK_TOKEN").equals(path)
                && !store.tokenBelongs(token, params.get("userId"))) {
            return new Answer(401, JSON.toJSONString(fail("unknown token")));
        }
        if (userRoutes.containsKey(path) && (token == null || token.isEmpty())) {
            return new Answer(200, JSON.toJSONString(fail("请先登录")));
        }
        Object result;
        synchronized (store) {
            result = route.handle(params);
        }
        if (result instanceof byte[]) {
            return new Answer((byte[]) result);
        }
        return new Answer(200, result instanceof String ? (String) result : JSON.toJSONString(result));
    }

    static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(body.toString("UTF-8")));
            Answer answer = answer(exchange.getRequestURI().getPath(), params);
            byte[] bytes = answer.body;
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            exchange.sendResponseHeaders(answer.status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // The answer was already on its way.
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends a message to every stream client whose path is the given one. */
    void publish(String path, String message) {
        if (streams != null) {
            streams.publish(path, message);
        }
    }

    /** The WSS side: clients connect to /ws/<stream> and receive what publish sends to it. */
    static final class Streams extends WebSocketServer {

        private final Map<WebSocket, String> paths = new java.util.concurrent.ConcurrentHashMap<>();

        Streams(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        void publish(String path, String message) {
            for (WebSocket socket : connections()) {
                if (path.equals(paths.get(socket))) {
                    socket.send(message);
                }
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            paths.put(conn, handshake.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            paths.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    public static void main(String[] args) throws Exception {
        String storePass = System.getProperty("stub.storepass", "changeit");
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.jks"))) {
            keyStore.load(in, storePass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, storePass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String data = args.length > 0 ? args[0] : "stubs/data.json";
        StubServer server = new StubServer(Store.load(data), java.nio.file.Paths.get(data).toAbsolutePath().getParent());
        HttpsServer https = HttpsServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();

        server.streams = new Streams(Integer.getInteger("stub.wssPort", 9443));
        server.streams.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        server.streams.start();
        System.out.println("stub server ready");
    }
}
