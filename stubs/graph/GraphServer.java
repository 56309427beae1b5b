package graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph API server: a JDK HTTP server on 127.0.0.1 serving a JSON document
 * keyed by object id ("me", a post id). GET /{version}/{id} answers that object;
 * GET /{version}/{id}/{edge}?limit=N&after=K answers {"data": [N items from K on], "paging": {"next": ...}},
 * next only while more remain; any other path answers {}. HTTPS requests to graph.facebook.com are
 * routed here through Android's own HTTP handler. Server and routing are set once per JVM, which
 * each Robolectric sandbox loads this class anew in, so their state lives in System properties.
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
        String body;
        try {
            body = respond(exchange.getRequestURI().getPath(), "&" + exchange.getRequestURI().getRawQuery());
        } catch (Exception e) {
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String respond(String path, String query) throws Exception {
        path = path.replaceAll("/+", "/");
        String[] parts = path.split("/"); // "", version, id[, edge]
        JSONObject node = new JSONObject(System.getProperty(DATA)).getJSONObject(parts[2]);
        if (parts.length == 3)
            return node.toString();
        JSONArray all = node.getJSONArray(parts[3]), data = new JSONArray();
        int limit = param(query, "limit", 25), after = param(query, "after", 0);
        for (int i = after; i < Math.min(all.length(), after + limit); i++)
            data.put(all.get(i));
        JSONObject page = new JSONObject().put("data", data);
        if (after + limit < all.length())
            page.put("paging", new JSONObject().put("next",
                    "https://" + HOST + path + "?limit=" + limit + "&after=" + (after + limit)));
        return page.toString();
    }

    static int param(String query, String name, int fallback) {
        Matcher m = Pattern.compile("&" + name + "=(\\d+)").matcher(query);
        return m.find() ? Integer.parseInt(m.group(1)) : fallback;
    }
}
