// Stand-in for the app's server: the club product API (club log-in, members, today's events, check-in,
// supplemental scores, courses, menu sections, action bar buttons) answered from and into the Store.
package server;

import static server.Json.obj;
import static server.Store.bool;
import static server.Store.ids;
import static server.Store.list;
import static server.Store.num;
import static server.Store.rows;
import static server.Store.str;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Req;
import server.StandInServer.Resp;

final class ClubApi {
    private final Store db;
    private final LeagueApi league;

    ClubApi(Store db) {
        this.db = db;
        this.league = new LeagueApi(db);
    }

    void register(StandInServer s) {
        String cp = "api/club_product/";
        s.on("GET", cp + "user", this::login);
        s.on("GET", cp + "members/{}", this::member);
        s.on("PUT", cp + "members/{}", this::setCdhNumber);
        s.on("GET", cp + "customers/{}/todays_events", this::todaysEvents);
        s.on("GET", cp + "customers/{}/course_details", this::courseDetails);
        s.on("POST", cp + "members/{}/check_in", this::checkIn);
        s.on("GET", cp + "members/{}/supplemental_scores/{}", this::supplementalScore);
        s.on("PUT", cp + "members/{}/supplemental_scores/{}", this::updateSupplementalScore);
        s.on("DELETE", cp + "members/{}/supplemental_scores/{}", this::deleteSupplementalScore);
        s.on("POST", cp + "members/{}/supplemental_scores/{}/post_score", this::postScore);
        s.on("GET", cp + "leagues/{}/sections", this::sections);
        s.on("GET", "customers/{}/leagues/{}/buttons", this::buttons);
    }

    // ---- log-in and members ----

    /**
     * email&password, or a deep link customer_api_key&member_id (the member's uid); with
     * event_ggid the deep link logs in to that event like a GGID (LoginHandler's reply).
     */
    private Resp login(Req r) {
        List<Map<String, Object>> members;
        Map<String, Object> u;
        if (r.param("customer_api_key") != null) {
            Map<String, Object> club = db.findBy("customers", "api_key", r.param("customer_api_key"));
            Map<String, Object> m = db.findBy("members", "member_uid", r.param("member_id") == null ? "" : r.param("member_id"));
            String eventGgid = r.param("event_ggid");
            boolean toEvent = eventGgid != null && !eventGgid.isEmpty() && !eventGgid.equals("null");
            // A link with only a GGID names no club (the app sends "null"): it logs in like the GGID field.
            boolean noClub = "null".equals(r.param("customer_api_key"));
            if ((club == null || m == null || num(m.get("customer_id")) != num(club.get("id"))) && !(noClub && toEvent)) {
                return Resp.json(obj("status", "error", "message", "This link is not valid for any member of the club."));
            }
            if (toEvent) {
                return league.ggidLogin(eventGgid, true);
            }
            u = db.find("users", num(m.get("user_id")));
            members = List.of(m);
        } else {
            u = db.userByEmail(r.param("email"));
            if (u == null || !str(u, "password").equals(r.param("password"))) {
                return Resp.json(obj("status", "error", "message", "Invalid email or password."));
            }
            members = db.where("members", "user_id", num(u.get("id")));
        }
        List<Object> clubs = new ArrayList<>();
        for (Map<String, Object> m : members) clubs.add(clubJson(m));
        Resp resp = Resp.json(obj(
                "user", obj("id", u.get("id"), "email", str(u, "email"), "ggid", "", "ggid_type", "",
                        "can_mobile_apps", true, "summary_confirmation_button", bool(u, "summary_confirmation_button"),
                        "first_name", str(u, "first_name"), "last_name", str(u, "last_name"),
                        "photo", db.baseUrl + "images/users/" + u.get("id") + ".png"),
                "clubs", clubs));
        db.startSession(resp, u, null);
        return resp;
    }

