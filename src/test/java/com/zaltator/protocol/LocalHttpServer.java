package com.zaltator.protocol;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Test stand-in for the project's web servers: fixed answers on 127.0.0.1, free port.
 */
public class LocalHttpServer implements AutoCloseable {
    private final HttpServer server;
    public volatile String lastQuery;

    public LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    /** Answers GET path with code and body; returns the URL of path. */
    public String serve(String path, int code, byte[] body) {
        server.createContext(path, exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
