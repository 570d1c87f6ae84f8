// Stand-in for the app's server: the plain HTML pages shown in the app's WebViews, and the images.
package server;

import static server.Store.bool;
import static server.Store.num;
import static server.Store.rows;
import static server.Store.str;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Req;
import server.StandInServer.Resp;

final class WebPages {
    private final Store db;
    private final ClubApi club;

    WebPages(Store db) {
        this.db = db;
        this.club = new ClubApi(db);
    }

    void register(StandInServer s) {
        s.on("GET", "pages/{}/mobile", r -> page(db.find("pages", r.id(0)), null));
        s.on("GET", "pagelets/{}/mobile", r -> page(db.find("pagelets", r.id(0)), null));
        s.on("GET", "pages/{}", r -> page(db.find("pages", r.id(0)), r));
        s.on("GET", "mobile_pages/{}", r -> page(db.find("pages", r.id(0)), null));
        s.on("GET", "mobile_banners/{}", this::banner);
        s.on("GET", "lb", this::leaderboard);
        s.on("GET", "leagues/{}/widgets/next_round", this::teeSheet);
        s.on("GET", "leagues/{}/rounds/{}/tvtournaments", r -> roundBoard(db.find("rounds", r.id(1))));
        s.on("GET", "rounds/{}/pace_of_plays/checkpoint_summary", this::checkpointSummary);
        s.on("GET", "register", this::register);
        s.on("GET", "terms_and_conditions", r -> document("terms_and_conditions", "Terms and Conditions"));
        s.on("GET", "privacy_policy", r -> document("privacy_policy", "Privacy Policy"));
        s.on("GET", "images/leagues/{}/logo.png", r -> image("leagues", r.id(0), "color"));
        s.on("GET", "images/leagues/{}/branded.png", r -> image("leagues", r.id(0), "color"));
        s.on("GET", "images/clubs/{}/logo.png", r -> image("customers", r.id(0), "color"));
        s.on("GET", "images/pages/{}.png", r -> Resp.bytes(Store.png(hue(r.id(0)), 96), "image/png"));
        s.on("GET", "images/albums/{}.png", r -> Resp.bytes(Store.png(hue(r.id(0)), 256), "image/png"));
        s.on("GET", "images/users/{}.png", r -> Resp.bytes(Store.png(hue(r.id(0)), 128), "image/png"));
        s.on("GET", "images/banners/{}.png", r -> image("banners", r.id(0), "color"));
        s.on("GET", "images/buttons/{}.png", r -> Resp.bytes(Store.png(hue(r.parts.get(0).hashCode()), 64), "image/png"));
        s.on("GET", "photos/{}", this::photo);
    }

    // ---- pages ----