    private Map<String, Object> clubJson(Map<String, Object> m) {
        Map<String, Object> c = db.find("customers", num(m.get("customer_id")));
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", m.get("id"));
        member.put("full_name", str(m, "first_name") + " " + str(m, "last_name"));
        if (m.get("handicap_network_id") != null) member.put("handicap_network_id", num(m.get("handicap_network_id")));
        member.put("handicap_index", str(m, "handicap_index"));
        member.put("first_name", str(m, "first_name"));
        member.put("last_name", str(m, "last_name"));
        member.put("member_uid", str(m, "member_uid"));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", c.get("id"));
        j.put("name", str(c, "name"));
        j.put("logo_url", db.baseUrl + "images/clubs/" + c.get("id") + "/logo.png");
        j.put("access_to_club_product", bool(c, "access_to_club_product"));
        j.put("access_to_post_supplemental_scores", bool(c, "access_to_post_supplemental_scores"));
        j.put("registration_league_id", str(c, "registration_league_id"));
        j.put("red_code", str(c, "red_code"));
        j.put("green_code", str(c, "green_code"));
        j.put("blue_code", str(c, "blue_code"));
        j.put("upcoming_events", list(c, "upcoming_events"));
        j.put("country", str(c, "country"));
        j.put("distance_units", str(c, "distance_units"));
        j.put("member", member);
        return j;
    }

    private Resp member(Req r) {
        Map<String, Object> m = db.find("members", r.id(0));
        if (m == null) return Resp.error(404, "No such member");
        Map<String, Object> club = clubJson(m);
        club.put("display_handicap_index", bool(db.find("customers", num(m.get("customer_id"))), "display_handicap_index"));
        return Resp.json(obj("club_data", club));
    }

    /** PUT members/{id}?cdh_number=N stores the member's WHS membership number. */
    private Resp setCdhNumber(Req r) {
        Map<String, Object> m = db.find("members", r.id(0));
        if (m == null) return Resp.error(404, "No such member");
        String n = r.param("cdh_number");
        if (n == null || !n.matches("\\d{4,10}")) {
            return Resp.json(obj("status", "error", "message", "A WHS Membership Number has 4 to 10 digits."));
        }
        m.put("handicap_network_id", Long.parseLong(n));
        return Resp.json(obj("status", "ok"));
    }

    // ---- today's events and check-in ----

    private Resp todaysEvents(Req r) {
        long clubId = r.id(0);
        Map<String, Object> m = db.find("members", num(r.param("member_id")));
        if (m == null || num(m.get("customer_id")) != clubId) return Resp.error(404, "No such member of this club");
        List<Object> events = new ArrayList<>();
        List<Object> entering = new ArrayList<>();
        for (Map<String, Object> round : db.table("rounds")) {
            Map<String, Object> l = db.find("leagues", num(round.get("league_id")));
            if (num(l.get("customer_id")) != clubId || !LeagueApi.date(round).equals(LocalDate.now())) continue;
            Map<String, Object> reg = registration(round, m);
            Map<String, Object> f = foursomeOfMember(round, m);
            String status = reg == null ? "not_registered"
                    : reg.get("checked_in_at") == null ? "not_checked_in"
                    : f == null ? "not_in_tee_sheet"
                    : !bool(round, "real_time_mode") ? "mobile_score_entry_disabled" : "can_enter_scores";
            String name = str(l, "name") + " - " + str(round, "name");
            boolean canEnter = status.equals("can_enter_scores");
            events.add(obj("id", round.get("id"), "name", name, "member_status", status, "event_id", l.get("id"),
                    "event_member_id", reg == null ? null : reg.get("id"), "ggid", canEnter ? str(f, "ggid") : ""));
            if (canEnter) {
                entering.add(obj("name", name, "thru", holesScored(playerOfMember(f, m)),
                        "checked_in_at", str(reg, "checked_in_at"), "ggid", str(f, "ggid")));
            }
        }
        Map<String, Object> generalPlay = null;
        Map<String, Object> open = openSupplementalScore(m);
        if (open != null) {
            generalPlay = obj("name", supplementalName(open), "thru", mapOf(open, "scores").size(),
                    "checked_in_at", str(open, "checked_in_at"), "type", str(open, "type"), "supplemental_score_id", open.get("id"));
        }
        return Resp.json(obj("events", events, "general_play_event", generalPlay, "enter_scores_events", entering));
    }

