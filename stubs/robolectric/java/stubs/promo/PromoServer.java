// Stand-in for the cross-promotion server behind HomeActivity's CHOOSE_SERVER_URL
// (http://promo.example/every_app_ads/check.php?package=..&version=..). It answers on 127.0.0.1 from a
// small JSON data file: {"<asking package>": {"app_name", "app_package_name", "app_desc", "app_icon",
// "app_rating", "version"}}. An asking package with no entry gets status_code 0. is_update is true when
// the promoted app is the asking one and its version differs from the one asked with. Other files under
// /every_app_ads/, such as the icon the data names, are served from beside the data file.
// start() points promo.example at it through stubs.net's host map.
package stubs.promo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PromoServer implements AutoCloseable {
    public static final String HOST = "promo.example";

    private final HttpServer server;
    private final Path data;
    public final AtomicInteger requests = new AtomicInteger();

    private PromoServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/every_app_ads/check.php", exchange -> {
            requests.incrementAndGet();
            byte[] body;
            try {
                body = answer(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                body = "{\"status_code\":0}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/every_app_ads/", exchange -> {
            Path file = data.resolveSibling(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        System.setProperty("stubs.host." + HOST, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the given data file and points promo.example at it. */
    public static PromoServer start(Path data) throws IOException {
        return new PromoServer(data);
    }

    private JSONObject answer(Map<String, String> asked) throws IOException, JSONException {
        JSONObject all = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        JSONObject promo = all.optJSONObject(String.valueOf(asked.get("package")));
        if (promo == null) return new JSONObject().put("status_code", 0);
        boolean isUpdate = promo.getString("app_package_name").equals(asked.get("package"))
                && !promo.optString("version").equals(asked.get("version"));
        JSONObject out = new JSONObject().put("is_update", isUpdate);
        for (String key : new String[]{"app_name", "app_package_name", "app_desc", "app_icon", "app_rating"})
            out.put(key, promo.getString(key));
        return new JSONObject().put("status_code", 1).put("data", out);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    @Override
    public void close() {
        System.clearProperty("stubs.host." + HOST);
        server.stop(0);
    }
}
