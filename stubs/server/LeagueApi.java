// Stand-in for the app's server: the league API (log-in, leagues, rounds, foursomes, scores, pace of play,
// digital scorecards, albums) answered from and into the Store.
package server;

import static server.Json.obj;
import static server.Store.bool;
import static server.Store.ids;
import static server.Store.list;
import static server.Store.num;
import static server.Store.rows;
import static server.Store.str;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StandInServer.Req;
import server.StandInServer.Resp;

final class LeagueApi {
    /** Score slots per scorecard: 18 holes and 3 more (the app's 21-per-card layout). */
    static final int SLOTS = 21;
    /** Minutes a group is expected to take per hole (pace of play). */
    static final int MINUTES_PER_HOLE = 13;
    private static final String[] ROUND_FLAGS = {"real_time_mode", "tournaments_in_progress", "teesheet_released", "launch_shows", "pin"};

    private final Store db;

    LeagueApi(Store db) {
        this.db = db;
    }

    void register(StandInServer s) {
        s.on("GET", "api/user", this::login);
        s.on("GET", "api/user/find_user", this::findUser);
        s.on("GET", "api/reset_password", this::resetPassword);
        s.on("GET", "api/leagues", this::leagues);
        s.on("GET", "api/leagues/{}/sections", this::sections);
        s.on("GET", "api/sections/{}", this::sectionPages);
        s.on("GET", "api/leagues/{}/rounds", this::rounds);
        s.on("PUT", "api/rounds/{}", this::updateRound);
        s.on("GET", "api/leagues/{}/get_atomic_clock", r -> Resp.json(obj("atomic_clock", String.valueOf(clockMillis()))));
        s.on("GET", "api/rounds/{}/weather_delay_message", this::weatherDelay);
        s.on("GET", "api/rounds/{}/foursomes", this::foursomes);
        s.on("POST", "api/holes", this::postHoles);
        s.on("POST", "api/playoff_holes", this::postPlayoffHoles);
        s.on("POST", "api/scores", this::postScores);
        s.on("POST", "api/rounds/{}/foursomes/{}/set_foursome_final_scores", this::confirmScores);
        s.on("GET", "api/rounds/{}/foursomes/{}/match_play_status", this::matchPlayStatus);
        String pop = "api/rounds/{}/foursomes/{}/pace_of_play_checkpoints/{}";
        s.on("GET", pop + "/currently_playing", r -> paceOfPlay(r, null));
        s.on("POST", pop + "/pace_of_play_observations", r -> paceOfPlay(r, "post"));
        s.on("PATCH", pop + "/pace_of_play_observations/{}/update", r -> paceOfPlay(r, "patch"));
        String ds = "api/rounds/{}/digital_scorecards/{}";
        s.on("POST", ds + "/save_my_note_scores", this::saveNotes);
        s.on("POST", ds + "/save_and_check_player_to_mark", r -> checkToMark(r, false));
        s.on("POST", ds + "/change_markers", r -> checkToMark(r, true));
        s.on("POST", ds + "/sign_scores", this::signScores);
        s.on("GET", "api/leagues/{}/albums", this::albums);
        s.on("GET", "api/albums/{}/photos", this::photos);
        s.on("POST", "api/albums/{}/photos", this::uploadPhoto);
    }

    // ---- log-in ----

    /** GET user?email&password&ggid: a GGID log-in when ggid is given, else email and password. */
    private Resp login(Req r) {
        String ggid = r.param("ggid");
        if (ggid != null && !ggid.trim().isEmpty()) {
            return ggidLogin(ggid.trim(), false);
        }
        Map<String, Object> u = db.userByEmail(r.param("email"));
        if (u == null || !str(u, "password").equals(r.param("password"))) {
            return Resp.json(obj("user", obj("id", 0, "need_upgrade", false),
                    "error", obj("message", "Invalid email or password.", "open_gtg", false)));
        }
        if (bool(u, "open_gtg")) {
            return Resp.json(obj("user", obj("id", 0, "need_upgrade", false),
                    "error", obj("message", "This account belongs to another app. Open it there?", "open_gtg", true)));
        }
        Resp resp = Resp.json(obj("user", obj("id", u.get("id"), "need_upgrade", bool(u, "need_upgrade"),
                "distance_units", str(u, "distance_units"))));
        db.startSession(resp, u, null);
        return resp;
    }

    /** The reply to a GGID log-in (also used by the club deep link with event_ggid). */
    Resp ggidLogin(String code, boolean deepLink) {
        Map<String, Object> g = ggid(code);
        if (g == null || "error".equals(str(g, "type"))) {
            String message = g == null ? "The GGID code " + code + " is not valid." : str(g, "message");
            return Resp.json(obj("user", obj("id", 0, "need_upgrade", false),
                    "ggid", obj("ggid_type", "error", "message", message, "can_mobile_apps", "true"),
                    "error", obj("message", message, "open_gtg", false)));
        }
        Map<String, Object> u = db.find("users", num(g.get("user_id")));
        Map<String, Object> body = obj(
                "user", obj("id", u == null ? 0 : u.get("id"), "need_upgrade", false,
                        "distance_units", str(u, "distance_units"), "ggid_type", str(g, "type"),
                        "can_mobile_apps", true, "real_time_mode", true),
                "ggid", ggidJson(g, deepLink));
        Resp resp = Resp.json(body);
        db.startSession(resp, u, str(g, "code"));
        return resp;
    }

    /** A GGID row: the ggids table, else a foursome's own code (type "foursome"). */
    Map<String, Object> ggid(String code) {
        Map<String, Object> g = db.findBy("ggids", "code", code);
        if (g != null) return g;
        for (Map<String, Object> f : db.table("foursomes")) {
            if (str(f, "ggid").equalsIgnoreCase(code)) {
                Map<String, Object> round = db.find("rounds", num(f.get("round_id")));
                Map<String, Object> league = db.find("leagues", num(round.get("league_id")));
                return obj("code", f.get("ggid"), "type", "foursome", "league_id", league.get("id"),
                        "round_id", round.get("id"), "foursome_id", f.get("id"), "user_id", league.get("guest_user_id"));
            }
        }
        return null;
    }