    Map<String, Object> registration(Map<String, Object> round, Map<String, Object> m) {
        for (Map<String, Object> reg : db.where("registrations", "round_id", num(round.get("id")))) {
            if (num(reg.get("member_id")) == num(m.get("id"))) return reg;
        }
        return null;
    }

    private Map<String, Object> foursomeOfMember(Map<String, Object> round, Map<String, Object> m) {
        for (Map<String, Object> f : db.where("foursomes", "round_id", num(round.get("id")))) {
            if (playerOfMember(f, m) != null) return f;
        }
        return null;
    }

    private static Map<String, Object> playerOfMember(Map<String, Object> f, Map<String, Object> m) {
        for (Map<String, Object> p : rows(f, "players")) {
            if (num(p.get("user_id")) != 0 && num(p.get("user_id")) == num(m.get("user_id"))) return p;
        }
        return null;
    }

    private static int holesScored(Map<String, Object> p) {
        int n = 0;
        List<Object> s = LeagueApi.padded(p, "scores");
        for (int h = 0; h < 18; h++) if (s.get(h) != null) n++;
        return n;
    }

    /**
     * With round_id: check in to today's event (the path id is the event member id). Without:
     * start a general play round on tee_id, which creates a supplemental score.
     */
    private Resp checkIn(Req r) {
        if (r.param("round_id") != null) {
            Map<String, Object> reg = db.find("registrations", r.id(0));
            if (reg == null || num(reg.get("round_id")) != num(r.param("round_id"))) {
                return Resp.json(obj("status", "error", "message", "You are not registered for this event."));
            }
            reg.put("checked_in_at", r.param("checked_in_at") == null ? LocalDate.now().toString() : r.param("checked_in_at"));
            return Resp.json(obj("status", "ok"));
        }
        Map<String, Object> m = db.find("members", r.id(0));
        if (m == null) return Resp.error(404, "No such member");
        if (!bool(db.find("customers", num(m.get("customer_id"))), "access_to_post_supplemental_scores")) {
            return Resp.json(obj("status", "error", "message", "Your club does not allow posting scores from the app."));
        }
        if (openSupplementalScore(m) != null) {
            return Resp.json(obj("status", "error", "message", "You already have a round in progress."));
        }
        Map<String, Object> clubTee = db.find("club_tees", num(r.param("tee_id")));
        if (clubTee == null) return Resp.json(obj("status", "error", "message", "Please choose a tee."));
        Map<String, Object> score = db.insert("supplemental_scores", obj(
                "member_id", m.get("id"), "club_tee_id", clubTee.get("id"),
                "starting_hole", r.param("starting_hole") == null ? null : num(r.param("starting_hole")),
                "checked_in_at", r.param("checked_in_at"), "attester", r.param("attester"),
                "type", r.param("starting_hole") == null ? "general_play_total_score" : "general_play_hole_by_hole",
                "scores", new LinkedHashMap<String, Object>(), "posted", false, "deleted", false));
        return Resp.json(checkInData(score));
    }

    private Map<String, Object> checkInData(Map<String, Object> score) {
        Map<String, Object> clubTee = db.find("club_tees", num(score.get("club_tee_id")));
        return obj("status", "ok", "supplemental_score_id", score.get("id"), "hole_type", str(clubTee, "hole_type"),
                "holes", holes(clubTee));
    }

    private Map<String, Object> holes(Map<String, Object> clubTee) {
        Map<String, Object> tee = db.find("tees", num(clubTee.get("tee_id")));
        return obj("yardage", list(tee, "yardage"), "par", list(tee, "par"), "handicap", list(tee, "handicap"));
    }

    private Map<String, Object> openSupplementalScore(Map<String, Object> m) {
        for (Map<String, Object> s : db.where("supplemental_scores", "member_id", num(m.get("id")))) {
            if (!bool(s, "posted") && !bool(s, "deleted")) return s;
        }
        return null;
    }

