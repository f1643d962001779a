// Stand-in for the firmware, watch-face (dial), thumbnail and weather web servers, which can't exist
// here: serves the JSON and files a run gives it, at the paths the app's URLs name, on 127.0.0.1 with
// a free port, and points the app's server URLs at itself (NetUrlConnection.SERVER_PROPERTY) while open.
package localserver;

import com.sun.net.httpserver.HttpServer;
import com.zaltator.protocol.manager.NetUrlConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalWebServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /** The query string of the last request, by path. */
    public final Map<String, String> queries = new ConcurrentHashMap<>();

    public LocalWebServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            queries.put(path, query == null ? "" : query);
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            exchange.sendResponseHeaders(codes.getOrDefault(path, 404), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(NetUrlConnection.SERVER_PROPERTY, url(""));
    }

    /** Answers GET path with code and body from now on; other paths get 404. */
    public LocalWebServer serve(String path, int code, byte[] body) {
        bodies.put(path, body);
        codes.put(path, code);
        return this;
    }

    public LocalWebServer serve(String path, String json) {
        return serve(path, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        System.clearProperty(NetUrlConnection.SERVER_PROPERTY);
        server.stop(0);
    }
}