    private Map<String, Object> ggidJson(Map<String, Object> g, boolean deepLink) {
        Map<String, Object> league = db.find("leagues", num(g.get("league_id")));
        Map<String, Object> round = db.find("rounds", num(g.get("round_id")));
        Map<String, Object> foursome = db.find("foursomes", num(g.get("foursome_id")));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("ggid_type", str(g, "type"));
        j.put("message", str(g, "message"));
        if (deepLink) j.put("ggid", str(g, "code"));
        j.put("league_name", str(league, "name"));
        j.put("can_mobile_apps", "true");
        j.put("distance_units", "Yardage");
        if (round != null) {
            j.put("round_id", String.valueOf(round.get("id")));
            j.put("round_name", str(round, "name"));
            j.put("round_date", longDate(round));
            j.put("round_label", str(round, "name"));
            j.put("real_time_mode", bool(round, "real_time_mode"));
            j.put("course_name", courseName(firstFoursome(round)));
        } else if (league != null && mostRecentRound(num(league.get("id"))) != 0) {
            // GgidActivity splits round_date whenever the message is empty.
            j.put("round_date", longDate(db.find("rounds", mostRecentRound(num(league.get("id"))))));
        }
        if (foursome != null) {
            List<Map<String, Object>> players = rows(foursome, "players");
            for (int i = 0; i < players.size() && i < 6; i++) j.put("player" + (i + 1), str(players.get(i), "name"));
        }
        // Station settings (scoringRange, scoring_type, extra_holes, is_pace_of_play, ...) as seeded.
        if (g.get("settings") instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> settings = (Map<String, Object>) g.get("settings");
            j.putAll(settings);
        }
        if ("player".equals(str(g, "type"))) {
            Map<String, Object> me = db.player(num(g.get("player_id")));
            j.put("foursome_id", foursome.get("id"));
            j.put("player_id", String.valueOf(me.get("id")));
            j.put("player_name", str(me, "name"));
            Map<String, Object> card = digitalScorecardOf(round);
            j.put("digital_scorecard_id", card == null ? "" : String.valueOf(card.get("id")));
            j.put("number_of_markers", card == null ? 1 : num(card.get("number_of_markers")));
            j.put("is_manager_choice", bool(card, "is_manager_choice"));
            j.put("allow_to_change_markers", bool(card, "allow_to_change_markers"));
            // The names this player marks and the name of their marker, each left out when there is none.
            Map<String, Object> messages = obj();
            List<String> marks = new ArrayList<>();
            for (Map<String, Object> p : markedBy(foursome, me)) marks.add(str(p, "name"));
            if (!marks.isEmpty()) messages.put("markers_for", String.join(", ", marks));
            if (!markerName(me).isEmpty()) messages.put("player_marker", markerName(me));
            j.put("markers_messages", messages);
            List<Object> choices = new ArrayList<>();
            for (Map<String, Object> p : rows(foursome, "players")) {
                if (num(p.get("id")) == num(me.get("id"))) continue;
                choices.add(obj("player_id", p.get("id"), "player_name", str(p, "name"),
                        "checked", num(p.get("marker_id")) == num(me.get("id"))));
            }
            j.put("players", choices);
            j.put("handicap_information", handicapInformation(foursome, me));
        }
        return j;
    }

    /** GET user/find_user?name&ggid: the foursome player with that name or initials, else the GGID's guest. */
    private Resp findUser(Req r) {
        String code = r.param("ggid");
        Map<String, Object> g = code == null ? null : ggid(code);
        if (g == null || "error".equals(str(g, "type"))) {
            return Resp.json(obj("status", "error", "message", "The GGID code " + code + " is not valid."));
        }
        String name = r.param("name") == null ? "" : r.param("name").trim();
        Map<String, Object> u = null;
        for (Map<String, Object> f : db.where("foursomes", "round_id", num(g.get("round_id")))) {
            if (g.get("foursome_id") != null && num(f.get("id")) != num(g.get("foursome_id"))) continue;
            for (Map<String, Object> p : rows(f, "players")) {
                String full = str(p, "name");
                if (full.equalsIgnoreCase(name) || initialsOf(full).equalsIgnoreCase(name)) {
                    u = db.find("users", num(p.get("user_id")));
                }
            }
        }
        if (u == null) u = db.find("users", num(g.get("user_id")));
        Resp resp = Resp.json(obj("user", obj("id", u.get("id"), "need_upgrade", bool(u, "need_upgrade"), "email", str(u, "email"))));
        db.startSession(resp, u, str(g, "code"));
        return resp;
    }

    private Resp resetPassword(Req r) {
        String email = r.param("email") == null ? "" : r.param("email");
        Map<String, Object> u = db.userByEmail(email);
        if (u == null) {
            return Resp.json(obj("reset", obj("message", "We could not find an account for " + email + ".")));
        }
        u.put("password_reset_requested", true);
        return Resp.json(obj("reset", obj("message", "Instructions to reset your password have been sent to " + str(u, "email") + ".")));
    }

    // ---- leagues, sections, rounds ----