    private String supplementalName(Map<String, Object> score) {
        Map<String, Object> clubTee = db.find("club_tees", num(score.get("club_tee_id")));
        Map<String, Object> tee = db.find("tees", num(clubTee.get("tee_id")));
        return str(db.find("courses", num(tee.get("course_id"))), "name") + " - " + str(clubTee, "name");
    }

    // ---- supplemental scores ----

    private Map<String, Object> supplemental(Req r) {
        Map<String, Object> s = db.find("supplemental_scores", r.id(1));
        return s == null || num(s.get("member_id")) != r.id(0) || bool(s, "deleted") ? null : s;
    }

    private Resp supplementalScore(Req r) {
        Map<String, Object> s = supplemental(r);
        if (s == null) return Resp.error(404, "No such score");
        Map<String, Object> clubTee = db.find("club_tees", num(s.get("club_tee_id")));
        List<Object> scores = new ArrayList<>();
        for (Map.Entry<String, Object> e : mapOf(s, "scores").entrySet()) {
            scores.add(obj("hole", Long.parseLong(e.getKey()), "score", e.getValue()));
        }
        scores.sort((a, b) -> Long.compare(num(((Map<?, ?>) a).get("hole")), num(((Map<?, ?>) b).get("hole"))));
        Map<String, Object> reply = obj("holes", holes(clubTee), "hole_type", str(clubTee, "hole_type"), "scores", scores,
                "posted", bool(s, "posted"));
        // The posted totals of a total score round (not read by the app).
        for (String total : new String[]{"front_9_total", "back_9_total", "all_18_total"}) {
            if (s.get(total) != null) reply.put(total, s.get(total));
        }
        return Resp.json(reply);
    }

    /** ?hole_position&score sets one hole (no score clears it); ?tee_id&attester&starting_hole changes the round. */
    private Resp updateSupplementalScore(Req r) {
        Map<String, Object> s = supplemental(r);
        if (s == null) return Resp.error(404, "No such score");
        if (bool(s, "posted")) return Resp.json(obj("status", "error", "message", "This score is already posted."));
        if (r.param("hole_position") != null) {
            String hole = String.valueOf(num(r.param("hole_position")));
            if (r.param("score") == null) mapOf(s, "scores").remove(hole);
            else mapOf(s, "scores").put(hole, num(r.param("score")));
            return Resp.json(obj("status", "ok"));
        }
        if (r.param("tee_id") != null) {
            if (db.find("club_tees", num(r.param("tee_id"))) == null) return Resp.json(obj("status", "error", "message", "Unknown tee."));
            s.put("club_tee_id", num(r.param("tee_id")));
        }
        if (r.param("attester") != null) s.put("attester", r.param("attester"));
        if (r.param("starting_hole") != null) s.put("starting_hole", num(r.param("starting_hole")));
        return Resp.json(checkInData(s));
    }

    private Resp deleteSupplementalScore(Req r) {
        Map<String, Object> s = supplemental(r);
        if (s == null) return Resp.error(404, "No such score");
        s.put("deleted", true);
        return Resp.json(obj("status", "ok"));
    }

