package graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph API server, which can't be had here: a JDK HTTP server on
 * 127.0.0.1 serving a JSON document whose keys are object ids ("me", a post id, ...).
 * GET /{version}/{id} answers that object; GET /{version}/{id}/{edge}?limit=N&after=K answers
 * {"data": [at most N items from K on], "paging": {"next": ...}}, next only while more remain;
 * any other path answers {}. HTTPS requests to graph.facebook.com are routed here through
 * Android's own HTTP handler. The server and the URL routing are set once per JVM (Robolectric
 * sandboxes each load this class anew), so their state lives in System properties.
 */
public class GraphServer {
    static final String HOST = "graph.facebook.com";
    static final String BASE = "graph.stand-in.base";
    static final String DATA = "graph.stand-in.data";

    /** Serves the given JSON document from now on, starting the server on first use. */
    public static synchronized void serve(String json) throws IOException {
        System.setProperty(DATA, json);
        if (System.getProperty(BASE) != null)
            return;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", GraphServer::answer);
        server.start();
        System.setProperty(BASE, "http://127.0.0.1:" + server.getAddress().getPort());
        final URL jdkHttps = new URL("https://" + HOST + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost()))
                    return new URL(jdkHttps, url.toString()).openConnection();
                return new URL(new URL(System.getProperty(BASE)), url.getFile(),
                        new com.android.okhttp.HttpHandler()).openConnection();
            }
        });
    }

    static void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = respond(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Object respond(String path, String query) throws Exception {
        path = path.replaceAll("/+", "/");
        String[] parts = path.split("/"); // "", version, id[, edge]
        JSONObject node = parts.length > 2 ? new JSONObject(System.getProperty(DATA)).optJSONObject(parts[2]) : null;
        if (node == null || parts.length > 4)
            return new JSONObject();
        if (parts.length == 3)
            return node;
        JSONArray all = node.optJSONArray(parts[3]);
        if (all == null)
            return new JSONObject();
        int limit = Integer.parseInt(param(query, "limit", "25"));
        int after = Integer.parseInt(param(query, "after", "0"));
        JSONArray data = new JSONArray();
        for (int i = after; i < Math.min(all.length(), after + limit); i++)
            data.put(all.get(i));
        JSONObject page = new JSONObject().put("data", data);
        if (after + limit < all.length())
            page.put("paging", new JSONObject().put("next",
                    "https://" + HOST + path + "?limit=" + limit + "&after=" + (after + limit)));
        return page;
    }

    static String param(String query, String name, String fallback) {
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return fallback;
    }
}
