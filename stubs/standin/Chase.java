// Chase endpoints of the stand-in game server: one-fugitive (api/mobile/...) and many-fugitive
// (api/mobile/manyFugitives/...) modes, and the location-server paths (gaodeapi/...).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Chase {

    static final int FUGITIVE = 1;
    static final int TRACKER = 2;

    private Chase() {
    }

    static void routes(GameServer s) {
        Store st = s.store;
        for (String m : new String[]{"api/mobile/", "api/mobile/manyFugitives/"}) {
            s.on("POST", m + "trace-select-type-join/{}/{}", r -> join(st, r));
            s.on("POST", m + "trace-begin/{}", r -> {
                JsonObject trip = chaseTrip(st, r.vl(0));
                if (trip == null) {
                    return J.o("code", -2, "message", "Not a chase trip");
                }
                state(st, trip).addProperty("begun", true);
                return J.o("code", 0, "data", config(trip).get("theme"));
            });
            s.on("POST", m + "traceStartGoIn/{}/{}", r -> goIn(st, r));
            s.on("GET", m + "trace-team-status/{}/{}", r -> teamStatus(st, r));
            s.on("GET", m + "trace-team-trip-summary/{}/{}", r -> summary(st, r));
            s.on("POST", m + "trace-change-status/{}/{}", r -> changeStatus(st, r));
            s.on("GET", m + "trace-finish-trip/{}", r -> finish(st, r));
            s.on("POST", m + "trace-equip-provide/{}/{}/{}", r -> provide(st, r));
            s.on("POST", m + "trace-use-equip/{}/{}/{}", r -> useEquip(st, r));
            s.on("POST", m + "trace-repair/{}/{}", r -> {
                JsonObject p = player(st, r, r.vl(0), r.vl(1));
                if (p == null) {
                    return J.o("code", -2, "message", "Not a player of this chase");
                }
                p.addProperty("repair", J.i(p, "repair") + 1);
                return J.o("code", 0, "message", "ok", "equipId", r.q("equipId"));
            });
            s.on("POST", m + "trace-mine/{}/{}/{}", r -> mine(st, r));
            s.on("POST", m + "msgToTracker/{}/{}", r -> {
                JsonObject p = player(st, r, r.vl(0), r.vl(1));
                return p == null ? J.o("code", -2, "message", "Not a player of this chase") : J.o("code", 0, "message", "ok");
            });
            s.on("GET", m + "isHadFugitive/{}", r -> {
                JsonObject trip = chaseTrip(st, r.vl(0));
                boolean had = false;
                for (JsonObject p : players(st, trip)) {
                    had |= J.i(p, "type") == FUGITIVE;
                }
                return J.o("code", trip == null ? -2 : 0, "data", had);
            });
            s.on("GET", m + "isHadIBeacom/{}", r -> {
                JsonObject trip = chaseTrip(st, r.vl(0));
                boolean had = false;
                for (JsonObject p : players(st, trip)) {
                    had |= String.valueOf(r.q("ibeacom")).equalsIgnoreCase(J.s(p, "ibeacon"));
                }
                return J.o("code", trip == null ? -2 : 0, "data", had);
            });
        }
        s.on("POST", "api/mobile/trace-lock-tracker/{}/{}", r -> lock(st, r, r.ql("lockTracker")));
        s.on("POST", "api/mobile/manyFugitives/trace-lock-tracker/{}/{}/{}", r -> lock(st, r, r.vl(2)));
        s.on("POST", "api/mobile/manyFugitives/zombie-fugitive-change-status/{}/{}", r -> changeStatus(st, r));
        s.on("POST", "api/mobile/manyFugitives/rescue/{}/{}/{}", r -> rescue(st, r));
        s.on("POST", "api/mobile/manyFugitives/finish-stealth/{}/{}/{}", r -> {
            JsonObject me = st.me(r);
            JsonObject trip = chaseTrip(st, r.vl(1));
            JsonObject p = me == null || trip == null ? null : players(st, trip, J.l(me, "id"));
            if (p == null) {
                return J.o("code", -2, "message", "Not a player of this chase");
            }
            p.addProperty("hideOver", J.date(System.currentTimeMillis()));
            return J.o("code", 0, "message", "ok");
        });
        s.on("POST", "api/mobile/manyFugitives/getFugitiveList/{}/{}", r -> fugitiveList(st, r));
        s.on("GET", "api/mobile/manyFugitives/trace-finish-trip-team/{}/{}", r -> groupSummary(st, r));
        s.on("GET", "api/mobile/getTraceTeamInfo/{}/{}", r -> {
            JsonObject[] tt = tripTeam(st, r.vl(0), r.vl(1));
            if (tt == null) {
                return J.o("code", -2, "message", "Group not found");
            }
            JsonArray fugitives = new JsonArray();
            JsonArray trackers = new JsonArray();
            for (JsonObject p : group(st, tt[0], J.l(tt[1], "id"))) {
                (J.i(p, "type") == FUGITIVE ? fugitives : trackers).add(J.o("image", J.s(p, "image"), "name", J.s(p, "name"), "oid", J.s(p, "oid")));
            }
            return J.o("code", 0, "data", J.o("des", J.s(tt[1], "description"), "fugitives", fugitives.toString(), "tracker", trackers.toString()));
        });
        s.on("POST", "api/mobile/getQiniuToken", r -> rtcTokens(st, r));
        s.on("POST", "api/mobile/manyFugitives/getQiniuToken", r -> rtcTokens(st, r));
        s.on("POST", "api/mobile/saveTraceIbeacons", r -> {
            JsonArray list = r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray();
            for (JsonElement e : list) {
                JsonObject b = e.getAsJsonObject();
                JsonObject trip = chaseTrip(st, J.l(b, "tripId"));
                JsonObject p = trip == null ? null : players(st, trip, J.l(b, "userId"));
                if (p != null) {
                    p.add("beacon", b);
                }
            }
            return J.o("code", 0, "message", "ok", "count", list.size());
        });

        s.on("GET", "gaodeapi/setuserlocation", r -> setLocation(st, r));
        s.on("GET", "gaodeapi/getteamuserslocation", r -> teamLocations(st, r));
        s.on("GET", "gaodeapi/getteamoneusertrack", r -> {
            JsonArray results = new JsonArray();
            for (JsonElement e : track(st, r.ql("tripid"), r.ql("userid"))) {
                JsonObject point = e.getAsJsonObject();
                results.add(J.s(point, "latitude") + "-" + J.s(point, "longitude"));
            }
            return J.o("code", 200, "data", J.o("results", results));
        });
        s.on("GET", "gaodeapi/getteamoneuserdistance", r -> {
            double metres = 0;
            JsonObject last = null;
            for (JsonElement e : track(st, r.ql("tripid"), r.ql("userid"))) {
                JsonObject point = e.getAsJsonObject();
                if (last != null) {
                    metres += distance(Double.parseDouble(J.s(last, "latitude")), Double.parseDouble(J.s(last, "longitude")),
                            Double.parseDouble(J.s(point, "latitude")), Double.parseDouble(J.s(point, "longitude")));
                }
                last = point;
            }
            return J.o("code", 200, "data", J.o("distance", String.format(java.util.Locale.US, "%.1f", metres)));
        });
    }

    // ---- state ----

    static JsonObject config(JsonObject trip) {
        return trip.has("chase") ? trip.getAsJsonObject("chase") : new JsonObject();
    }

    static JsonObject chaseTrip(Store st, long id) {
        JsonObject trip = st.trip(id);
        return trip != null && "TRACE".equals(J.s(trip, "attribute")) ? trip : null;
    }

    static synchronized JsonObject state(Store st, JsonObject trip) {
        JsonObject all = st.chase;
        String key = J.s(trip, "id");
        if (!all.has(key)) {
            JsonObject state = J.o("players", new JsonObject(), "mines", new JsonArray(), "begun", false);
            all.add(key, state);
            for (JsonElement e : J.a(config(trip), "players")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject seeded = setPlayer(st, trip, J.l(p, "userId"), J.i(p, "type"), J.l(p, "teamId"), J.s(p, "name"), J.s(p, "image"), J.s(p, "ibeacon"));
                // A seeded player may start where the seed leaves them (a fugitive caught before, and where).
                for (Map.Entry<String, JsonElement> f : p.entrySet()) {
                    seeded.add(f.getKey(), f.getValue());
                }
            }
        }
        return all.getAsJsonObject(key);
    }

    /** Adds or updates a player; equipment starts from the trip's list for the player's side. */
    static JsonObject setPlayer(Store st, JsonObject trip, long uid, int type, long teamId, String name, String image, String ibeacon) {
        JsonObject all = state(st, trip).getAsJsonObject("players");
        JsonObject p = all.has(String.valueOf(uid)) ? all.getAsJsonObject(String.valueOf(uid)) : null;
        if (p == null) {
            p = J.o("userId", uid, "oid", String.format("%03d", all.size() + 1), "status", 0, "countLocks", 0,
                    "countTrackers", 0, "repair", 0, "lockTracker", 0);
            all.add(String.valueOf(uid), p);
        }
        p.addProperty("name", name);
        p.addProperty("image", image);
        p.addProperty("ibeacon", ibeacon);
        p.addProperty("type", type);
        p.addProperty("teamId", teamId);
        JsonObject equips = new JsonObject();
        for (JsonElement e : J.a(config(trip), "equips")) {
            JsonObject eq = e.getAsJsonObject();
            if (J.i(eq, "side") == type) {
                equips.addProperty(J.s(eq, "equipId"), J.i(eq, "count"));
            }
        }
        p.add("equips", equips);
        return p;
    }

    static List<JsonObject> players(Store st, JsonObject trip) {
        List<JsonObject> list = new ArrayList<>();
        if (trip != null) {
            for (Map.Entry<String, JsonElement> e : state(st, trip).getAsJsonObject("players").entrySet()) {
                list.add(e.getValue().getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject players(Store st, JsonObject trip, long userId) {
        JsonObject all = state(st, trip).getAsJsonObject("players");
        return all.has(String.valueOf(userId)) ? all.getAsJsonObject(String.valueOf(userId)) : null;
    }

    static List<JsonObject> group(Store st, JsonObject trip, long teamId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : players(st, trip)) {
            if (J.l(p, "teamId") == teamId) {
                list.add(p);
            }
        }
        return list;
    }

    /** The app passes (team, trip) or (trip, team) depending on the caller: accept both. */
    static JsonObject[] tripTeam(Store st, long a, long b) {
        for (long[] pair : new long[][]{{a, b}, {b, a}}) {
            JsonObject trip = chaseTrip(st, pair[0]);
            JsonObject team = st.team(pair[1]);
            if (trip != null && team != null && J.l(team, "tripId") == J.l(trip, "id")) {
                return new JsonObject[]{trip, team};
            }
        }
        return null;
    }

    static JsonObject player(Store st, GameServer.Req r, long a, long b) {
        JsonObject me = st.me(r);
        JsonObject[] tt = tripTeam(st, a, b);
        if (me == null || tt == null) {
            return null;
        }
        JsonObject p = players(st, tt[0], J.l(me, "id"));
        return p != null && J.l(p, "teamId") == J.l(tt[1], "id") ? p : null;
    }

    private static boolean over(JsonObject trip, Store.Progress p) {
        long end = J.parseDate(J.s(trip, "endTime"));
        return p.finishTime > 0 || (end > 0 && end < System.currentTimeMillis());
    }

    // ---- sign-up and groups ----

    /** type 1 fugitive, 2 tracker; teamType 1 = test group. Group 0 means: pick or open a group. */
    private static JsonObject join(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        JsonObject trip = chaseTrip(st, r.vl(1));
        if (trip == null) {
            return J.o("code", 1, "message", "Not a chase trip");
        }
        int type = (int) r.ql("type");
        if (type != FUGITIVE && type != TRACKER) {
            return J.o("code", 1, "message", "Choose fugitive or tracker");
        }
        boolean many = J.i(trip, "traceType") == 1;
        long uid = J.l(me, "id");
        int size = Math.max(2, J.i(trip, "teamMaxpeople"));
        JsonObject team = r.vl(0) > 0 ? st.team(r.vl(0)) : st.teamOf(J.l(trip, "id"), uid);
        if (team == null) {
            for (JsonObject t : st.teamsOf(J.l(trip, "id"))) {
                if (J.l(t, "type") != r.ql("teamType") || J.a(t, "memberIds").size() >= size) {
                    continue;
                }
                boolean hasFugitive = false;
                for (JsonObject p : group(st, trip, J.l(t, "id"))) {
                    hasFugitive |= J.i(p, "type") == FUGITIVE;
                }
                if (many || type == TRACKER || !hasFugitive) {
                    team = t;
                    break;
                }
            }
        }
        if (team == null) {
            JsonArray members = new JsonArray();
            team = J.o("id", st.nextId(), "tripId", J.l(trip, "id"), "name", "Group " + (st.teamsOf(J.l(trip, "id")).size() + 1),
                    "description", "", "leaderId", uid, "type", r.ql("teamType"), "test", r.ql("teamType") == 1, "memberIds", members);
            synchronized (st.teams) {
                st.teams.add(team);
            }
        }
        long teamId = J.l(team, "id");
        if (!many && type == FUGITIVE) {
            for (JsonObject p : group(st, trip, teamId)) {
                if (J.i(p, "type") == FUGITIVE && J.l(p, "userId") != uid) {
                    return J.o("code", 1, "message", "This group already has its fugitive");
                }
            }
        }
        if (!J.hasLong(J.a(team, "memberIds"), uid)) {
            JsonObject joined = Trips.join(st, team, me);
            if (J.i(joined, "errorCode") != 0) {
                return J.o("code", 1, "message", J.s(joined, "message"));
            }
        }
        String name = r.q("name");
        String image = r.q("image");
        JsonObject p = setPlayer(st, trip, uid, type, teamId, name == null || name.isEmpty() ? J.s(me, "firstName") : name,
                image == null || image.isEmpty() ? J.s(me, "avatar") : image, r.q("ibeacon"));
        traceEvent(st, trip, team, type == FUGITIVE ? "newfugitiver_join" : "newtracker_join", type == FUGITIVE ? p : null,
                type == TRACKER ? p : null);
        JsonObject v = st.tripView(trip, uid);
        v.addProperty("code", 0);
        v.addProperty("message", "ok");
        return v;
    }

    private static JsonObject goIn(Store st, GameServer.Req r) {
        JsonObject p = player(st, r, r.vl(0), r.vl(1));
        if (p == null) {
            return J.o("code", -2, "message", "Not a player of this chase");
        }
        JsonObject trip = chaseTrip(st, J.l(st.team(J.l(p, "teamId")), "tripId"));
        Store.Progress progress = st.progress(J.l(p, "teamId"));
        if (over(trip, progress)) {
            return J.o("code", -3, "message", "This chase is over");
        }
        if (progress.startTime == 0) {
            progress.startTime = System.currentTimeMillis();
        }
        return J.o("code", 0, "endTime", J.date(endTime(trip, progress)));
    }

    static long endTime(JsonObject trip, Store.Progress p) {
        long minutes = Math.max(1, J.l(config(trip), "durationMinutes"));
        long end = (p.startTime > 0 ? p.startTime : System.currentTimeMillis()) + minutes * 60000;
        long tripEnd = J.parseDate(J.s(trip, "endTime"));
        return tripEnd > 0 ? Math.min(end, tripEnd) : end;
    }

    /** The group's caught fugitives (what a tracker checks after an intercept). */
    private static JsonObject teamStatus(Store st, GameServer.Req r) {
        JsonObject[] tt = tripTeam(st, r.vl(0), r.vl(1));
        if (tt == null) {
            return J.o("code", -2, "message", "Group not found", "data", new JsonArray());
        }
        JsonArray data = new JsonArray();
        for (JsonObject p : group(st, tt[0], J.l(tt[1], "id"))) {
            if (J.i(p, "type") == FUGITIVE && J.i(p, "status") == 1) {
                data.add(J.o("id", J.l(p, "userId"), "image", J.s(p, "image"), "name", J.s(p, "name"), "oid", J.s(p, "oid")));
            }
        }
        return J.o("code", 0, "data", data);
    }

    private static JsonObject fugitiveView(JsonObject p) {
        return J.o("userId", J.l(p, "userId"), "name", J.s(p, "name"), "image", J.s(p, "image"), "oid", J.s(p, "oid"),
                "status", J.i(p, "status"), "ibeacon", J.s(p, "ibeacon"), "hideCooling", J.s(p, "hideCooling"),
                "hideOver", J.s(p, "hideOver"), "countLocks", J.i(p, "countLocks"), "countTrackers", J.i(p, "countTrackers"),
                "catchUserId", J.l(p, "catchUserId"), "catchName", J.s(p, "catchName"), "catchImage", J.s(p, "catchImage"),
                "catchLat", J.s(p, "catchLat"), "catchLon", J.s(p, "catchLon"));
    }

    private static JsonObject summary(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        JsonObject[] tt = tripTeam(st, r.vl(0), r.vl(1));
        if (me == null || tt == null) {
            return me == null ? Store.notLoggedIn() : J.o("code", -2, "message", "Group not found");
        }
        JsonObject trip = tt[0];
        long teamId = J.l(tt[1], "id");
        JsonObject mine = players(st, trip, J.l(me, "id"));
        if (mine != null && J.l(mine, "teamId") != teamId) {
            mine = null;
        }
        JsonObject cfg = config(trip);
        Store.Progress progress = st.progress(teamId);
        JsonArray fugitives = new JsonArray();
        JsonArray trackers = new JsonArray();
        JsonArray locks = new JsonArray();
        for (JsonObject p : group(st, trip, teamId)) {
            if (J.i(p, "type") == FUGITIVE) {
                fugitives.add(fugitiveView(p));
            } else {
                trackers.add(J.o("userId", J.l(p, "userId"), "image", J.s(p, "image"), "lockTracker", J.l(p, "lockTracker"),
                        "repair", J.i(p, "repair")));
                if ("1".equals(r.q("needLockData")) && mine != null && J.l(p, "lockTracker") == J.l(me, "id")) {
                    locks.add(J.o("avatar", J.s(p, "image")));
                }
            }
        }
        JsonArray mines = new JsonArray();
        for (JsonElement e : state(st, trip).getAsJsonArray("mines")) {
            if (J.l(e.getAsJsonObject(), "teamId") == teamId) {
                mines.add(e);
            }
        }
        JsonObject data = J.o("tripId", J.l(trip, "id"), "teamId", teamId, "myType", mine == null ? 0 : J.i(mine, "type"),
                "name", mine == null ? null : J.s(mine, "name"), "image", mine == null ? null : J.s(mine, "image"),
                "oid", mine == null ? null : J.s(mine, "oid"), "ibeacon", mine == null ? null : J.s(mine, "ibeacon"),
                "lockTracker", mine == null ? 0 : J.l(mine, "lockTracker"), "repair", mine == null ? 0 : J.i(mine, "repair"),
                "teamMaxPeople", J.i(trip, "teamMaxpeople"), "terrainDiff", J.s(cfg, "terrainDiff"),
                "violationsTime", J.i(cfg, "violationsTime"), "outLineTime", J.i(cfg, "outLineTime"),
                "saftyTime", J.i(cfg, "saftyTime"), "r_rate", J.tree(cfg.get("r_rate")), "l_radis", J.tree(cfg.get("l_radis")),
                "t_radis", J.tree(cfg.get("t_radis")), "mapPen", cfg.has("mapPen") ? cfg.get("mapPen").toString() : null,
                "countMine", mines.size(), "catchLockerFugitive", J.b(cfg, "catchLockerFugitive"), "ibeaconType", J.i(cfg, "ibeaconType"),
                "startTime", progress.startTime == 0 ? null : J.date(progress.startTime),
                "endTime", J.date(endTime(trip, progress)), "cTime", J.date(System.currentTimeMillis()),
                "fugitives", fugitives, "tracker", trackers, "mines", mines, "lockTrackerListBean", locks);
        return J.o("code", 0, "data", data);
    }

    /**
     * Status of a fugitive (userId): 1 caught (by me, a tracker), 2 escaped, 3..7 rule broken (in zombie
     * mode a caught or rule-breaking fugitive joins the trackers);
     * code 1 with data for those, 0 for other statuses, -2 refused, -3 chase over.
     */
    private static JsonObject changeStatus(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        JsonObject[] tt = tripTeam(st, r.vl(0), r.vl(1));
        if (me == null || tt == null) {
            return me == null ? Store.notLoggedIn() : J.o("code", -2, "message", "Group not found");
        }
        JsonObject trip = tt[0];
        if (over(trip, st.progress(J.l(tt[1], "id")))) {
            return J.o("code", -3, "message", "This chase is over");
        }
        JsonObject target = players(st, trip, r.ql("userId"));
        JsonObject mine = players(st, trip, J.l(me, "id"));
        if (target == null || mine == null || J.l(target, "teamId") != J.l(tt[1], "id") || J.l(mine, "teamId") != J.l(tt[1], "id")) {
            return J.o("code", -2, "message", "Player not in this group");
        }
        int status = (int) r.ql("status");
        int now = J.i(target, "status");
        if (now >= 1 && now <= 7 && J.i(target, "type") == FUGITIVE) {
            return J.o("code", -2, "message", "This fugitive is already out of the game", "data", statusData(target));
        }
        if (status == 1) {
            if (J.i(mine, "type") != TRACKER) {
                return J.o("code", -2, "message", "Only a tracker can catch");
            }
            if (J.i(target, "type") != FUGITIVE) {
                return J.o("code", -2, "message", "Only a fugitive can be caught");
            }
            target.addProperty("catchUserId", J.l(me, "id"));
            target.addProperty("catchName", J.s(mine, "name"));
            target.addProperty("catchImage", J.s(mine, "image"));
            target.addProperty("catchLat", r.q("lat"));
            target.addProperty("catchLon", r.q("lon"));
            mine.addProperty("catches", J.i(mine, "catches") + 1);
            if ("zombie".equalsIgnoreCase(J.s(trip, "tracePlayModelType"))) {
                target.addProperty("type", TRACKER);
            }
        } else if (J.l(target, "userId") != J.l(me, "id")) {
            return J.o("code", -2, "message", "Players change only their own status");
        }
        target.addProperty("status", status);
        if (status >= 3 && status <= 7 && "zombie".equalsIgnoreCase(J.s(trip, "tracePlayModelType"))) {
            target.addProperty("type", TRACKER);
        }
        if (r.q("locationTaskId") != null) {
            target.addProperty("locationTaskId", r.ql("locationTaskId"));
        }
        if (status >= 1 && status <= 7) {
            target.addProperty("endTime", System.currentTimeMillis());
            boolean allOut = true;
            for (JsonObject p : group(st, trip, J.l(tt[1], "id"))) {
                allOut &= J.i(p, "type") != FUGITIVE || (J.i(p, "status") >= 1 && J.i(p, "status") <= 7);
            }
            traceEvent(st, trip, tt[1], status == 1 ? "tracecatchuser" : status == 2 ? "tracefinishescape" : "tracefinishwrong", target, status == 1 ? mine : null);
            if (allOut) {
                Trips.finish(st, J.l(tt[1], "id"));
                traceEvent(st, trip, tt[1], "tracetripteamfinish", target, mine);
            }
            return J.o("code", 1, "message", "ok", "data", statusData(target));
        }
        return J.o("code", 0, "message", "ok");
    }

    private static JsonObject who(JsonObject p) {
        return p == null ? null : J.o("userid", J.l(p, "userId"), "username", J.s(p, "name"), "avatar", J.s(p, "image"),
                "oid", J.s(p, "oid"), "status", J.i(p, "status"), "lat", J.s(p, "lat"), "lon", J.s(p, "lon"));
    }

    /**
     * Pushed to the group on /user/queue/TRACE; many-fugitive trips prefix the action with "manyFugitives_".
     * allFugitiveNum counts the fugitives still in the chase (not caught, escaped or out for a broken rule).
     */
    static void traceEvent(Store st, JsonObject trip, JsonObject team, String action, JsonObject fugitive, JsonObject tracker) {
        int fugitives = 0;
        int trackers = 0;
        for (JsonObject p : group(st, trip, J.l(team, "id"))) {
            fugitives += J.i(p, "type") == FUGITIVE && (J.i(p, "status") < 1 || J.i(p, "status") > 7) ? 1 : 0;
            trackers += J.i(p, "type") == TRACKER ? 1 : 0;
        }
        boolean many = J.i(trip, "traceType") == 1 && !action.equals("tracetripteamfinish");
        JsonObject data = J.o("action", (many ? "manyFugitives_" : "") + action, "fugitive", who(fugitive), "tracker", who(tracker),
                "allFugitiveNum", fugitives, "allTrackerNum", trackers,
                "username", fugitive == null ? null : J.s(fugitive, "name"), "avatar", fugitive == null ? null : J.s(fugitive, "image"),
                "trackerUsername", tracker == null ? null : J.s(tracker, "name"), "trackerAvatar", tracker == null ? null : J.s(tracker, "image"),
                "resultType", fugitive == null ? 0 : J.i(fugitive, "status"));
        st.stomp.pushTeam(team, "/user/queue/TRACE", J.o("tripid", J.l(trip, "id"), "teamid", J.l(team, "id"), "actiondata", data));
    }

    private static JsonObject statusData(JsonObject p) {
        return J.o("fugitiveStatus", J.i(p, "status"), "fugitiveName", J.s(p, "name"), "fugitiveImage", J.s(p, "image"),
                "catchName", J.s(p, "catchName"), "catchImage", J.s(p, "catchImage"));
    }

    private static JsonObject finish(Store st, GameServer.Req r) {
        JsonObject trip = chaseTrip(st, r.vl(0));
        if (trip == null) {
            return J.o("code", -2, "message", "Not a chase trip", "data", new JsonArray());
        }
        JsonObject me = st.me(r);
        JsonArray data = new JsonArray();
        for (JsonObject team : st.teamsOf(J.l(trip, "id"))) {
            if (r.q("teamId") != null && r.ql("teamId") != J.l(team, "id")) {
                continue;
            }
            Store.Progress progress = st.progress(J.l(team, "id"));
            JsonArray fugitives = new JsonArray();
            JsonObject mine = null;
            for (JsonObject p : group(st, trip, J.l(team, "id"))) {
                if (J.i(p, "type") == FUGITIVE) {
                    JsonObject f = fugitiveView(p);
                    f.addProperty("countTrackers", countTrackers(st, trip, J.l(team, "id")));
                    fugitives.add(f);
                }
                if (me != null && J.l(p, "userId") == J.l(me, "id")) {
                    mine = p;
                }
            }
            data.add(J.o("teamId", J.l(team, "id"), "teamName", J.s(team, "name"), "myType", mine == null ? 0 : J.i(mine, "type"),
                    "endTime", J.date(endTime(trip, progress)), "cTime", J.date(System.currentTimeMillis()),
                    "saftyTime", J.i(config(trip), "saftyTime"), "fugitives", fugitives));
        }
        return J.o("code", 0, "data", data);
    }

    private static int countTrackers(Store st, JsonObject trip, long teamId) {
        int n = 0;
        for (JsonObject p : group(st, trip, teamId)) {
            n += J.i(p, "type") == TRACKER ? 1 : 0;
        }
        return n;
    }

    private static JsonObject groupSummary(Store st, GameServer.Req r) {
        JsonObject[] tt = tripTeam(st, r.vl(0), r.vl(1));
        if (tt == null) {
            return J.o("code", -2, "message", "Group not found");
        }
        Store.Progress progress = st.progress(J.l(tt[1], "id"));
        JsonArray fugitives = new JsonArray();
        JsonArray trackers = new JsonArray();
        List<JsonObject> group = group(st, tt[0], J.l(tt[1], "id"));
        for (JsonObject p : group) {
            if (J.i(p, "type") == FUGITIVE) {
                long end = J.l(p, "endTime") > 0 ? J.l(p, "endTime") : System.currentTimeMillis();
                fugitives.add(J.o("userId", J.l(p, "userId"), "name", J.s(p, "name"), "image", J.s(p, "image"), "oid", J.s(p, "oid"),
                        "status", J.i(p, "status"), "spendTime", progress.startTime == 0 ? 0 : (end - progress.startTime) / 1000));
            }
        }
        for (JsonObject p : group) {
            if (J.i(p, "type") == TRACKER) {
                JsonArray catches = new JsonArray();
                for (JsonElement f : fugitives) {
                    JsonObject caught = players(st, tt[0], J.l(f.getAsJsonObject(), "userId"));
                    if (J.l(caught, "catchUserId") == J.l(p, "userId")) {
                        catches.add(f);
                    }
                }
                trackers.add(J.o("userId", J.l(p, "userId"), "name", J.s(p, "name"), "image", J.s(p, "image"), "oid", J.s(p, "oid"),
                        "catches", catches));
            }
        }
        return J.o("code", 0, "data", J.o("des", J.s(tt[1], "description"), "fugitives", fugitives, "trackers", trackers));
    }

    private static JsonObject fugitiveList(Store st, GameServer.Req r) {
        JsonObject[] tt = tripTeam(st, r.vl(0), r.vl(1));
        if (tt == null) {
            return J.o("code", -2, "message", "Group not found", "data", new JsonArray());
        }
        JsonArray data = new JsonArray();
        List<JsonObject> group = group(st, tt[0], J.l(tt[1], "id"));
        for (JsonObject f : group) {
            if (J.i(f, "type") != FUGITIVE) {
                continue;
            }
            JsonArray locked = new JsonArray();
            for (JsonObject t : group) {
                if (J.i(t, "type") == TRACKER && J.l(t, "lockTracker") == J.l(f, "userId")) {
                    locked.add(J.o("userid", J.l(t, "userId"), "avatar", J.s(t, "image"), "username", J.s(t, "name"),
                            "oid", J.s(t, "oid"), "lat", J.s(t, "lat"), "lon", J.s(t, "lon")));
                }
            }
            String hideOver = J.s(f, "hideOver");
            data.add(J.o("userid", J.l(f, "userId"), "username", J.s(f, "name"), "avatar", J.s(f, "image"), "oid", J.s(f, "oid"),
                    "status", J.i(f, "status"), "isHide", hideOver != null && J.parseDate(hideOver) > System.currentTimeMillis(),
                    "trackerList", locked));
        }
        return J.o("code", 0, "data", data);
    }

    private static JsonObject lock(Store st, GameServer.Req r, long target) {
        JsonObject p = player(st, r, r.vl(0), r.vl(1));
        if (p == null) {
            return J.o("code", -2, "message", "Not a player of this chase");
        }
        JsonObject trip = chaseTrip(st, J.l(st.team(J.l(p, "teamId")), "tripId"));
        JsonObject locked = players(st, trip, target);
        if (target != 0 && (locked == null || J.l(locked, "teamId") != J.l(p, "teamId"))) {
            return J.o("code", -2, "message", "Target not in this group");
        }
        p.addProperty("lockTracker", target);
        if (locked != null) {
            locked.addProperty("countLocks", J.i(locked, "countLocks") + 1);
        }
        return J.o("code", 0, "message", "ok");
    }

    private static JsonObject rescue(Store st, GameServer.Req r) {
        JsonObject p = player(st, r, r.vl(0), r.vl(1));
        if (p == null || J.i(p, "type") != FUGITIVE) {
            return J.o("code", -1, "message", "Only a fugitive of this group can rescue");
        }
        JsonObject trip = chaseTrip(st, J.l(st.team(J.l(p, "teamId")), "tripId"));
        JsonObject target = players(st, trip, r.vl(2));
        if (target == null || J.l(target, "teamId") != J.l(p, "teamId") || J.i(target, "status") != 1) {
            return J.o("code", -1, "message", "Nobody to rescue");
        }
        target.addProperty("status", 0);
        target.remove("catchUserId");
        traceEvent(st, trip, st.team(J.l(p, "teamId")), "rescue", target, null);
        return J.o("code", 0, "message", "Rescued " + J.s(target, "name"));
    }

    // ---- equipment ----

    private static JsonObject equipConfig(JsonObject trip, String equipId) {
        for (JsonElement e : J.a(config(trip), "equips")) {
            if (String.valueOf(equipId).equals(J.s(e.getAsJsonObject(), "equipId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The player's equipment (TraceEquipBean); equipId &gt; 0 adds one of that item. */
    private static JsonObject provide(Store st, GameServer.Req r) {
        JsonObject p = player(st, r, r.vl(0), r.vl(1));
        if (p == null) {
            return J.o("code", -2, "message", "Not a player of this chase", "data", new JsonArray());
        }
        JsonObject trip = chaseTrip(st, J.l(st.team(J.l(p, "teamId")), "tripId"));
        JsonObject have = p.getAsJsonObject("equips");
        JsonObject extra = equipConfig(trip, r.v(2));
        if (extra != null && J.i(extra, "side") == J.i(p, "type") && J.b(extra, "canExchange")) {
            have.addProperty(r.v(2), J.i(have, r.v(2)) + 1);
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : J.a(config(trip), "equips")) {
            JsonObject eq = e.getAsJsonObject();
            if (J.i(eq, "side") == J.i(p, "type")) {
                JsonObject v = eq.deepCopy();
                v.remove("side");
                v.addProperty("count", J.i(have, J.s(eq, "equipId")));
                v.addProperty("active", J.i(have, J.s(eq, "equipId")) > 0);
                data.add(v);
            }
        }
        return J.o("code", 0, "data", data);
    }

    private static JsonObject useEquip(Store st, GameServer.Req r) {
        JsonObject p = player(st, r, r.vl(0), r.vl(1));
        if (p == null) {
            return J.o("code", -2, "message", "Not a player of this chase");
        }
        JsonObject trip = chaseTrip(st, J.l(st.team(J.l(p, "teamId")), "tripId"));
        if (over(trip, st.progress(J.l(p, "teamId")))) {
            return J.o("code", -3, "message", "This chase is over");
        }
        String id = r.v(2);
        JsonObject have = p.getAsJsonObject("equips");
        JsonObject eq = equipConfig(trip, id);
        if (eq == null || J.i(have, id) <= 0) {
            return J.o("code", -2, "message", "No such equipment left");
        }
        have.addProperty(id, J.i(have, id) - 1);
        boolean mine = "MINE".equalsIgnoreCase(J.s(eq, "type"));
        long now = System.currentTimeMillis();
        if (mine) {
            JsonArray mines = state(st, trip).getAsJsonArray("mines");
            mines.add(J.o("equipId", id + "-" + st.nextId(), "lat", r.qd("lat"), "lon", r.qd("lon"), "status", 0,
                    "touchers", "", "teamId", J.l(p, "teamId"), "userId", J.l(p, "userId")));
        } else if ("HIDE".equalsIgnoreCase(J.s(eq, "type"))) {
            p.addProperty("hideOver", J.date(now + Math.max(1, J.l(eq, "seconds")) * 1000));
        }
        JsonObject data = J.o("equipId", id, "isMined", mine);
        String skill = SKILLS.get(String.valueOf(J.s(eq, "type")).toUpperCase());
        if (skill != null) {
            // A fugitive's skill runs for its seconds, then cools down; the app reads both ends in milliseconds.
            long over = now + Math.max(1, J.l(eq, "seconds")) * 1000;
            for (String[] end : new String[][]{{"Over", millis(over)}, {"Cooling", millis(over + J.l(eq, "cooling") * 1000)}}) {
                p.addProperty(skill + end[0], end[1]);
                data.addProperty(skill + end[0], end[1]);
            }
        }
        return J.o("code", 0, "message", "ok", "data", data);
    }

    /** A fugitive's skills and the name of their times in the app's replies (hideOver, detectCooling, ...). */
    private static final Map<String, String> SKILLS = Map.of("JAMMER", "hide", "DETECT", "detect", "WIRETAP", "wiretap");

    private static String millis(long ms) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochMilli(ms));
    }

    private static JsonObject mine(Store st, GameServer.Req r) {
        JsonObject p = player(st, r, r.vl(0), r.vl(1));
        if (p == null) {
            return J.o("code", -2, "message", "Not a player of this chase");
        }
        JsonObject trip = chaseTrip(st, J.l(st.team(J.l(p, "teamId")), "tripId"));
        for (JsonElement e : state(st, trip).getAsJsonArray("mines")) {
            JsonObject m = e.getAsJsonObject();
            if (r.v(2).equals(J.s(m, "equipId")) && J.l(m, "teamId") == J.l(p, "teamId")) {
                if (J.i(m, "status") != 0) {
                    return J.o("code", 1, "message", "Mine already set off");
                }
                m.addProperty("status", 1);
                m.addProperty("touchers", String.valueOf(J.l(p, "userId")));
                return J.o("code", 0, "message", "ok");
            }
        }
        return J.o("code", -2, "message", "Mine not found");
    }

    private static JsonObject rtcTokens(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        JsonObject team = st.team(r.ql("teamId"));
        if (me == null || team == null || !J.hasLong(J.a(team, "memberIds"), J.l(me, "id"))) {
            return J.o("code", -2, "message", "Not a member of this group");
        }
        String room = r.ql("tripId") + "-" + r.ql("teamId");
        return J.o("code", 0, "trackerToken", "rtc:" + room + ":trackers:" + J.l(me, "id"),
                "fugitiveToken", "rtc:" + room + ":fugitives:" + J.l(me, "id"));
    }

    // ---- location server ----

    private static JsonArray track(Store st, long tripId, long userId) {
        JsonObject all = st.tracks;
        String key = tripId + "/" + userId;
        if (!all.has(key)) {
            all.add(key, new JsonArray());
        }
        return all.getAsJsonArray(key);
    }

    private static synchronized JsonObject setLocation(Store st, GameServer.Req r) {
        String lat = r.q("latitude");
        String lon = r.q("longitude");
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lon);
        } catch (RuntimeException e) {
            return J.o("code", 400, "message", "latitude and longitude required");
        }
        JsonObject point = J.o("userid", r.q("userid"), "teamid", r.q("teamid"), "latitude", lat, "longitude", lon,
                "headurl", r.q("headurl"), "props", r.q("props"), "createtime", r.ql("createtime"),
                "serverrecvtime", System.currentTimeMillis());
        track(st, r.ql("tripid"), r.ql("userid")).add(point);
        JsonObject trip = chaseTrip(st, r.ql("tripid"));
        JsonObject p = trip == null ? null : players(st, trip, r.ql("userid"));
        if (p != null) {
            p.addProperty("lat", lat);
            p.addProperty("lon", lon);
        }
        return J.o("code", 200, "message", "ok");
    }

    private static synchronized JsonObject teamLocations(Store st, GameServer.Req r) {
        JsonObject all = st.tracks;
        JsonArray results = new JsonArray();
        String prefix = r.ql("tripid") + "/";
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            JsonArray points = e.getValue().getAsJsonArray();
            if (e.getKey().startsWith(prefix) && points.size() > 0) {
                JsonObject last = points.get(points.size() - 1).getAsJsonObject();
                if (String.valueOf(r.ql("teamid")).equals(J.s(last, "teamid"))) {
                    JsonObject v = last.deepCopy();
                    v.remove("teamid");
                    v.remove("createtime");
                    results.add(v);
                }
            }
        }
        return J.o("code", 200, "data", J.o("results", results));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