    /**
     * A page; the club form (pages/{id}?gcat_mobile_app=true) also carries the hidden inputs
     * WebViewActivity reads: current_league_id, current_league_name and the header button paths.
     */
    private Resp page(Map<String, Object> p, Req club) {
        if (p == null) return notFound();
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(str(p, "title"))).append("</h1>\n");
        b.append("<div class=\"body\">").append(esc(str(p, "body"))).append("</div>\n");
        Map<String, Object> league = db.find("leagues", num(p.get("league_id")));
        if (club != null && league != null) {
            long l = num(league.get("id"));
            hidden(b, "current_league_id", String.valueOf(l));
            hidden(b, "current_league_name", str(league, "name"));
            Map<String, Object> next = null;
            Map<String, Object> today = null;
            for (Map<String, Object> round : db.where("rounds", "league_id", l)) {
                LocalDate d = LeagueApi.date(round);
                if (bool(round, "teesheet_released") && !d.isBefore(LocalDate.now())
                        && (next == null || d.isBefore(LeagueApi.date(next)))) next = round;
                if (d.equals(LocalDate.now())) today = round;
            }
            hidden(b, "tee_sheet_button", next == null ? ""
                    : "leagues/" + l + "/widgets/next_round?round_id=" + next.get("id") + "&teesheet_mobile=true&shared=false");
            hidden(b, "results_button", "lb?league_id=" + l);
            Map<String, Object> m = memberOf(club, league);
            String register = "", edit = "", waitlist = "";
            if (today != null && m != null) {
                String path = "register?autoregister=true&league_id=" + l + "&gcat_mobile_app=true";
                if (this.club.registration(today, m) != null) edit = "register?league_id=" + l + "&gcat_mobile_app=true";
                else if (isFull(today)) waitlist = path + "&waitlist=true";
                else register = path;
            }
            hidden(b, "register", register);
            hidden(b, "edit_registration", edit);
            hidden(b, "add_to_waitlist", waitlist);
        }
        return html(str(p, "title"), b.toString());
    }

    private static void hidden(StringBuilder b, String id, String value) {
        b.append("<input type=\"hidden\" id=\"").append(id).append("\" value=\"").append(esc(value)).append("\">\n");
    }

    private boolean isFull(Map<String, Object> round) {
        long size = num(round.get("field_size"));
        return size > 0 && db.where("registrations", "round_id", num(round.get("id"))).size() >= size;
    }

    /** The logged-in (cookie) member of the club that owns the league. */
    private Map<String, Object> memberOf(Req r, Map<String, Object> league) {
        Map<String, Object> u = db.user(r);
        if (u == null) return null;
        for (Map<String, Object> m : db.where("members", "user_id", num(u.get("id")))) {
            if (num(m.get("customer_id")) == num(league.get("customer_id"))) return m;
        }
        return null;
    }

    /** register?autoregister=true&league_id=L registers the member for today's event of L. */
    private Resp register(Req r) {
        Map<String, Object> league = db.find("leagues", num(r.param("league_id")));
        if (league == null) return notFound();
        Map<String, Object> m = memberOf(r, league);
        if (m == null) return html("Registration", "<p>Please log in to register.</p>");
        Map<String, Object> today = null;
        for (Map<String, Object> round : db.where("rounds", "league_id", num(league.get("id")))) {
            if (LeagueApi.date(round).equals(LocalDate.now())) today = round;
        }
        if (today == null) return html("Registration", "<p>No event of " + esc(str(league, "name")) + " today.</p>");
        Map<String, Object> reg = club.registration(today, m);
        if (reg == null && "true".equals(r.param("autoregister"))) {
            if (isFull(today)) return html("Registration", "<p>The field is full; you are on the waiting list.</p>");
            reg = db.insert("registrations", Json.obj("round_id", today.get("id"), "member_id", m.get("id"), "checked_in_at", null));
        }
        String who = esc(str(m, "first_name") + " " + str(m, "last_name"));
        String what = esc(str(league, "name") + " - " + str(today, "name"));
        return html("Registration", reg == null
                ? "<p>" + who + " is not registered for " + what + ".</p>"
                : "<p>" + who + " is registered for " + what + ".</p><input type=\"hidden\" id=\"current_league_id\" value=\""
                + league.get("id") + "\">");
    }

    private Resp banner(Req r) {
        Map<String, Object> b = db.find("banners", num(r.parts.get(0)));
        if (b == null) return notFound();
        return html(str(b, "title"), "<a href=\"" + esc(str(b, "link")) + "\"><img src=\"" + db.baseUrl + "images/banners/"
                + b.get("id") + ".png\" alt=\"" + esc(str(b, "title")) + "\"></a>");
    }

    private Resp document(String key, String title) {
        Object docs = db.db.get("documents");
        Object text = docs instanceof Map ? ((Map<?, ?>) docs).get(key) : null;
        return html(title, "<p>" + esc(text == null ? "" : text.toString()) + "</p>");
    }

    // ---- leaderboards, tee sheet, pace of play ----

    /** lb?round_id=R: gross to par from the stored scores; lb?league_id=L: totals over the league's rounds. */
    private Resp leaderboard(Req r) {
        if (r.param("round_id") != null) return roundBoard(db.find("rounds", num(r.param("round_id"))));
        Map<String, Object> league = db.find("leagues", num(r.param("league_id")));
        if (league == null) return notFound();
        List<String[]> lines = new ArrayList<>();
        java.util.Map<String, long[]> totals = new java.util.LinkedHashMap<>();
        for (Map<String, Object> round : db.where("rounds", "league_id", num(league.get("id")))) {
            for (Map<String, Object> f : db.where("foursomes", "round_id", num(round.get("id")))) {
                Map<String, Object> tee = db.find("tees", num(f.get("tee_id")));
                for (Map<String, Object> p : rows(f, "players")) {
                    long[] t = totals.computeIfAbsent(str(p, "name"), k -> new long[2]);
                    long[] s = gross(p, tee);
                    t[0] += s[0];
                    t[1] += s[2];
                }
            }
        }
        for (Map.Entry<String, long[]> e : totals.entrySet()) {
            lines.add(new String[]{e.getKey(), toPar(e.getValue()[1]), String.valueOf(e.getValue()[0])});
        }
        lines.sort((a, b) -> Long.compare(parValue(a[1]), parValue(b[1])));
        return html(str(league, "name") + " Leaderboard", table(new String[]{"Player", "To par", "Gross"}, lines));
    }

    private Resp roundBoard(Map<String, Object> round) {
        if (round == null) return notFound();
        List<String[]> lines = new ArrayList<>();
        for (Map<String, Object> f : db.where("foursomes", "round_id", num(round.get("id")))) {
            Map<String, Object> tee = db.find("tees", num(f.get("tee_id")));
            for (Map<String, Object> p : rows(f, "players")) {
                long[] s = gross(p, tee);
                lines.add(new String[]{str(p, "name"), toPar(s[2]), s[1] == 0 ? "-" : String.valueOf(s[1]), String.valueOf(s[0])});
            }
        }
        lines.sort((a, b) -> Long.compare(parValue(a[1]), parValue(b[1])));
        return html(str(round, "name") + " Leaderboard", table(new String[]{"Player", "To par", "Thru", "Gross"}, lines));
    }

    /** {gross, holes played, strokes over par on the played holes}. */
    private static long[] gross(Map<String, Object> p, Map<String, Object> tee) {
        long total = 0, played = 0, over = 0;
        List<Object> s = LeagueApi.padded(p, "scores");
        List<Object> par = Store.list(tee, "par");
        for (int h = 0; h < 18; h++) {
            if (s.get(h) == null || num(s.get(h)) <= 0) continue;
            total += num(s.get(h));
            over += num(s.get(h)) - num(par.get(h));
            played++;
        }
        return new long[]{total, played, over};
    }

    private static String toPar(long over) {
        return over == 0 ? "E" : over > 0 ? "+" + over : String.valueOf(over);
    }

    private static long parValue(String toPar) {
        return toPar.equals("E") ? 0 : Long.parseLong(toPar.replace("+", ""));
    }

    private Resp teeSheet(Req r) {
        Map<String, Object> round = db.find("rounds", num(r.param("round_id")));
        if (round == null || num(round.get("league_id")) != r.id(0)) return notFound();
        List<String[]> lines = new ArrayList<>();
        for (Map<String, Object> f : db.where("foursomes", "round_id", num(round.get("id")))) {
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> p : rows(f, "players")) names.append(names.length() > 0 ? ", " : "").append(str(p, "name"));
            lines.add(new String[]{str(f, "tee_at"), str(f, "hole"), names.toString()});
        }
        return html(str(round, "name") + " Tee Sheet - " + LeagueApi.longDate(round),
                table(new String[]{"Time", "Hole", "Players"}, lines));
    }

    private Resp checkpointSummary(Req r) {
        Map<String, Object> round = db.find("rounds", r.id(0));
        if (round == null) return notFound();
        List<String[]> lines = new ArrayList<>();
        for (Map<String, Object> o : db.where("pace_of_play_observations", "round_id", num(round.get("id")))) {
            Map<String, Object> f = db.find("foursomes", num(o.get("foursome_id")));
            Map<String, Object> cp = db.find("pace_of_play_checkpoints", num(o.get("checkpoint_id")));
            long expected = LeagueApi.minutesOf(str(f, "tee_at")) + num(cp.get("minutes_after_tee"));
            lines.add(new String[]{str(f, "tee_at"), "#" + cp.get("hole"), LeagueApi.clock(expected),
                    LeagueApi.clock(num(o.get("minutes"))), (num(o.get("minutes")) - expected) + " min"});
        }
        return html(str(round, "name") + " Pace of Play",
                table(new String[]{"Group", "Checkpoint", "Expected", "Recorded", "Difference"}, lines));
    }

    // ---- images ----

    private Resp image(String table, long id, String colorKey) {
        Map<String, Object> row = db.find(table, id);
        if (row == null) return notFound();
        return Resp.bytes(Store.png(str(row, colorKey), 128), "image/png");
    }

    private Resp photo(Req r) {
        String name = r.parts.get(0);
        long id = num(name.replaceAll("\\..*", ""));
        Map<String, Object> p = db.find("photos", id);
        if (p == null) return notFound();
        byte[] uploaded = db.uploads.get(id);
        return uploaded != null ? Resp.bytes(uploaded, "image/jpeg") : Resp.bytes(Store.png(str(p, "color"), 320), "image/png");
    }

    private static String hue(long seed) {
        String[] colors = {"#1565c0", "#2e7d32", "#c62828", "#6a1b9a", "#ef6c00", "#00838f"};
        return colors[(int) Math.floorMod(seed, colors.length)];
    }

    // ---- html ----

    private static Resp html(String title, String body) {
        return Resp.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n");
    }

    private static String table(String[] head, List<String[]> lines) {
        StringBuilder b = new StringBuilder("<table>\n<tr>");
        for (String h : head) b.append("<th>").append(esc(h)).append("</th>");
        b.append("</tr>\n");
        for (String[] line : lines) {
            b.append("<tr>");
            for (String c : line) b.append("<td>").append(esc(c)).append("</td>");
            b.append("</tr>\n");
        }
        return b.append("</table>").toString();
    }

    private static Resp notFound() {
        Resp r = html("Not found", "<p>Not found.</p>");
        r.status = 404;
        return r;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
