// Stand-in for Google Drive's v3 REST API (www.googleapis.com/drive/v3 and /upload/drive/v3): a server
// on 127.0.0.1 that keeps file contents in a temp folder and answers the calls DriveServiceHelper makes:
// list with its q filters, folder create, resumable upload, download, delete and rename (update).
package stubs.drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    // One term of a q filter: field = 'value', field = word, or 'id' in parents; joined by "and".
    private static final Pattern TERM = Pattern.compile(
            "\\s*(?:(\\w+)\\s*=\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(\\w+))|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents)\\s*(?:and\\b|$)");

    private final HttpServer server;
    private final File dir;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> pending = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> pendingData = new HashMap<>();
    private int nextId;
    private int uploads;

    private DriveServer() throws IOException {
        dir = Files.createTempDirectory("drive").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            try {
                handle(x);
            } catch (RuntimeException e) {
                error(x, 400, String.valueOf(e.getMessage()));
            } finally {
                x.close();
            }
        });
        server.start();
    }

    public static DriveServer start() throws IOException {
        return new DriveServer();
    }

    /** The address to map www.googleapis.com to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /** Number of finished uploads. */
    public synchronized int uploads() {
        return uploads;
    }

    /** Names and text contents of the files in the first folder of that name out of the trash, or null if there is none. */
    public synchronized Map<String, String> folder(String name) {
        String id = find(FOLDER, name);
        if (id == null) return null;
        Map<String, String> out = new TreeMap<>();
        for (JsonObject f : files.values()) {
            if (f.getAsJsonArray("parents").get(0).getAsString().equals(id)) {
                out.put(f.get("name").getAsString(), new String(read(f.get("id").getAsString()), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** Puts a file into the folder of that name (made at the top if missing), as an earlier install would have. */
    public synchronized void put(String folder, String name, String mimeType, String content) throws IOException {
        String parent = find(FOLDER, folder);
        if (parent == null) parent = add(folder, FOLDER, "root").get("id").getAsString();
        String id = add(name, mimeType, parent).get("id").getAsString();
        Files.write(new File(dir, id).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Moves the first folder of that name and its files to the trash, as its owner can on the Drive site. */
    public synchronized void trash(String name) {
        String id = find(FOLDER, name);
        for (JsonObject f : files.values()) {
            if (f.get("id").getAsString().equals(id) || f.getAsJsonArray("parents").get(0).getAsString().equals(id)) f.addProperty("trashed", true);
        }
    }

    // The first folder or file of that type and name that is not in the trash.
    private String find(String mimeType, String name) {
        for (JsonObject f : files.values()) {
            if (!trashed(f) && f.get("mimeType").getAsString().equals(mimeType) && f.get("name").getAsString().equals(name)) return f.get("id").getAsString();
        }
        return null;
    }

    private JsonObject add(String name, String mimeType, String parent) {
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        f.addProperty("id", "f" + (++nextId));
        f.addProperty("name", name);
        f.addProperty("mimeType", mimeType);
        f.add("parents", new Gson().toJsonTree(new String[]{parent}));
        files.put(f.get("id").getAsString(), f);
        return f;
    }

    private byte[] read(String id) {
        try {
            File f = new File(dir, id);
            return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Authorization header is never checked, so any token or none is accepted, where Drive
     * answers 401 without a valid one.
     */
    private synchronized void handle(HttpExchange x) throws IOException {
        String method = x.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) method = x.getRequestMethod();
        String path = x.getRequestURI().getPath();
        Map<String, String> query = query(x.getRequestURI().getRawQuery());
        byte[] body = body(x);

        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            JsonObject list = new JsonObject();
            list.addProperty("kind", "drive#fileList");
            // All matches come back in one page without nextPageToken, and pageSize, orderBy and
            // fields are ignored, so each file is sent whole, where Drive pages its results and by
            // default sends only a few fields such as id, name and mimeType.
            list.add("files", new Gson().toJsonTree(list(query.get("q"))));
            json(x, 200, list);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            JsonObject meta = meta(body);
            // A missing name, mimeType or parents throws here and answers 400, while Drive takes
            // each as optional and puts a file with no parents in the root.
            json(x, 200, add(meta.get("name").getAsString(), meta.get("mimeType").getAsString(), meta.getAsJsonArray("parents").get(0).getAsString()));
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            String uploadId = "u" + (++nextId);
            pending.put(uploadId, meta(body));
            pendingData.put(uploadId, new ByteArrayOutputStream());
            x.getResponseHeaders().set("Location", "http://" + x.getRequestHeaders().getFirst("Host") + path + "?uploadType=resumable&upload_id=" + uploadId);
            x.sendResponseHeaders(200, -1);
        } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && pending.containsKey(query.get("upload_id"))) {
            String uploadId = query.get("upload_id");
            ByteArrayOutputStream data = pendingData.get(uploadId);
            data.write(body);
            // Content-Range is required here and its start is not checked against the bytes
            // already held; Drive also takes a whole file in one PUT without it.
            String range = x.getRequestHeaders().getFirst("Content-Range");
            String total = range.substring(range.indexOf('/') + 1);
            if (total.equals("*") || data.size() < Long.parseLong(total)) {
                x.getResponseHeaders().set("Range", "bytes=0-" + (data.size() - 1));
                x.sendResponseHeaders(308, -1);
                return;
            }
            JsonObject meta = pending.remove(uploadId);
            pendingData.remove(uploadId);
            JsonObject f = add(meta.get("name").getAsString(), meta.get("mimeType").getAsString(), meta.getAsJsonArray("parents").get(0).getAsString());
            Files.write(new File(dir, f.get("id").getAsString()).toPath(), data.toByteArray());
            uploads++;
            json(x, 200, f);
        } else if (path.startsWith("/drive/v3/files/") && files.containsKey(path.substring(16))) {
            String id = path.substring(16);
            if (method.equals("GET") && "media".equals(query.get("alt"))) {
                download(x, read(id));
            } else if (method.equals("DELETE")) {
                delete(id);
                x.sendResponseHeaders(204, -1);
            } else if (method.equals("PATCH")) {
                JsonObject meta = meta(body);
                // Any body key is copied onto the file, and addParents or removeParents in the
                // query are ignored; Drive moves files with those and refuses fields callers may
                // not write.
                for (String key : meta.keySet()) files.get(id).add(key, meta.get(key));
                json(x, 200, files.get(id));
            } else {
                // A plain GET for a file's metadata ends here, where Drive would return the file's
                // fields.
                error(x, 400, "Unsupported call " + method + " " + path);
            }
        } else {
            error(x, 404, "File not found: " + path);
        }
    }

    private List<JsonObject> list(String q) {
        List<JsonObject> out = new ArrayList<>(files.values());
        if (q == null) q = "";
        Matcher m = TERM.matcher(q);
        int at = 0;
        while (at < q.length()) {
            // Terms other than = and in parents, such as or, not, != and contains, fail here with
            // 400, though Drive's query language accepts them.
            if (!m.find(at) || m.start() != at) throw new IllegalArgumentException("Invalid Value: q=" + q);
            at = m.end();
            String field = m.group(1);
            if (field == null) {
                String parent = unescape(m.group(4));
                out.removeIf(f -> !f.getAsJsonArray("parents").get(0).getAsString().equals(parent));
            } else if (field.equals("trashed")) {
                boolean want = m.group(3).equals("true");
                out.removeIf(f -> trashed(f) != want);
            } else {
                String value = unescape(m.group(2));
                out.removeIf(f -> !f.has(field) || !f.get(field).getAsString().equals(value));
            }
        }
        return out;
    }

    private static boolean trashed(JsonObject f) {
        return f.has("trashed") && f.get("trashed").getAsBoolean();
    }

    private void delete(String id) {
        files.remove(id);
        new File(dir, id).delete();
        for (JsonObject f : new ArrayList<>(files.values())) {
            if (f.getAsJsonArray("parents").get(0).getAsString().equals(id)) delete(f.get("id").getAsString());
        }
    }

    // Answers a Range request ("bytes=S-E") with 206 and Content-Range, any other with the whole file.
    private static void download(HttpExchange x, byte[] data) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        if (range == null || data.length == 0) {
            x.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            if (data.length > 0) x.getResponseBody().write(data);
            return;
        }
        String[] se = range.substring(range.indexOf('=') + 1).split("-");
        int start = Integer.parseInt(se[0]);
        int end = se.length > 1 ? (int) Math.min(Long.parseLong(se[1]), data.length - 1) : data.length - 1;
        x.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        x.sendResponseHeaders(206, end - start + 1);
        x.getResponseBody().write(data, start, end - start + 1);
    }

    private static void json(HttpExchange x, int code, JsonObject o) throws IOException {
        byte[] out = o.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
    }

    // Google's JSON error shape.
    private static void error(HttpExchange x, int code, String message) throws IOException {
        // Drive's error also holds an errors list with domain and reason, which this one lacks.
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        json(x, code, o);
    }

    private static JsonObject meta(byte[] body) {
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static byte[] body(HttpExchange x) throws IOException {
        InputStream in = x.getRequestBody();
        if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }
}
