// Stand-in for the game's HTTP server (and its location server): loopback only, data in memory, seeded from seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's clients send query strings unencoded (raw space, braces, quotes, Chinese text), which
 * HttpServer refuses; so each public port is a small front that re-encodes the request line and
 * hands the request on to the HttpServer over loopback, one request per connection.
 */
public class GameServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface Handler {
        Object on(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ServerSocket front;
    private final ServerSocket lbsFront;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean running;

    public GameServer(int port) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        front = new ServerSocket(port, 50, lo);
        lbsFront = new ServerSocket(0, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        store = new Store(this);
        Accounts.routes(this);
        Trips.routes(this);
        Tasks.routes(this);
        Chase.routes(this);
        Files.routes(this);
        Spots.routes(this);
    }

    public void start() {
        running = true;
        http.start();
        accept(front);
        accept(lbsFront);
    }

    public void stop() {
        running = false;
        try {
            front.close();
            lbsFront.close();
        } catch (IOException ignored) {
        }
        store.stomp.close();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Base URL of the game API, e.g. http://127.0.0.1:PORT/ (the app's CUSTOMSERVER). */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /** Base of the location-server paths, on a port of its own so it never starts with url(). */
    public String lbsUrl() {
        return "http://127.0.0.1:" + lbsFront.getLocalPort() + "/gaodeapi/";
    }

    /** Endpoint given out for OSS uploads (path style: endpoint/bucket/key). */
    public String ossEndpoint() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** The SMS/e-mail code last "sent" to this phone or address (kept after use), or null. */
    public String lastCode(String phoneOrEmail) {
        return store.sentCodes.get(phoneOrEmail);
    }

    /** A field of a point of a user's trip model (spot detector), or null. */
    public String spotPointField(long pointId, String field) {
        synchronized (store) {
            for (JsonElement m : J.a(store.seed, "tripModels")) {
                for (JsonElement p : J.a(m.getAsJsonObject(), "points")) {
                    if (J.l(p.getAsJsonObject(), "id") == pointId) {
                        return J.s(p.getAsJsonObject(), field);
                    }
                }
            }
        }
        return null;
    }

    /** The code the last picture code (getImageCode) shows. */
    public String lastImageCode() {
        return store.lastImageCode;
    }

    /** Bytes stored by a PutObject (key without bucket), or null. */
    public byte[] object(String key) {
        return store.objects.get(key);
    }

    /** A field of an account as the server holds it (e.g. "password", "firstName"), or null. */
    public String accountField(long id, String field) {
        synchronized (store) {
            return J.s(store.account(id), field);
        }
    }

    /** The query parameter k of each logged request (error logs, device reports) whose path starts with prefix. */
    public List<String> logged(String prefix, String k) {
        List<String> out = new ArrayList<>();
        synchronized (store.logs) {
            for (JsonObject log : store.logs) {
                if (J.s(log, "path").startsWith(prefix) && log.getAsJsonObject("query").has(k)) {
                    out.add(J.s(log.getAsJsonObject("query"), k));
                }
            }
        }
        return out;
    }

    /** A copy of the account as stored (profile fields, avatar ...), or null. */
    public JsonObject account(long id) {
        synchronized (store) {
            JsonObject a = store.account(id);
            return a == null ? null : a.deepCopy();
        }
    }

    /** A copy of the user's team in the trip as stored (id, memberIds, leaderId ...), or null. */
    public JsonObject teamOf(long tripId, long userId) {
        synchronized (store) {
            JsonObject team = store.teamOf(tripId, userId);
            return team == null ? null : team.deepCopy();
        }
    }

    /** Publishes a client version (as the server's admin would); returns the one it replaces. */
    public JsonObject clientVersion(String type, JsonObject version) {
        synchronized (store) {
            JsonObject versions = store.seed.getAsJsonObject("clientVersions");
            JsonObject old = versions.getAsJsonObject(type);
            versions.add(type, version);
            return old;
        }
    }

    /** A chase player's state (side, group, name, bracelet, status, last beacon report), or null. */
    public JsonObject chasePlayer(long tripId, long userId) {
        JsonObject trip = Chase.chaseTrip(store, tripId);
        JsonObject p = trip == null ? null : Chase.players(store, trip, userId);
        return p == null ? null : p.deepCopy();
    }

    /** Whether a group has gone into its game (its start time is set). */
    public boolean chaseStarted(long teamId) {
        return store.progress(teamId).startTime > 0;
    }

    /** A team's answers to a task as the server checked them, oldest first: "taskResult score answer" each. */
    public java.util.List<String> answers(long teamId, long taskId) {
        return Tasks.answers(store, teamId, taskId);
    }

    /** A team's score. */
    public int score(long teamId) {
        return store.progress(teamId).score;
    }

    /** The key of a team's finish video as the server recorded it, or null. */
    public String finishVideo(long teamId) {
        synchronized (store) {
            return store.progress(teamId).finishVideo;
        }
    }

    /** The share types a team's finish page reported (sharecount), oldest first. */
    public List<String> shares(long teamId) {
        synchronized (store) {
            return new ArrayList<>(store.progress(teamId).shares);
        }
    }

    /** A team's items as the server holds them: equipment id to count. */
    public java.util.Map<String, Integer> teamEquips(long teamId) {
        synchronized (store) {
            return new java.util.LinkedHashMap<>(store.progress(teamId).equips);
        }
    }

    /** The ids of the badges a user holds. */
    public List<String> badgeIds(long userId) {
        List<String> out = new ArrayList<>();
        synchronized (store.badges) {
            for (JsonObject b : store.badges) {
                if (J.l(b, "userId") == userId) {
                    out.add(J.s(b, "badgeId"));
                }
            }
        }
        return out;
    }

    /** Whether a team has finished its trip. */
    public boolean tripFinished(long teamId) {
        return store.progress(teamId).finishTime > 0;
    }

    /** The place a team has started and not finished yet (0 if none). */
    public long placeInProgress(long teamId) {
        synchronized (store) {
            return store.progress(teamId).currentLt;
        }
    }

    /** A copy of the stored point-cloud map with this map id (name, preImage ...), or null. */
    public JsonObject spatialMap(String mapId) {
        synchronized (store) {
            for (com.google.gson.JsonElement e : J.a(store.seed, "spatialMaps")) {
                if (mapId.equals(J.s(e.getAsJsonObject(), "mapId"))) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    /** The comments of the feedbacks handed in, oldest first. */
    public List<String> feedbacks() {
        List<String> out = new ArrayList<>();
        synchronized (store) {
            for (com.google.gson.JsonElement e : J.a(store.seed, "feedbacks")) {
                out.add(J.s(e.getAsJsonObject(), "comments"));
            }
        }
        return out;
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    // ---- dispatch ----

    private void exchange(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json;charset=UTF-8";
        Req r = null;
        try {
            r = new Req(ex);
            Object result = dispatch(r);
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = GSON.toJson(J.o("errorCode", -1, "code", -1, "message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Connection", "close");
        if (r != null) {
            for (Map.Entry<String, String> e : r.replyHeaders.entrySet()) {
                h.set(e.getKey(), e.getValue());
            }
        }
        int status = r != null && r.status != 0 ? r.status : 200;
        ex.sendResponseHeaders(status, "HEAD".equals(ex.getRequestMethod()) || out.length == 0 ? -1 : out.length);
        if (out.length > 0 && !"HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        String[] parts = r.path.split("/");
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(r.method)) {
                continue;
            }
            List<String> vars = match(route.parts, parts);
            if (vars != null) {
                r.vars = vars;
                synchronized (store) {
                    return route.handler.on(r);
                }
            }
        }
        if (r.path.startsWith("api/")) {
            return J.o("errorCode", -1, "code", 404, "message", "Unknown path " + r.path);
        }
        synchronized (store) {
            return Files.object(this, r);
        }
    }

    private static List<String> match(String[] pattern, String[] parts) {
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**")) {
                StringBuilder rest = new StringBuilder();
                for (int j = i; j < parts.length; j++) {
                    rest.append(j > i ? "/" : "").append(parts[j]);
                }
                vars.add(rest.toString());
                return vars;
            }
            if (i >= parts.length) {
                return null;
            }
            if (pattern[i].equals("{}")) {
                vars.add(parts[i]);
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return pattern.length == parts.length ? vars : null;
    }

    /** One request: path without the leading '/', decoded query, lenient body. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] raw;
        public final String body;
        public final Map<String, String> query = new LinkedHashMap<>();
        public JsonElement json;
        List<String> vars = new ArrayList<>();
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        int status;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = decode(p.startsWith("/") ? p.substring(1) : p);
            headers = ex.getRequestHeaders();
            raw = ex.getRequestBody().readAllBytes();
            body = new String(raw, StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery());
            String t = body.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                try {
                    json = JsonParser.parseString(t);
                } catch (RuntimeException ignored) {
                }
            } else if (t.contains("=") && !String.valueOf(headers.getFirst("Content-Type")).startsWith("multipart")) {
                parseForm(t);
            }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!query.containsKey(k)) {
                    query.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        /** Path variable i (the {} of the route, in order). */
        public String v(int i) {
            return vars.get(i);
        }

        public long vl(int i) {
            return J.toLong(vars.get(i));
        }

        /** Query parameter, else a field of the JSON body. */
        public String q(String k) {
            String v = query.get(k);
            if (v == null && json != null && json.isJsonObject() && json.getAsJsonObject().has(k)
                    && !json.getAsJsonObject().get(k).isJsonNull()) {
                JsonElement e = json.getAsJsonObject().get(k);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v;
        }

        public long ql(String k) {
            return J.toLong(q(k));
        }

        public double qd(String k) {
            try {
                return Double.parseDouble(q(k));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        public JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        public String header(String k) {
            return headers.getFirst(k);
        }

        void reply(String k, String v) {
            replyHeaders.put(k, v);
        }
    }

    /** Percent-decoding that keeps '+' as it is (the app never form-encodes its queries). */
    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                b.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                b.write(in[i]);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- front: re-encode the request line, forward one request, close ----

    private void accept(ServerSocket ss) {
        pool.execute(() -> {
            while (running) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> forward(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void forward(Socket client) {
        try (Socket c = client; Socket in = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream cin = c.getInputStream();
            String head = readHead(cin);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String line = lines[0];
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                store.stomp.serve(c, headers);
                return;
            }
            int a = line.indexOf(' ');
            int b = line.lastIndexOf(' ');
            if (a < 0 || b <= a) {
                return;
            }
            StringBuilder req = new StringBuilder(line.substring(0, a)).append(' ')
                    .append(encode(line.substring(a + 1, b))).append(" HTTP/1.1\r\n");
            long length = 0;
            boolean chunked = false;
            for (int i = 1; i < lines.length; i++) {
                String lower = lines[i].toLowerCase();
                if (lower.startsWith("connection:") || lower.startsWith("transfer-encoding:") || lower.startsWith("content-length:")) {
                    chunked |= lower.startsWith("transfer-encoding:") && lower.contains("chunked");
                    if (lower.startsWith("content-length:")) {
                        length = Long.parseLong(lines[i].substring(15).trim());
                    }
                    continue;
                }
                req.append(lines[i]).append("\r\n");
            }
            byte[] body = chunked ? readChunked(cin) : cin.readNBytes((int) length);
            req.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream iout = in.getOutputStream();
            iout.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
            iout.write(body);
            iout.flush();
            in.getInputStream().transferTo(c.getOutputStream());
            c.getOutputStream().flush();
        } catch (Exception ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        int state = 0;
        while ((c = in.read()) >= 0) {
            b.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : (c == '\r' ? 1 : 0);
            if (state == 4) {
                byte[] all = b.toByteArray();
                return new String(all, 0, all.length - 4, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n;
        while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
            b.write(in.readNBytes(n));
            readLine(in);
        }
        while (!readLine(in).isEmpty()) {
            // trailer
        }
        return b.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** Percent-encodes every byte a URI may not hold raw; existing %XX escapes stay. */
    static String encode(String target) {
        StringBuilder sb = new StringBuilder();
        byte[] in = target.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            int c = in[i] & 0xff;
            boolean escape = c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0;
            if (escape || (c > 32 && c < 127 && "%\"<>\\^`{|}#".indexOf(c) < 0)) {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return sb.toString();
    }
}
