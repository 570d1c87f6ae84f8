// Stand-in for the app's server: the league/club HTTP server on the JDK's built-in com.sun.net.httpserver.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes every request of the app (see shared/SERVER.md) to LeagueApi, ClubApi or WebPages. All of
 * them read and change one Store, seeded from seed.json.
 */
public final class StandInServer {

    /** One incoming request: normalized path, the {} parts of the route, merged query/form params. */
    static final class Req {
        String method;
        String path;
        List<String> parts = new ArrayList<>();
        Map<String, List<String>> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Object json;
        String basicUser;
        String basicPassword;
        String cookieSession;

        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        long id(int i) {
            return Long.parseLong(parts.get(i));
        }

        /** Apache requests always carry pre-emptive Basic auth; Retrofit ones never do. */
        boolean fromApache() {
            return basicUser != null;
        }
    }

    /** A reply: status, content type, bytes and extra headers. */
    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(Object value) {
            return text(Json.write(value), "application/json; charset=utf-8");
        }

        static Resp json(int status, Object value) {
            Resp r = json(value);
            r.status = status;
            return r;
        }

        static Resp text(String s, String type) {
            Resp r = new Resp();
            r.type = type;
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp html(String s) {
            return text(s, "text/html; charset=utf-8");
        }

        static Resp bytes(byte[] b, String type) {
            Resp r = new Resp();
            r.type = type;
            r.body = b;
            return r;
        }

        static Resp error(int status, String message) {
            return json(status, Json.obj("status", "error", "message", message));
        }
    }

    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;

    private StandInServer(Store store) {
        this.store = store;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); // PNGs are drawn in memory
        StandInServer s = new StandInServer(Store.fromSeed());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.store.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        new LeagueApi(s.store).register(s);
        new ClubApi(s.store).register(s);
        new WebPages(s.store).register(s);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    /** Pattern segments: literal, "{}" for one captured segment, "{}.png" for one with that ending. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = read(ex);
            resp = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, "Server error: " + e);
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        byte[] body = resp.body == null ? new byte[0] : resp.body;
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Resp dispatch(Req r) throws Exception {
        String[] segs = r.path.isEmpty() ? new String[0] : r.path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> parts = match(route.pattern, segs);
            if (parts == null) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.parts = parts;
            synchronized (store) {
                if (!store.credentialsAccepted(r)) {
                    return Resp.error(401, "Invalid email or password");
                }
                return route.handler.handle(r);
            }
        }
        return pathKnown ? Resp.error(405, "Method not allowed") : Resp.error(404, "Not found: /" + r.path);
    }

    private static List<String> match(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) return null;
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{}")) {
                String suffix = pattern[i].substring(2); // "{}.png" captures the name before ".png"
                if (!segs[i].endsWith(suffix) || segs[i].length() == suffix.length()) return null;
                parts.add(segs[i].substring(0, segs[i].length() - suffix.length()));
            } else if (!pattern[i].equals(segs[i])) {
                return null;
            }
        }
        return parts;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        // The request target as sent: URI parsing would take "//pages/1" for an authority.
        String target = ex.getRequestURI().toString();
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String raw = q < 0 ? target : target.substring(0, q);
        String rawQuery = q < 0 ? null : target.substring(q + 1);
        StringBuilder path = new StringBuilder();
        for (String seg : raw.split("/")) {
            if (seg.isEmpty()) continue; // accepts "//" and a trailing "/"
            if (path.length() > 0) path.append('/');
            path.append(decodeSegment(seg));
        }
        r.path = path.toString();
        parseForm(rawQuery, r.params);

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String userPass = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = userPass.indexOf(':');
            r.basicUser = colon < 0 ? userPass : userPass.substring(0, colon);
            r.basicPassword = colon < 0 ? "" : userPass.substring(colon + 1);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(Store.SESSION_COOKIE)) r.cookieSession = kv[1];
                }
            }
        }

        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            } else if (type.startsWith("application/json")) {
                r.json = Json.parse(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            }
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Query and form text: "+" is a space. */
    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A path segment: "+" stays a plus. */
    private static String decodeSegment(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Splits multipart/form-data: file parts go to files, plain parts to params. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            boolean isFile = false;
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-disposition")) {
                    for (String a : h.split(";")) {
                        a = a.trim();
                        if (a.startsWith("name=")) name = a.substring(5).replace("\"", "");
                        if (a.startsWith("filename=")) isFile = true;
                    }
                }
            }
            if (name != null) {
                if (isFile) r.files.put(name, data);
                else r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