    /** Body {"scores":[18 values, 0 = none, -2 = X]} or {front_9_total, back_9_total, all_18_total}. */
    private Resp postScore(Req r) {
        Map<String, Object> s = supplemental(r);
        if (s == null) return Resp.error(404, "No such score");
        if (!(r.json instanceof Map)) return Resp.json(obj("status", "error", "message", "Scores are missing."));
        @SuppressWarnings("unchecked") Map<String, Object> body = (Map<String, Object>) r.json;
        if (body.get("scores") instanceof List) {
            Map<String, Object> scores = mapOf(s, "scores");
            scores.clear();
            List<?> values = (List<?>) body.get("scores");
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) != null && num(values.get(i)) != 0) scores.put(String.valueOf(i), num(values.get(i)));
            }
        }
        for (String total : new String[]{"front_9_total", "back_9_total", "all_18_total"}) {
            if (body.get(total) != null) s.put(total, num(body.get(total)));
        }
        s.put("posted", true);
        Map<String, Object> m = db.find("members", num(s.get("member_id")));
        boolean hasNumber = m.get("handicap_network_id") != null;
        return Resp.json(obj("status", "ok", "propagation_status", hasNumber ? "ok" : "error",
                "propagation_message", hasNumber ? "Your score was posted to the handicap network."
                        : "Your score is saved, but it was not sent to the handicap network: add your WHS Membership Number."));
    }

    // ---- courses, sections, buttons ----

    /** Courses of the club with their tees; the course handicap is the logged-in member's. */
    private Resp courseDetails(Req r) {
        long clubId = r.id(0);
        Map<String, Object> member = null;
        Map<String, Object> u = db.user(r);
        if (u != null) {
            for (Map<String, Object> m : db.where("members", "user_id", num(u.get("id")))) {
                if (num(m.get("customer_id")) == clubId) member = m;
            }
        }
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> c : db.where("courses", "customer_id", clubId)) {
            List<Object> tees = new ArrayList<>();
            for (Map<String, Object> ct : db.table("club_tees")) {
                Map<String, Object> tee = db.find("tees", num(ct.get("tee_id")));
                if (num(tee.get("course_id")) != num(c.get("id"))) continue;
                String[] hcp = courseHandicap(member, tee, str(ct, "hole_type"));
                tees.add(obj("id", ct.get("id"), "name", str(ct, "name"), "hole_type", str(ct, "hole_type"),
                        "course_handicap", hcp[0], "story", hcp[1]));
            }
            courses.add(obj("name", str(c, "name"), "tees", tees));
        }
        if (courses.isEmpty()) return Resp.error(500, "The club has no courses.");
        return Resp.json(obj("courses", courses));
    }

    /** WHS: index x slope / 113 + (rating - par), halved for nine holes. */
    private static String[] courseHandicap(Map<String, Object> m, Map<String, Object> tee, String holeType) {
        if (m == null || str(m, "handicap_index").isEmpty()) return new String[]{"", "No handicap index on record."};
        double index = Double.parseDouble(str(m, "handicap_index"));
        double slope = num(tee.get("slope"));
        double rating = Double.parseDouble(str(tee, "rating"));
        long par = 0;
        for (Object p : list(tee, "par")) par += num(p);
        double ch = index * slope / 113 + (rating - par);
        boolean nine = !holeType.equals("all_18");
        long result = Math.round(nine ? ch / 2 : ch);
        String story = String.format(java.util.Locale.US, "%.1f x %d / 113 + (%.1f - %d)%s = %d", index, (long) slope, rating, par,
                nine ? ", halved for nine holes" : "", result);
        return new String[]{String.valueOf(result), story};
    }

    private Resp sections(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : db.where("sections", "league_id", r.id(0))) {
            List<Object> pages = new ArrayList<>();
            for (long id : ids(s, "page_ids")) {
                Map<String, Object> p = db.find("pages", id);
                pages.add(obj("id", String.valueOf(id), "title", str(p, "title"), "external_link", p.get("external_link")));
            }
            out.add(obj("section", obj("id", String.valueOf(s.get("id")), "name", str(s, "name"), "pages", pages,
                    "deep_link", bool(s, "deep_link"))));
        }
        return Resp.json(out);
    }

    /** [[name, [links], icon url, [link names], external]] from the league's buttons. */
    private Resp buttons(Req r) {
        Map<String, Object> l = db.find("leagues", r.id(1));
        if (l == null || num(l.get("customer_id")) != r.id(0)) return Resp.error(404, "No such league for this club");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : rows(l, "buttons")) {
            List<Object> links = new ArrayList<>();
            for (Object o : list(b, "links")) links.add(String.valueOf(o));
            String icon = str(b, "icon").isEmpty() ? "" : db.baseUrl + "images/buttons/" + str(b, "icon") + ".png";
            out.add(List.of(str(b, "name"), links, icon, list(b, "link_names"), bool(b, "external")));
        }
        return Resp.json(out);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapOf(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<String, Object>();
            row.put(key, v);
        }
        return (Map<String, Object>) v;
    }
}
