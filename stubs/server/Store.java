// Stand-in for the app's server: the in-memory state (seeded from seed.json), sessions and generated images.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * The whole state is the seed's JSON tree: each top-level key is a table (a list of rows, each row
 * a map with an "id"). Handlers find rows, read them and change them in place.
 */
final class Store {
    static final String SESSION_COOKIE = "_league_session";
    /** The shared password the app sends for GGID logins (GeniusApi.GGID_PASSWORD). */
    static final String GGID_PASSWORD = "<GGID_PASSWORD>";

    String baseUrl;
    final Map<String, Object> db;
    final Map<String, Map<String, Object>> sessions = new HashMap<>();
    /** Each user's latest GGID session: the app's Apache calls with the GGID password carry no cookie. */
    final Map<Long, Map<String, Object>> ggidSessions = new HashMap<>();
    /** Bytes of photos uploaded through POST albums/{id}/photos, by photo id. */
    final Map<Long, byte[]> uploads = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Store(Map<String, Object> db) {
        this.db = db;
    }

    /**
     * Reads seed.json: the system property "standin.seed" (a file), else the classpath resource
     * server/seed.json, else stubs/server/seed.json under the working directory or a parent.
     */
    @SuppressWarnings("unchecked")
    static Store fromSeed() throws IOException {
        String text = null;
        String prop = System.getProperty("standin.seed");
        if (prop != null) {
            text = new String(Files.readAllBytes(Paths.get(prop)), StandardCharsets.UTF_8);
        }
        if (text == null) {
            try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
                if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (Path dir = Paths.get("").toAbsolutePath(); text == null && dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.exists(p)) text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        }
        if (text == null) throw new IOException("seed.json not found (set -Dstandin.seed=path)");
        return new Store((Map<String, Object>) Json.parse(text));
    }

    // ---- tables ----

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> find(String table, long id) {
        for (Map<String, Object> row : table(table)) {
            if (row.get("id") != null && num(row.get("id")) == id) return row;
        }
        return null;
    }

    Map<String, Object> findBy(String table, String key, String value) {
        for (Map<String, Object> row : table(table)) {
            if (row.get(key) != null && String.valueOf(row.get(key)).equalsIgnoreCase(value)) return row;
        }
        return null;
    }

    List<Map<String, Object>> where(String table, String key, long value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (row.get(key) != null && num(row.get(key)) == value) out.add(row);
        }
        return out;
    }

    /** Adds a row with the next free id and returns it. */
    Map<String, Object> insert(String table, Map<String, Object> row) {
        long max = 0;
        for (Map<String, Object> r : table(table)) max = Math.max(max, num(r.get("id")));
        row.put("id", max + 1);
        table(table).add(row);
        return row;
    }

    /** The foursome player with this id, searched through every foursome. */
    Map<String, Object> player(long playerId) {
        for (Map<String, Object> f : table("foursomes")) {
            for (Map<String, Object> p : rows(f, "players")) {
                if (num(p.get("id")) == playerId) return p;
            }
        }
        return null;
    }

    /** The foursome holding this player. */
    Map<String, Object> foursomeOf(long playerId) {
        for (Map<String, Object> f : table("foursomes")) {
            for (Map<String, Object> p : rows(f, "players")) {
                if (num(p.get("id")) == playerId) return f;
            }
        }
        return null;
    }

    // ---- value helpers ----

    static long num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        String s = o.toString().trim();
        if (s.isEmpty() || s.equals("null")) return 0;
        return Long.parseLong(s);
    }

    static String str(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : v.toString();
    }

    static boolean bool(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && v.toString().equals("true");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v == null) {
            v = new ArrayList<>();
            row.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v == null) {
            v = new ArrayList<>();
            row.put(key, v);
        }
        return (List<Object>) v;
    }

    static List<Long> ids(Map<String, Object> row, String key) {
        List<Long> out = new ArrayList<>();
        for (Object o : list(row, key)) out.add(num(o));
        return out;
    }

    // ---- users, sessions, credentials ----

    Map<String, Object> userByEmail(String email) {
        return email == null ? null : findBy("users", "email", email);
    }

    /** Starts a session for the user (and GGID, if any) and sets its cookie on the reply. */
    void startSession(StandInServer.Resp resp, Map<String, Object> user, String ggid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> s = new HashMap<>();
        s.put("user_id", user == null ? 0L : num(user.get("id")));
        s.put("ggid", ggid);
        sessions.put(token, s);
        if (ggid != null) ggidSessions.put(num(s.get("user_id")), s);
        resp.headers.put("Set-Cookie", SESSION_COOKIE + "=" + token + "; path=/");
    }

    Map<String, Object> session(StandInServer.Req r) {
        if (r.cookieSession == null) {
            Map<String, Object> u = GGID_PASSWORD.equals(r.basicPassword) ? userByEmail(r.basicUser) : null;
            return u == null ? null : ggidSessions.get(num(u.get("id")));
        }
        return sessions.get(r.cookieSession);
    }

    /**
     * The user making the request: Basic email/password (or email with the GGID password, or a
     * club API key with a member uid), else the session cookie. Wrong Basic credentials give null
     * even with a cookie.
     */
    Map<String, Object> user(StandInServer.Req r) {
        if (r.basicUser != null && !r.basicUser.isEmpty() && !r.basicUser.equals(GGID_PASSWORD)) {
            Map<String, Object> u = userByEmail(r.basicUser);
            if (u != null && (str(u, "password").equals(r.basicPassword) || GGID_PASSWORD.equals(r.basicPassword))) {
                return u;
            }
            // After a club deep link the app's credentials are the club's API key and the member uid.
            Map<String, Object> club = findBy("customers", "api_key", r.basicUser);
            Map<String, Object> m = findBy("members", "member_uid", r.basicPassword == null ? "" : r.basicPassword);
            if (club != null && m != null && num(m.get("customer_id")) == num(club.get("id"))) {
                return find("users", num(m.get("user_id")));
            }
            return null;
        }
        Map<String, Object> s = session(r);
        return s == null ? null : find("users", num(s.get("user_id")));
    }

    /** True when the request used the GGID password rather than the user's own. */
    boolean viaGgid(StandInServer.Req r) {
        return GGID_PASSWORD.equals(r.basicPassword) || (r.basicUser != null && r.basicUser.isEmpty()
                && session(r) != null && session(r).get("ggid") != null);
    }

    /**
     * API calls with a named Basic user must carry that user's password (or the GGID password).
     * Anonymous calls pass: after a GGID log-in the app's Apache client sends empty credentials,
     * and Retrofit sends only the cookie. Log-in calls check credentials themselves.
     */
    boolean credentialsAccepted(StandInServer.Req r) {
        if (!r.path.startsWith("api/")) return true;
        switch (r.path) {
            case "api/user":
            case "api/user/find_user":
            case "api/club_product/user":
            case "api/reset_password":
                return true;
            default:
                if (r.basicUser == null || r.basicUser.isEmpty() || r.basicUser.equals("null")) return true;
                return user(r) != null;
        }
    }

    // ---- generated images ----

    /** A small PNG: a square in the given colour with a white disc on it (no fonts needed). */
    static byte[] png(String hexColor, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(hexColor));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

}