    private Resp leagues(Req r) {
        Map<String, Object> u = db.user(r);
        if (u == null) return Resp.error(401, "Please log in.");
        List<Long> leagueIds = ids(u, "league_ids");
        Map<String, Object> g = ggidOfSession(r);
        if (g != null && db.viaGgid(r)) leagueIds = List.of(num(g.get("league_id")));
        List<Object> out = new ArrayList<>();
        for (long id : leagueIds) {
            Map<String, Object> l = db.find("leagues", id);
            if (l == null) continue;
            out.add(obj("league", obj("id", l.get("id"), "name", str(l, "name"), "number_of_holes", num(l.get("number_of_holes")),
                    "can_manage", ids(u, "manages").contains(id),
                    "red_code", str(l, "red_code"), "green_code", str(l, "green_code"), "blue_code", str(l, "blue_code"),
                    "logo_url", db.baseUrl + "images/leagues/" + id + "/logo.png",
                    "branded_logo_url", db.baseUrl + "images/leagues/" + id + "/branded.png")));
        }
        out.sort((a, b) -> str(league(a), "name").compareToIgnoreCase(str(league(b), "name")));
        return Resp.json(out);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> league(Object wrapped) {
        return (Map<String, Object>) ((Map<String, Object>) wrapped).get("league");
    }

    private Map<String, Object> ggidOfSession(Req r) {
        Map<String, Object> s = db.session(r);
        return s == null || s.get("ggid") == null ? null : ggid((String) s.get("ggid"));
    }

    private Resp sections(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : db.where("sections", "league_id", r.id(0))) {
            out.add(obj("section", obj("id", s.get("id"), "name", str(s, "name"))));
        }
        return Resp.json(out);
    }

    private Resp sectionPages(Req r) {
        Map<String, Object> s = db.find("sections", r.id(0));
        if (s == null) return Resp.error(404, "No such section");
        List<Object> pages = new ArrayList<>();
        for (long id : ids(s, "page_ids")) pages.add(pageJson(db.find("pages", id)));
        List<Object> pagelets = new ArrayList<>();
        for (long id : ids(s, "pagelet_ids")) pagelets.add(pageJson(db.find("pagelets", id)));
        return Resp.json(obj("section", obj("id", s.get("id"), "name", str(s, "name"), "pages", pages, "pagelets", pagelets)));
    }

    private Map<String, Object> pageJson(Map<String, Object> p) {
        return obj("id", p.get("id"), "title", str(p, "title"), "logo_url", db.baseUrl + "images/pages/" + p.get("id") + ".png");
    }

