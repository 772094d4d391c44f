/*
 * Runs a small HTTP server on the loopback address for tests, answering each path from files with
 * 200 and its bytes, or with 404 and no body; url gives the address handed to the app, and close
 * stops the server at once.
 */
package com.rentavan.japantv;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Serves the files a run puts in it on 127.0.0.1, and 404 for any other path. */
class LocalServer implements AutoCloseable {
    final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back from the running server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