    /** Modes: scores (mobile=on: rounds open for live scoring), settings (all), teesheets, statistics. */
    private Resp rounds(Req r) {
        long leagueId = r.id(0);
        String mode = r.param("mode") == null ? "scores" : r.param("mode");
        String mobile = r.param("mobile");
        Map<String, Object> g = ggidOfSession(r);
        long mostRecent = g != null && num(g.get("league_id")) == leagueId && g.get("round_id") != null
                ? num(g.get("round_id")) : mostRecentRound(leagueId);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> round : db.where("rounds", "league_id", leagueId)) {
            boolean include;
            switch (mode) {
                case "scores": include = !"on".equals(mobile) || bool(round, "real_time_mode"); break;
                case "teesheets": include = bool(round, "teesheet_released"); break;
                case "statistics": include = hasScores(round); break;
                default: include = true;
            }
            if (include) out.add(obj("round", roundJson(round, num(round.get("id")) == mostRecent)));
        }
        return Resp.json(out);
    }

    private Map<String, Object> roundJson(Map<String, Object> round, boolean mostRecent) {
        return obj("id", round.get("id"), "name", str(round, "name"), "pretty_date", longDate(round),
                "real_time_mode", bool(round, "real_time_mode"), "tournaments_in_progress", bool(round, "tournaments_in_progress"),
                "teesheet_released", bool(round, "teesheet_released"), "launch_shows", bool(round, "launch_shows"),
                "most_recent", mostRecent, "pin", str(round, "pin"));
    }

    private long mostRecentRound(long leagueId) {
        long best = 0;
        LocalDate bestDate = null;
        for (Map<String, Object> round : db.where("rounds", "league_id", leagueId)) {
            LocalDate d = date(round);
            if (!d.isAfter(LocalDate.now()) && (bestDate == null || d.isAfter(bestDate))) {
                best = num(round.get("id"));
                bestDate = d;
            }
        }
        return best;
    }

    private boolean hasScores(Map<String, Object> round) {
        for (Map<String, Object> f : db.where("foursomes", "round_id", num(round.get("id")))) {
            for (Map<String, Object> p : rows(f, "players")) {
                for (Object s : list(p, "scores")) if (s != null) return true;
            }
        }
        return false;
    }

    /** PUT rounds/{id} with one of the round flags as true/false. */
    private Resp updateRound(Req r) {
        Map<String, Object> round = db.find("rounds", r.id(0));
        if (round == null) return Resp.error(404, "No such round");
        for (String flag : ROUND_FLAGS) {
            String v = r.param(flag);
            if (v != null) round.put(flag, flag.equals("pin") ? v : Boolean.valueOf(v));
        }
        return Resp.json(obj("round", roundJson(round, num(round.get("id")) == mostRecentRound(num(round.get("league_id"))))));
    }

    private Resp weatherDelay(Req r) {
        Map<String, Object> round = db.find("rounds", r.id(0));
        if (round == null) return Resp.error(404, "No such round");
        return Resp.json(obj("message", str(round, "weather_delay_message")));
    }

    // ---- foursomes ----

    private Resp foursomes(Req r) {
        Map<String, Object> round = db.find("rounds", r.id(0));
        if (round == null) return Resp.error(404, "No such round");
        long checkpointId = r.param("pace_of_play_checkpoint_id") == null ? 0 : num(r.param("pace_of_play_checkpoint_id"));
        Map<String, Object> g = ggidOfSession(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : db.where("foursomes", "round_id", num(round.get("id")))) {
            // A foursome's GGID session gets its own group only.
            if (g != null && "foursome".equals(str(g, "type")) && num(f.get("id")) != num(g.get("foursome_id"))) continue;
            out.add(obj("foursome", foursomeJson(f, round, r.fromApache(), checkpointId)));
        }
        return Resp.json(out);
    }

    private Map<String, Object> foursomeJson(Map<String, Object> f, Map<String, Object> round, boolean apache, long checkpointId) {
        Map<String, Object> tee = db.find("tees", num(f.get("tee_id")));
        List<Map<String, Object>> players = rows(f, "players");
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", f.get("id"));
        j.put("f_id", String.valueOf(f.get("id")));
        j.put("can_edit", bool(f, "can_edit") && bool(round, "real_time_mode") && !bool(f, "confirmed"));
        j.put("last_hole_mobile", lastHole(players));
        j.put("shotgun_hole", num(f.get("shotgun_hole")));
        j.put("foursome_order", num(f.get("foursome_order")));
        j.put("course_name", courseName(f));
        j.put("hole", str(f, "hole"));
        // Date and 24-hour time, e.g. "2026-05-14 08:10:00": the verification list reads the time
        // after the space.
        long teeMinutes = minutesOf(str(f, "tee_at"));
        j.put("tee_at", String.format(Locale.US, "%s %02d:%02d:00", date(round), teeMinutes / 60, teeMinutes % 60));
        j.put("real_time_mode", bool(round, "real_time_mode"));
        j.put("is_completed", checkpointId != 0 ? observation(f, checkpointId) != null : isCompleted(f));
        // With a checkpoint: "0" is the minute (after midnight) the group is expected there.
        // Otherwise one entry per hole ("0".."17"): the minute it is expected to finish that hole,
        // from its tee time and starting hole (the scoring stations sort groups by it).
        Map<String, Object> pace = new LinkedHashMap<>();
        Map<String, Object> checkpoint = checkpointId != 0 ? db.find("pace_of_play_checkpoints", checkpointId) : null;
        if (checkpoint != null) {
            pace.put("0", expectedMinutes(f, checkpoint));
        } else {
            long start = Math.max(1, num(f.get("shotgun_hole")));
            for (int h = 0; h < 18; h++) {
                pace.put(String.valueOf(h), minutesOf(str(f, "tee_at")) + ((h - (start - 1) + 18) % 18 + 1) * MINUTES_PER_HOLE);
            }
        }
        j.put("pace_of_play", pace);
        // Apache reads objects with actual_hole_number; Retrofit's FoursomeModel reads a list of strings.
        List<Object> extra = new ArrayList<>();
        for (Map<String, Object> h : rows(f, "extra_holes")) {
            extra.add(apache ? obj("hole_position", num(h.get("hole_position")), "actual_hole_number", num(h.get("actual_hole_number")))
                    : String.valueOf(h.get("actual_hole_number")));
        }
        j.put("extra_holes", extra);
        Map<String, Object> pages = new LinkedHashMap<>();
        Map<String, Object> banners = new LinkedHashMap<>();
        for (int h = 1; h <= 18; h++) {
            Object p = mapOf(round, "mobile_pages").get(String.valueOf(h));
            pages.put(String.valueOf(h), p == null ? new ArrayList<>() : p);
            Object b = mapOf(round, "mobile_banners").get(String.valueOf(h));
            banners.put(String.valueOf(h), b == null ? "" : String.valueOf(b));
        }
        j.put("mobile_pages", pages);
        j.put("mobile_banners", banners);
        j.put("tee", obj("id", tee.get("id"), "full_name", str(tee, "name"), "course_id", tee.get("course_id"),
                "par", list(tee, "par"), "yardage", list(tee, "yardage"), "handicap", list(tee, "handicap"),
                "hole_labels", holeLabels()));
        List<Object> playersJson = new ArrayList<>();
        for (Map<String, Object> p : players) playersJson.add(playerJson(p, f, tee));
        j.put("players", playersJson);
        j.put("round_has_digital_scorecard", digitalScorecardOf(round) != null);
        Map<String, Object> hcp = new LinkedHashMap<>();
        for (Map<String, Object> p : players) hcp.putAll(handicapInformation(f, p));
        j.put("handicap_information", hcp);
        return j;
    }

    private Map<String, Object> playerJson(Map<String, Object> p, Map<String, Object> f, Map<String, Object> tee) {
        long ch = num(p.get("course_handicap"));
        List<Object> strokes = new ArrayList<>();
        List<Object> dots = new ArrayList<>();
        List<Object> half = new ArrayList<>();
        List<Object> combined = new ArrayList<>();
        for (int h = 0; h < 18; h++) {
            int s = strokesOn(ch, tee, h);
            strokes.add(s);
            dots.add((double) s);
            half.add((double) strokesOn((ch + 1) / 2, tee, h));
            double team = 0;
            for (Map<String, Object> mate : rows(f, "players")) {
                if (mate == p || (!str(p, "team_name").isEmpty() && str(mate, "team_name").equals(str(p, "team_name")))) {
                    team += strokesOn(num(mate.get("course_handicap")), tee, h);
                }
            }
            combined.add(team);
        }
        // "editable": the hole is in play on the card (18 per card); the lock is can_edit's.
        List<Object> regime = new ArrayList<>();
        for (int i = 0; i < slotsOf(p); i++) regime.add(i % SLOTS < 18 ? "editable" : "disabled");
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("position", num(p.get("position")));
        j.put("id", p.get("id"));
        j.put("user_id", num(p.get("user_id")));
        j.put("name", str(p, "name"));
        j.put("last_name", str(p, "last_name"));
        if (p.get("team_name") != null) {
            j.put("team_name", str(p, "team_name"));
            j.put("team_color", str(p, "team_color"));
        }
        j.put("score_array", padded(p, "scores"));
        j.put("notes_score_array", padded(p, "notes"));
        j.put("scoring_regime_array", regime);
        j.put("usga_index", str(p, "usga_index"));
        j.put("course_handicap", String.valueOf(ch));
        j.put("par", list(tee, "par"));
        j.put("strokes", strokes);
        j.put("dots_by_hole", dots);
        j.put("half_handicap_by_hole", half);
        j.put("combined_dots_by_hole", combined);
        j.put("player_verified", bool(p, "verified"));
        j.put("previous_score", p.get("previous_score"));
        j.put("extra_scores", list(p, "extra_scores"));
        j.put("player_ggid", str(p, "player_ggid"));
        List<Object> markerFor = new ArrayList<>();
        for (Map<String, Object> mate : markedBy(f, p)) markerFor.add(String.valueOf(mate.get("id")));
        j.put("digital_scorecard_markers", obj("marker_for", markerFor, "player_marker", markerName(p),
                "marker_signed_score", bool(p, "marker_signed"), "player_signed_score", bool(p, "player_signed"),
                "your_marker_signed_as_marker", bool(p, "marker_signed")));
        return j;
    }

    private Map<String, Object> handicapInformation(Map<String, Object> f, Map<String, Object> p) {
        long ch = num(p.get("course_handicap"));
        int allowance = (int) (f.get("allowance") == null ? 100 : num(f.get("allowance")));
        long playing = Math.round(ch * allowance / 100.0);
        return obj(String.valueOf(p.get("id")), obj("handicap_index", str(p, "usga_index"), "course_handicap", String.valueOf(ch),
                "playing_handicap", String.valueOf(playing),
                "playing_handicap_info", List.of("Handicap index " + str(p, "usga_index"), "Course handicap " + ch,
                        "Allowance " + allowance + "%", "Playing handicap " + playing)));
    }

    /**
     * Strokes received on hole index h (0-based) for a handicap, by the tee's stroke index. A plus
     * handicap (below 0) gives strokes back on the easiest holes: -2 gives -1 on stroke index 17 and 18.
     */
    static int strokesOn(long handicap, Map<String, Object> tee, int h) {
        long rank = num(list(tee, "handicap").get(h));
        if (handicap < 0) return (int) -(-handicap / 18 + (rank > 18 - (-handicap) % 18 ? 1 : 0));
        if (handicap == 0) return 0;
        return (int) (handicap / 18 + (rank <= handicap % 18 ? 1 : 0));
    }

    private static List<Object> holeLabels() {
        List<Object> labels = new ArrayList<>();
        for (int h = 1; h <= 18; h++) labels.add(h);
        return labels;
    }

    /** The stored list padded with nulls to whole scorecards of 21 slots. */
    static List<Object> padded(Map<String, Object> p, String key) {
        List<Object> l = list(p, key);
        int size = Math.max(SLOTS, ((l.size() + SLOTS - 1) / SLOTS) * SLOTS);
        while (l.size() < size) l.add(null);
        return l;
    }

    private static int slotsOf(Map<String, Object> p) {
        return padded(p, "scores").size();
    }

    private static int lastHole(List<Map<String, Object>> players) {
        int last = 0;
        for (Map<String, Object> p : players) {
            List<Object> s = list(p, "scores");
            for (int i = 0; i < s.size(); i++) if (s.get(i) != null) last = Math.max(last, i + 1);
        }
        return last;
    }

    private boolean isCompleted(Map<String, Object> f) {
        if (bool(f, "confirmed")) return true;
        for (Map<String, Object> p : rows(f, "players")) {
            List<Object> s = padded(p, "scores");
            for (int h = 0; h < 18; h++) if (s.get(h) == null) return false;
        }
        return !rows(f, "players").isEmpty();
    }

    String courseName(Map<String, Object> f) {
        if (f == null) return "";
        Map<String, Object> tee = db.find("tees", num(f.get("tee_id")));
        return str(db.find("courses", num(tee.get("course_id"))), "name");
    }

    private Map<String, Object> firstFoursome(Map<String, Object> round) {
        List<Map<String, Object>> fs = db.where("foursomes", "round_id", num(round.get("id")));
        return fs.isEmpty() ? null : fs.get(0);
    }

    /** The players of foursome f whose marker is p. */
    private List<Map<String, Object>> markedBy(Map<String, Object> f, Map<String, Object> p) {
        List<Map<String, Object>> marked = new ArrayList<>();
        for (Map<String, Object> mate : rows(f, "players")) {
            if (num(mate.get("marker_id")) == num(p.get("id"))) marked.add(mate);
        }
        return marked;
    }

    private String markerName(Map<String, Object> p) {
        Map<String, Object> marker = db.player(num(p.get("marker_id")));
        return marker == null ? "" : str(marker, "name");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapOf(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    // ---- scores ----

    /** Apache sends a form; Retrofit sends the same names in the query. -1 and 0 clear a hole. */
    private Resp postHoles(Req r) {
        Map<String, Object> f = db.find("foursomes", num(r.param("foursome_id")));
        int slot = (int) num(r.param("hole_number"));
        if (f == null || slot < 1) return Resp.text("Unknown foursome or hole", "text/plain");
        List<String> playerIds = r.all("player_ids[]");
        List<String> scores = r.all("scores[]");
        for (int i = 0; i < playerIds.size() && i < scores.size(); i++) {
            Map<String, Object> p = playerIn(f, num(playerIds.get(i)));
            if (p != null) setSlot(p, "scores", slot - 1, holeValue(scores.get(i)));
        }
        if ("true".equals(r.param("digital_scorecard"))) {
            List<String> noteIds = r.all("my_note_player_id[]");
            List<String> notes = r.all("my_note_scores[]");
            for (int i = 0; i < noteIds.size() && i < notes.size(); i++) {
                Map<String, Object> p = playerIn(f, num(noteIds.get(i)));
                if (p != null) setSlot(p, "notes", slot - 1, holeValue(notes.get(i)));
            }
        }
        return Resp.text("OK", "text/plain");
    }

    private static Long holeValue(String s) {
        long v = num(s);
        return v == 0 || v == -1 ? null : v;
    }

    private Resp postPlayoffHoles(Req r) {
        Map<String, Object> f = db.find("foursomes", num(r.param("foursome_id")));
        int position = (int) num(r.param("hole_position"));
        if (f == null || position < 1) return Resp.text("Unknown foursome or hole", "text/plain");
        Map<String, Object> hole = null;
        for (Map<String, Object> h : rows(f, "extra_holes")) {
            if (num(h.get("hole_position")) == position) hole = h;
        }
        if (hole == null) {
            hole = obj("hole_position", (long) position);
            rows(f, "extra_holes").add(hole);
            rows(f, "extra_holes").sort((a, b) -> Long.compare(num(a.get("hole_position")), num(b.get("hole_position"))));
        }
        hole.put("actual_hole_number", num(r.param("actual_hole_number")));
        List<String> playerIds = r.all("player_ids[]");
        List<String> scores = r.all("scores[]");
        for (int i = 0; i < playerIds.size() && i < scores.size(); i++) {
            Map<String, Object> p = playerIn(f, num(playerIds.get(i)));
            if (p != null) setSlot(p, "extra_scores", position - 1, holeValue(scores.get(i)));
        }
        return Resp.text("OK", "text/plain");
    }

    /** Each score is a comma list over the slots: -1 leaves a slot, 0 clears it, others are stored (-2 X, -(100+n) Xn). */
    private Resp postScores(Req r) {
        List<String> playerIds = r.all("player_ids[]");
        List<String> scores = r.all("scores[]");
        boolean verified = r.param("checked_from_mobile") != null;
        for (int i = 0; i < playerIds.size() && i < scores.size(); i++) {
            Map<String, Object> p = db.player(num(playerIds.get(i)));
            if (p == null) continue;
            applyList(p, "scores", scores.get(i));
            if (verified) p.put("verified", true);
        }
        return Resp.text("\"OK\"", "application/json");
    }

    private static void applyList(Map<String, Object> p, String key, String commaList) {
        String[] values = commaList.split(",");
        for (int slot = 0; slot < values.length; slot++) {
            String v = values[slot].trim();
            if (v.isEmpty() || v.equals("-1")) continue;
            long n = Long.parseLong(v);
            setSlot(p, key, slot, n == 0 ? null : n);
        }
    }

    private static void setSlot(Map<String, Object> p, String key, int slot, Long value) {
        List<Object> l = list(p, key);
        while (l.size() <= slot) l.add(null);
        l.set(slot, value);
    }

    private static Map<String, Object> playerIn(Map<String, Object> f, long playerId) {
        for (Map<String, Object> p : rows(f, "players")) if (num(p.get("id")) == playerId) return p;
        return null;
    }

    private Resp confirmScores(Req r) {
        Map<String, Object> f = db.find("foursomes", r.id(1));
        if (f == null || num(f.get("round_id")) != r.id(0)) return Resp.error(404, "No such foursome");
        f.put("confirmed", true);
        for (Map<String, Object> p : rows(f, "players")) p.put("verified", true);
        return Resp.text("\"OK\"", "application/json");
    }

    /**
     * Matches of the foursome from the stored net scores: two teams when the players carry two
     * team names (best ball), else positions 1 v 2, 3 v 4. Holes count from the shotgun hole.
     */
    private Resp matchPlayStatus(Req r) {
        Map<String, Object> f = db.find("foursomes", r.id(1));
        if (f == null) return Resp.error(404, "No such foursome");
        Map<String, Object> tee = db.find("tees", num(f.get("tee_id")));
        List<Map<String, Object>> players = new ArrayList<>(rows(f, "players"));
        players.sort((a, b) -> Long.compare(num(a.get("position")), num(b.get("position"))));
        List<List<Map<String, Object>>> sides = new ArrayList<>();
        Map<String, List<Map<String, Object>>> teams = new LinkedHashMap<>();
        for (Map<String, Object> p : players) {
            if (!str(p, "team_name").isEmpty()) teams.computeIfAbsent(str(p, "team_name"), k -> new ArrayList<>()).add(p);
        }
        if (teams.size() == 2) {
            sides.addAll(teams.values());
        } else {
            for (Map<String, Object> p : players) sides.add(List.of(p));
        }
        List<Object> out = new ArrayList<>();
        for (int m = 0; m + 1 < sides.size(); m += 2) {
            out.add(match(sides.get(m), sides.get(m + 1), tee, (int) Math.max(1, num(f.get("shotgun_hole")))));
        }
        return Resp.json(out);
    }

    private Map<String, Object> match(List<Map<String, Object>> left, List<Map<String, Object>> right, Map<String, Object> tee, int start) {
        int diff = 0;
        int played = 0;
        for (int k = 0; k < 18; k++) {
            int h = (start - 1 + k) % 18;
            Long l = bestNet(left, tee, h);
            Long rt = bestNet(right, tee, h);
            if (l == null || rt == null) break;
            played++;
            if (l < rt) diff++;
            else if (rt < l) diff--;
            if (Math.abs(diff) > 18 - played) break;
        }
        int remaining = 18 - played;
        boolean complete = played == 18 || Math.abs(diff) > remaining;
        String score;
        if (diff == 0) score = "AS";
        else if (complete && remaining > 0) score = Math.abs(diff) + "&" + remaining;
        else score = Math.abs(diff) + " UP";
        String winning = diff > 0 ? "left" : diff < 0 ? "right" : complete ? "tie" : "draw";
        return obj("name_left", sideName(left), "name_right", sideName(right), "winning", winning, "score", score,
                "thru", complete ? "Final" : played == 0 ? "Not started" : "Thru " + played, "complete", complete);
    }

    private Long bestNet(List<Map<String, Object>> side, Map<String, Object> tee, int h) {
        Long best = null;
        for (Map<String, Object> p : side) {
            List<Object> s = padded(p, "scores");
            if (s.get(h) == null || num(s.get(h)) <= 0) continue;
            long net = num(s.get(h)) - strokesOn(num(p.get("course_handicap")), tee, h);
            if (best == null || net < best) best = net;
        }
        return best;
    }

    private static String sideName(List<Map<String, Object>> side) {
        if (side.size() > 1 && !str(side.get(0), "team_name").isEmpty()) return str(side.get(0), "team_name");
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> p : side) b.append(b.length() > 0 ? " / " : "").append(str(p, "name"));
        return b.toString();
    }

    // ---- pace of play ----

    private Map<String, Object> observation(Map<String, Object> f, long checkpointId) {
        for (Map<String, Object> o : db.where("pace_of_play_observations", "foursome_id", num(f.get("id")))) {
            if (num(o.get("checkpoint_id")) == checkpointId) return o;
        }
        return null;
    }

    /** Minutes after midnight the group is expected at the checkpoint. */
    private static long expectedMinutes(Map<String, Object> f, Map<String, Object> cp) {
        return minutesOf(str(f, "tee_at")) + num(cp.get("minutes_after_tee"));
    }

    private static boolean isMiss(Map<String, Object> f, Map<String, Object> cp, Map<String, Object> o) {
        return num(o.get("minutes")) * 60 > expectedMinutes(f, cp) * 60 + num(cp.get("group_margin"));
    }

    /** GET currently_playing, POST observations?time=HH:MM[:SS], PATCH observations/{id}/update?time=H:M. */
    private Resp paceOfPlay(Req r, String method) {
        Map<String, Object> f = db.find("foursomes", r.id(1));
        Map<String, Object> cp = db.find("pace_of_play_checkpoints", r.id(2));
        if (f == null || cp == null) return Resp.error(404, "No such foursome or checkpoint");
        Map<String, Object> obs = observation(f, num(cp.get("id")));
        if (method != null) {
            String[] t = (r.param("time") == null ? "" : r.param("time")).split(":");
            if (t.length < 2) return Resp.error(422, "time must be HH:MM");
            long minutes = Long.parseLong(t[0].trim()) * 60 + Long.parseLong(t[1].trim());
            if ("patch".equals(method)) obs = db.find("pace_of_play_observations", r.id(3));
            if (obs == null) {
                obs = db.insert("pace_of_play_observations", obj("round_id", r.id(0), "foursome_id", f.get("id"),
                        "checkpoint_id", cp.get("id")));
            }
            obs.put("minutes", minutes);
        }
        List<Object> previous = new ArrayList<>();
        int misses = 0;
        List<Map<String, Object>> mine = db.where("pace_of_play_observations", "foursome_id", num(f.get("id")));
        mine.sort((a, b) -> Long.compare(num(db.find("pace_of_play_checkpoints", num(a.get("checkpoint_id"))).get("hole")),
                num(db.find("pace_of_play_checkpoints", num(b.get("checkpoint_id"))).get("hole"))));
        for (Map<String, Object> o : mine) {
            Map<String, Object> ocp = db.find("pace_of_play_checkpoints", num(o.get("checkpoint_id")));
            boolean miss = isMiss(f, ocp, o);
            if (miss) misses++;
            // This checkpoint's own observation too, once recorded: the app colours the status by
            // the last entry.
            previous.add(obj("hole", String.valueOf(ocp.get("hole")), "times", " " + clock(num(o.get("minutes"))), "miss", miss));
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("previous_observations", previous);
        j.put("completed", obs != null);
        j.put("recorded_time", obs == null ? "" : clock(num(obs.get("minutes"))));
        long late = obs == null ? 0 : num(obs.get("minutes")) - expectedMinutes(f, cp);
        j.put("status", obs == null ? null : isMiss(f, cp, obs) ? "Behind pace by " + late + " min" : "On pace");
        j.put("miss_count", misses);
        j.put("is_editable", true);
        j.put("observation_id", obs == null ? "" : String.valueOf(obs.get("id")));
        j.put("expected_time", clock(expectedMinutes(f, cp)));
        j.put("interval_time", intervalTime(f, cp));
        j.put("group_margin", num(cp.get("group_margin")));
        j.put("is_miss", obs != null && isMiss(f, cp, obs));
        return Resp.json(j);
    }

    /** The group ahead's recorded time at this checkpoint plus the interval, or null. */
    private String intervalTime(Map<String, Object> f, Map<String, Object> cp) {
        Map<String, Object> ahead = null;
        for (Map<String, Object> other : db.where("foursomes", "round_id", num(f.get("round_id")))) {
            if (num(other.get("foursome_order")) < num(f.get("foursome_order"))
                    && (ahead == null || num(other.get("foursome_order")) > num(ahead.get("foursome_order")))) {
                ahead = other;
            }
        }
        Map<String, Object> o = ahead == null ? null : observation(ahead, num(cp.get("id")));
        return o == null ? null : clock(num(o.get("minutes")) + num(cp.get("interval_minutes")));
    }

    static long minutesOf(String teeAt) {
        String[] p = teeAt.trim().split("[: ]+");
        long h = Long.parseLong(p[0]) % 12;
        if (p.length > 2 && p[2].equalsIgnoreCase("PM")) h += 12;
        return h * 60 + Long.parseLong(p[1]);
    }

    static String clock(long minutes) {
        long m = ((minutes % 1440) + 1440) % 1440;
        long h = m / 60;
        return String.format(Locale.US, "%02d:%02d %s", h % 12 == 0 ? 12 : h % 12, m % 60, h < 12 ? "AM" : "PM");
    }

    /** Wall-clock milliseconds: epoch ms shifted so its UTC time of day is the local time of day. */
    private static long clockMillis() {
        java.time.Instant now = java.time.Instant.now(); // the real clock, also when the caller fakes System time
        return now.toEpochMilli() + ZoneId.systemDefault().getRules().getOffset(now).getTotalSeconds() * 1000L;
    }

    // ---- digital scorecards ----

    Map<String, Object> digitalScorecardOf(Map<String, Object> round) {
        if (round == null) return null;
        List<Map<String, Object>> cards = db.where("digital_scorecards", "round_id", num(round.get("id")));
        return cards.isEmpty() ? null : cards.get(0);
    }

    private Resp saveNotes(Req r) {
        List<String> playerIds = r.all("my_note_player_ids[]");
        List<String> notes = r.all("my_note_scores[]");
        for (int i = 0; i < playerIds.size() && i < notes.size(); i++) {
            Map<String, Object> p = db.player(num(playerIds.get(i)));
            if (p != null) applyList(p, "notes", notes.get(i));
        }
        return Resp.json(obj("status", "ok"));
    }

    /** Assigns (checked=true) or releases the marker of players; change_markers overrides another marker. */
    private Resp checkToMark(Req r, boolean override) {
        long markerId = num(r.param("marker_id"));
        List<String> playerIds = new ArrayList<>(r.all("player_ids[]"));
        if (r.param("player_id") != null) playerIds.add(r.param("player_id"));
        boolean checked = !"false".equals(r.param("checked"));
        List<Map<String, Object>> players = new ArrayList<>();
        for (String id : playerIds) {
            Map<String, Object> p = db.player(num(id));
            if (p == null) return Resp.json(obj("message", "Unknown player " + id + ".", "message_code", 0));
            players.add(p);
        }
        if (checked && !override) {
            for (Map<String, Object> p : players) {
                long current = num(p.get("marker_id"));
                if (current != 0 && current != markerId) {
                    return Resp.json(obj("message", str(p, "name") + " is already marked by " + markerName(p) + ".", "message_code", 2));
                }
            }
        }
        Map<String, Object> card = db.find("digital_scorecards", r.id(1));
        if (checked && card != null && num(card.get("number_of_markers")) == 1) {
            // A one-marker card (the app's radio choice): choosing a team releases the one marked before.
            for (Map<String, Object> f : db.where("foursomes", "round_id", r.id(0))) {
                for (Map<String, Object> p : rows(f, "players")) {
                    if (num(p.get("marker_id")) == markerId && !players.contains(p)) p.put("marker_id", 0L);
                }
            }
        }
        for (Map<String, Object> p : players) {
            if (checked) {
                p.put("marker_id", markerId);
                p.put("marker_signed", false);
            } else if (num(p.get("marker_id")) == markerId) {
                p.put("marker_id", 0L);
            }
        }
        return Resp.json(checked ? obj("message", "You are now marking " + names(players) + ".", "message_code", 1)
                : obj("message", "You no longer mark " + names(players) + ".", "message_code", 3));
    }

    private static String names(List<Map<String, Object>> players) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> p : players) b.append(b.length() > 0 ? ", " : "").append(str(p, "name"));
        return b.toString();
    }

    /** action_type: player_sign, marker_sign, marker_sign_with_player_ggid, edit_scores. Reply {"error": null|message}. */
    private Resp signScores(Req r) {
        Map<String, Object> card = db.find("digital_scorecards", r.id(1));
        if (card == null || num(card.get("round_id")) != r.id(0)) {
            return Resp.json(obj("error", "Round " + r.id(0) + " has no digital scorecard " + r.id(1) + "."));
        }
        String action = r.param("action_type") == null ? "" : r.param("action_type");
        long markerId = num(r.param("marker_id"));
        List<Map<String, Object>> players = new ArrayList<>();
        for (String id : r.all("player_ids[]")) {
            Map<String, Object> p = db.player(num(id));
            if (p == null) return Resp.json(obj("error", "Unknown player " + id + "."));
            players.add(p);
        }
        for (Map<String, Object> p : players) {
            switch (action) {
                case "player_sign":
                    break;
                case "marker_sign":
                    if (num(p.get("marker_id")) != markerId) return Resp.json(obj("error", "You are not the marker of " + str(p, "name") + "."));
                    break;
                case "marker_sign_with_player_ggid":
                    if (!str(p, "player_ggid").equalsIgnoreCase(r.param("player_ggid") == null ? "" : r.param("player_ggid").trim())) {
                        return Resp.json(obj("error", "The GGID code does not match " + str(p, "name") + "."));
                    }
                    break;
                case "edit_scores":
                    break;
                default:
                    return Resp.json(obj("error", "Unknown action " + action + "."));
            }
        }
        for (Map<String, Object> p : players) {
            switch (action) {
                case "player_sign": case "marker_sign_with_player_ggid": p.put("player_signed", true); break;
                case "edit_scores": p.put("marker_signed", false); p.put("player_signed", false); break;
                default: p.put("marker_signed", true);
            }
        }
        return Resp.json(obj("error", null));
    }

    // ---- albums ----

    private Resp albums(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : db.where("albums", "league_id", r.id(0))) {
            List<Map<String, Object>> photos = db.where("photos", "album_id", num(a.get("id")));
            String cover = photos.isEmpty() ? db.baseUrl + "images/albums/" + a.get("id") + ".png" : photoUrl(photos.get(0));
            out.add(obj("album", obj("id", a.get("id"), "name", str(a, "name"), "cover_url", cover)));
        }
        return Resp.json(out);
    }

    private Resp photos(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : db.where("photos", "album_id", r.id(0))) out.add(photoUrl(p));
        return Resp.json(out);
    }

    String photoUrl(Map<String, Object> photo) {
        return db.baseUrl + "photos/" + photo.get("id") + (db.uploads.containsKey(num(photo.get("id"))) ? ".jpg" : ".png");
    }

    private Resp uploadPhoto(Req r) {
        if (db.find("albums", r.id(0)) == null) return Resp.error(404, "No such album");
        byte[] bytes = r.files.get("photo");
        if (bytes == null || bytes.length == 0) return Resp.error(422, "No photo part");
        Map<String, Object> photo = db.insert("photos", obj("album_id", r.id(0)));
        db.uploads.put(num(photo.get("id")), bytes);
        return Resp.json(obj("photo", obj("id", photo.get("id"), "url", photoUrl(photo))));
    }

    // ---- dates ----

    /** Seed dates are "today", "today-7", "today+7" or yyyy-MM-dd. */
    static LocalDate date(Map<String, Object> row) {
        String d = str(row, "date");
        if (d.startsWith("today")) {
            return LocalDate.now().plusDays(d.length() > 5 ? Long.parseLong(d.substring(5).replace("+", "")) : 0);
        }
        return LocalDate.parse(d);
    }

    /** "Saturday, June 14, 2025" (the form GgidActivity splits). */
    static String longDate(Map<String, Object> round) {
        return date(round).format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US));
    }

    static String initialsOf(String name) {
        StringBuilder b = new StringBuilder();
        for (String w : name.trim().split("\\s+")) if (!w.isEmpty()) b.append(w.charAt(0));
        return b.toString();
    }
}
