// Trip and team endpoints of the stand-in game server: trip detail, user trips, teams, finish pages, badges.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Trips {

    private Trips() {
    }

    static void routes(GameServer s) {
        Store st = s.store;
        s.on("GET", "api/mobile/trips/simpleTripDetail/{}", r -> {
            JsonObject trip = st.tripByKey(r.v(0));
            if (trip == null) {
                return J.o("errorCode", -1, "message", "Trip not found");
            }
            JsonObject me = st.me(r);
            return st.tripView(trip, me == null ? 0 : J.l(me, "id"));
        });
        s.on("POST", "api/mobile/trips/user-trip/all", r -> userTrips(st, r));
        s.on("GET", "api/mobile/trips/remain/{}", r -> {
            JsonObject trip = st.trip(r.vl(0));
            if (trip == null || J.l(trip, "myTripModelId") == 0) {
                return J.o("errorCode", -2, "message", "Trip not bound to a model");
            }
            if (!"PUBLISH".equals(J.s(trip, "status"))) {
                return J.o("errorCode", -3, "message", "Trip not published");
            }
            long wait = Math.max(0, (J.parseDate(J.s(trip, "startTime")) - System.currentTimeMillis()) / 1000);
            return J.o("errorCode", 0, "message", String.valueOf(wait));
        });
        s.on("DELETE", "api/mobile/trips/deleteall/{}/{}", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            JsonObject team = st.team(r.vl(1));
            if (team == null || J.l(team, "tripId") != r.vl(0)) {
                return J.o("errorCode", -1, "message", "Team not found");
            }
            leave(st, team, J.l(me, "id"));
            return J.o("errorCode", 0, "message", "ok");
        });
        s.on("GET", "api/mobile/cachefiles", r -> {
            for (JsonObject trip : st.trips) {
                if (J.l(trip, "myTripModelId") == r.ql("t")) {
                    JsonArray files = J.a(trip, "cacheFiles");
                    boolean same = String.valueOf(J.s(trip, "updateDate")).equals(r.q("u"));
                    return J.o("code", 0, "tripModelId", r.ql("t"), "updateDate", J.s(trip, "updateDate"),
                            "filesSize", same ? 0 : files.size() * 1024L, "data", same ? new JsonArray() : files);
                }
            }
            return J.o("code", -1, "message", "Unknown trip model", "filesSize", 0, "data", new JsonArray());
        });
        s.on("GET", "api/mobile/wxShopShow", r -> st.seed.getAsJsonObject("banner"));
        s.on("GET", "api/mobile/badgeslist", r -> badges(st, r, "badges", st.badges));
        s.on("GET", "api/mobile/skillbadgeslist", r -> badges(st, r, "skillBadges", st.skillBadges));

        s.on("GET", "api/mobile/teams/turnLeaderId/{}/{}", r -> turnLeader(st, r));
        s.on("GET", "api/mobile/teams/usersByDescription", r -> {
            JsonObject team = byDescription(st, r.ql("tripId"), r.q("description"), r.ql("type"));
            if (team == null) {
                return J.o("leaderId", 0, "teamId", 0, "users", new JsonArray());
            }
            JsonObject v = st.teamView(team);
            return J.o("leaderId", J.l(team, "leaderId"), "teamId", J.l(team, "id"), "users", v.get("hasMembers"));
        });
        s.on("GET", "api/mobile/teams/{}", r -> {
            JsonObject team = st.team(r.vl(0));
            return team == null ? J.o("errorCode", -1, "message", "Team not found") : st.teamView(team);
        });
        s.on("GET", "api/mobile/getTeamsByCurrentTrip/{}", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : st.teamsOf(r.vl(0))) {
                list.add(st.teamView(t));
            }
            return list;
        });
        s.on("POST", "api/mobile/teams/create/new", r -> create(st, r));
        s.on("POST", "api/mobile/teams/createTeamByTeamDescription", r -> byDescriptionJoin(st, r));
        s.on("PUT", "api/mobile/teams/update/{}", r -> update(st, r));
        s.on("POST", "api/mobile/teams/action", r -> action(st, r));
        s.on("POST", "api/mobile/teams/app-qr-join", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            JsonObject team = st.team(r.ql("teamId"));
            if (team == null || J.l(team, "tripId") != r.ql("tripId")) {
                return J.o("errorCode", -1, "message", "Team not found");
            }
            JsonObject result = join(st, team, me);
            if (J.i(result, "errorCode") == 0) {
                result.addProperty("teamName", J.s(team, "name"));
                result.addProperty("teamId", J.l(team, "id"));
                result.addProperty("tripId", J.l(team, "tripId"));
            }
            return result;
        });

        s.on("GET", "api/mobile/trips/finish/rank/new/{}/{}", r -> rank(st, r.vl(0), r.vl(1)));
        s.on("POST", "api/mobile/trips/finish/{}/{}", r -> {
            Store.Progress p = member(st, r, r.vl(0), r.vl(1));
            if (p == null) {
                return J.o("code", -1, "message", "Not a member of this team");
            }
            finish(st, r.vl(1));
            return J.o("code", 0, "message", "ok");
        });
        s.on("GET", "api/mobile/finishtrippage/index/{}/{}", r -> review(st, r.vl(0), r.vl(1)));
        s.on("GET", "api/mobile/finishtrippage/honorary/{}/{}", r -> {
            Store.Progress p = st.progress(r.vl(1));
            JsonObject banner = st.seed.getAsJsonObject("banner");
            JsonObject first = J.a(banner, "data").size() > 0 ? J.a(banner, "data").get(0).getAsJsonObject() : new JsonObject();
            return J.o("code", 0, "score", p.score, "spendTime", spent(p), "finishVideoUrl", p.finishVideo, "showWxBanner", first,
                    "feedBacked", 0, "feedBackData", new JsonObject());
        });
        s.on("GET", "api/mobile/finishtrippage/asideinfo/{}/{}", r -> {
            JsonArray asides = new JsonArray();
            Store.Progress p = st.progress(r.vl(1));
            for (Long taskId : p.answers.keySet()) {
                JsonObject[] t = st.task(taskId);
                if (t != null) {
                    asides.addAll(J.a(t[2], "asideAfterInfos"));
                }
            }
            return J.o("code", 0, "data", asides);
        });
        s.on("POST", "api/mobile/finishtrippage/steps/{}/{}", r -> {
            st.progress(r.vl(1)).steps = r.ql("steps");
            return J.o("code", 0, "message", "ok");
        });
        s.on("POST", "api/mobile/finishtrippage/finishVideoUp/{}/{}", r -> {
            st.progress(r.vl(1)).finishVideo = r.q("videoUrl");
            return J.o("code", 0, "message", "ok");
        });
        s.on("POST", "api/mobile/finishtrippage/arvideoup/{}/{}", r -> {
            Store.Progress p = st.progress(r.vl(1));
            JsonObject answer = p.answers.get(r.ql("taskId"));
            if (answer != null) {
                answer.addProperty("arVideoUrl", r.q("videoUrl"));
            }
            return J.o("code", answer == null ? -1 : 0, "message", answer == null ? "Task not answered" : "ok");
        });
        s.on("GET", "api/mobile/finishtrippage/sharecount/{}/{}/{}", r -> {
            st.progress(r.vl(1)).shares.add(r.v(2));
            return J.o("code", 0, "count", st.progress(r.vl(1)).shares.size());
        });
        s.on("GET", "api/mobile/finishtrippage/finishlog/{}/{}", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            synchronized (st.logs) { // the finish page's taps: the second path value is the action
                st.logs.add(J.o("path", r.path, "query", J.o("userId", J.l(me, "id"), "action", r.v(1))));
            }
            return J.o("code", 0, "message", "ok");
        });
        s.on("GET", "api/mobile/trips/finish/team-data", r -> teamData(st, r.ql("tripId"), r.ql("teamId")));
        s.on("GET", "api/mobile/trips/finish/team-data-media/review", r -> {
            JsonArray media = new JsonArray();
            for (JsonObject a : st.progress(r.ql("teamId")).answers.values()) {
                if (a.has("arVideoUrl") || "PICTURE".equals(J.s(a, "taskType")) || "VIDEO".equals(J.s(a, "taskType"))) {
                    media.add(a);
                }
            }
            return J.o("code", 0, "data", media);
        });
    }

    static Store.Progress member(Store st, GameServer.Req r, long tripId, long teamId) {
        JsonObject me = st.me(r);
        JsonObject team = st.team(teamId);
        if (me == null || team == null || J.l(team, "tripId") != tripId || !J.hasLong(J.a(team, "memberIds"), J.l(me, "id"))) {
            return null;
        }
        return st.progress(teamId);
    }

    static void finish(Store st, long teamId) {
        Store.Progress p = st.progress(teamId);
        if (p.finishTime == 0) {
            p.finishTime = System.currentTimeMillis();
            JsonObject team = st.team(teamId);
            if (team != null) {
                st.stomp.pushTeam(team, "/user/queue/INFO", J.o("tripid", J.l(team, "tripId"), "teamid", teamId,
                        "actiondata", J.o("action", "tripteamfinish"), "type", "team-finish", "msg", J.s(team, "name") + " finished"));
            }
        }
    }

    private static Object userTrips(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        long uid = J.l(me, "id");
        JsonArray list = new JsonArray();
        for (JsonObject trip : st.trips) {
            if (st.teamOf(J.l(trip, "id"), uid) != null || J.hasLong(J.a(me, "trips"), J.l(trip, "id"))) {
                JsonObject v = st.tripView(trip, uid);
                v.addProperty("localType", "MY_JOINED");
                v.addProperty("lastPlayDate", J.date(lastPlay(st, trip, uid)));
                list.add(v);
            }
        }
        return list;
    }

    /** When the player last played the trip: the team's start and finish, the player's own answers; not played yet: the trip's start. */
    private static long lastPlay(Store st, JsonObject trip, long uid) {
        JsonObject team = st.teamOf(J.l(trip, "id"), uid);
        long last = 0;
        if (team != null) {
            Store.Progress p = st.progress(J.l(team, "id"));
            synchronized (p) {
                last = Math.max(p.startTime, p.finishTime);
                for (JsonObject a : p.attempts) {
                    if (J.l(a, "userId") == uid) {
                        last = Math.max(last, J.parseDate(J.s(a, "createDate")));
                    }
                }
            }
        }
        return last > 0 ? last : J.parseDate(J.s(trip, "startTime"));
    }

    private static JsonObject badges(Store st, GameServer.Req r, String key, List<JsonObject> list) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        // the badge catalogue (the seeded badges), each as this player holds it or not yet won
        Map<String, JsonObject> all = new LinkedHashMap<>();
        for (JsonElement e : J.a(st.seed, key)) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.remove("userId");
            b.remove("createDate");
            b.addProperty("nums", 0);
            b.addProperty("judgeGet", 0);
            all.putIfAbsent(J.s(b, "badgeId"), b);
        }
        for (JsonObject b : list) {
            if (J.l(b, "userId") == J.l(me, "id")) {
                all.put(J.s(b, "badgeId"), b);
            }
        }
        List<JsonObject> mine = new ArrayList<>(all.values());
        int got = 0;
        for (JsonObject b : mine) {
            got += J.i(b, "judgeGet") > 0 ? 1 : 0;
        }
        int size = r.q("size") == null ? mine.size() : (int) Math.max(1, r.ql("size"));
        int from = (int) Math.max(0, r.ql("page") - 1) * size; // the app counts pages from 1
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            JsonObject b = mine.get(i).deepCopy();
            b.remove("userId");
            page.add(b);
        }
        return J.o("code", 0, "process", mine.isEmpty() ? 0 : got * 100 / mine.size(), "data", page);
    }

    // ---- teams ----

    private static JsonObject byDescription(Store st, long tripId, String description, long type) {
        for (JsonObject t : st.teamsOf(tripId)) {
            if (description != null && description.equalsIgnoreCase(J.s(t, "description")) && J.l(t, "type") == type) {
                return t;
            }
        }
        return null;
    }

    private static int maxPeople(JsonObject trip) {
        int max = J.i(trip, "teamMaxpeople");
        return max > 0 ? max : Integer.MAX_VALUE;
    }

    private static JsonObject newTeam(Store st, JsonObject trip, JsonObject me, String name, String desc, long type, String logo) {
        JsonArray members = new JsonArray();
        members.add(J.l(me, "id"));
        JsonObject team = J.o("id", st.nextId(), "tripId", J.l(trip, "id"), "name", name, "description", desc,
                "leaderId", J.l(me, "id"), "type", type, "test", type == 1, "logoUrl", logo, "memberIds", members);
        synchronized (st.teams) {
            st.teams.add(team);
        }
        return team;
    }

    private static JsonObject create(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        JsonObject trip = st.trip(r.ql("tripId"));
        String name = r.q("teamName");
        if (trip == null) {
            return J.o("errorCode", -1, "message", "Trip not found");
        }
        if (name == null || name.trim().isEmpty()) {
            return J.o("errorCode", -1, "message", "Team name required");
        }
        if (st.teamOf(J.l(trip, "id"), J.l(me, "id")) != null) {
            return J.o("errorCode", -2, "message", "You are already in a team of this trip");
        }
        for (JsonObject t : st.teamsOf(J.l(trip, "id"))) {
            if (name.trim().equals(J.s(t, "name"))) {
                return J.o("errorCode", -1, "message", "Team name already taken");
            }
        }
        JsonObject team = newTeam(st, trip, me, name.trim(), r.q("desc"), r.ql("type"), r.q("teamUrl"));
        JsonObject v = st.teamView(team);
        v.addProperty("errorCode", 0);
        v.addProperty("message", "ok");
        return v;
    }

    private static JsonObject byDescriptionJoin(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        JsonObject trip = st.trip(r.ql("tripId"));
        String desc = r.q("desc");
        if (trip == null || desc == null || desc.trim().isEmpty()) {
            return J.o("errorCode", 0, "message", trip == null ? "Trip not found" : "Team code required");
        }
        JsonObject team = byDescription(st, J.l(trip, "id"), desc.trim(), r.ql("type"));
        if (team == null) {
            if (st.teamOf(J.l(trip, "id"), J.l(me, "id")) != null) {
                return J.o("errorCode", 0, "message", "You are already in a team of this trip");
            }
            team = newTeam(st, trip, me, desc.trim(), desc.trim(), r.ql("type"), "");
        } else {
            JsonObject joined = join(st, team, me);
            if (J.i(joined, "errorCode") != 0) {
                joined.addProperty("errorCode", 0);
                return joined;
            }
        }
        JsonObject v = st.teamView(team);
        v.addProperty("errorCode", 1);
        v.addProperty("message", "ok");
        return v;
    }

    static JsonObject join(Store st, JsonObject team, JsonObject me) {
        long uid = J.l(me, "id");
        JsonArray members = J.a(team, "memberIds");
        if (J.hasLong(members, uid)) {
            return J.o("errorCode", 0, "message", "Already in this team");
        }
        JsonObject trip = st.trip(J.l(team, "tripId"));
        if (st.teamOf(J.l(team, "tripId"), uid) != null) {
            return J.o("errorCode", -2, "message", "You are already in another team of this trip");
        }
        if (trip != null && members.size() >= maxPeople(trip)) {
            return J.o("errorCode", -1, "message", "Team is full");
        }
        members.add(uid);
        teamMessage(st, team, "join", me);
        return J.o("errorCode", 0, "message", "ok");
    }

    /** MessageTeamBean pushed to the team's members on /user/queue/TEAM. */
    static void teamMessage(Store st, JsonObject team, String action, JsonObject user) {
        JsonObject leader = st.account(J.l(team, "leaderId"));
        String name = user == null ? null : J.s(user, "firstName");
        st.stomp.pushTeam(team, "/user/queue/TEAM", J.o("id", st.nextId(), "tripid", J.l(team, "tripId"), "teamid", J.l(team, "id"),
                "teamname", J.s(team, "name"), "leaderId", J.l(team, "leaderId"), "leadername", leader == null ? null : J.s(leader, "firstName"),
                "action", action, "actiondata", J.o("action", action, "userid", user == null ? 0 : J.l(user, "id"), "username", name),
                "title", J.s(team, "name"), "message", name == null ? action : name + " " + action, "createtime", J.date(System.currentTimeMillis())));
    }

    static void leave(Store st, JsonObject team, long uid) {
        teamMessage(st, team, "leave", st.account(uid));
        JsonArray members = J.a(team, "memberIds");
        J.removeLong(members, uid);
        if (members.size() == 0) {
            synchronized (st.teams) {
                st.teams.remove(team);
            }
        } else if (J.l(team, "leaderId") == uid) {
            team.addProperty("leaderId", members.get(0).getAsLong());
        }
    }

    private static JsonObject update(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        JsonObject team = st.team(r.vl(0));
        if (team == null) {
            return J.o("errorCode", -1, "message", "Team not found");
        }
        if (J.l(team, "leaderId") != J.l(me, "id")) {
            return J.o("errorCode", -2, "message", "Only the leader can change the team");
        }
        for (String k : new String[]{"name", "description", "logoUrl"}) {
            if (r.q(k) != null) {
                team.addProperty(k, r.q(k));
            }
        }
        return st.teamView(team);
    }

    /** LEAVE (me), DISMISS (leader), REMOVE userId=a,b (leader). */
    private static JsonObject action(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        JsonObject team = st.team(r.ql("id"));
        if (team == null || J.l(team, "tripId") != r.ql("tripId")) {
            return J.o("errorCode", -1, "message", "Team not found");
        }
        long uid = J.l(me, "id");
        boolean leader = J.l(team, "leaderId") == uid;
        String type = String.valueOf(r.q("type")).toUpperCase();
        if (type.equals("LEAVE")) {
            if (!J.hasLong(J.a(team, "memberIds"), uid)) {
                return J.o("errorCode", -2, "message", "You are not in this team");
            }
            leave(st, team, uid);
        } else if (type.equals("DISMISS")) {
            if (!leader) {
                return J.o("errorCode", -1, "message", "Only the leader can dismiss the team");
            }
            synchronized (st.teams) {
                st.teams.remove(team);
            }
        } else if (type.equals("REMOVE")) {
            if (!leader) {
                return J.o("errorCode", -1, "message", "Only the leader can remove members");
            }
            for (String id : String.valueOf(r.q("userId")).split(",")) {
                if (J.toLong(id) != uid) {
                    J.removeLong(J.a(team, "memberIds"), J.toLong(id));
                }
            }
        } else {
            return J.o("errorCode", -1, "message", "Unknown team action " + type);
        }
        return J.o("errorCode", 0, "message", "ok");
    }

    private static JsonObject turnLeader(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        JsonObject team = st.team(r.vl(0));
        if (team == null || J.l(team, "leaderId") != J.l(me, "id")) {
            return J.o("errorCode", -1, "message", team == null ? "Team not found" : "Only the leader can hand over");
        }
        if (!J.hasLong(J.a(team, "memberIds"), r.vl(1))) {
            return J.o("errorCode", -2, "message", "User is not in this team");
        }
        team.addProperty("leaderId", r.vl(1));
        return J.o("errorCode", 0, "message", "ok", "leaderId", r.vl(1));
    }

    // ---- finish pages ----

    static long spent(Store.Progress p) {
        if (p.startTime == 0) {
            return 0;
        }
        return ((p.finishTime > 0 ? p.finishTime : System.currentTimeMillis()) - p.startTime) / 1000;
    }

    private static JsonObject rank(Store st, long tripId, long teamId) {
        List<JsonObject> teams = new ArrayList<>(st.teamsOf(tripId));
        teams.sort((a, b) -> {
            Store.Progress pa = st.progress(J.l(a, "id"));
            Store.Progress pb = st.progress(J.l(b, "id"));
            if ((pa.finishTime > 0) != (pb.finishTime > 0)) {
                return pa.finishTime > 0 ? -1 : 1;
            }
            return pa.score != pb.score ? pb.score - pa.score : Long.compare(spent(pa), spent(pb));
        });
        JsonArray done = new JsonArray();
        JsonArray notDone = new JsonArray();
        int rank = 0;
        for (int i = 0; i < teams.size(); i++) {
            JsonObject t = teams.get(i);
            Store.Progress p = st.progress(J.l(t, "id"));
            JsonObject row = J.o("teamId", J.l(t, "id"), "teamName", J.s(t, "name"), "description", J.s(t, "description"),
                    "rankScore", p.score, "spendTime", spent(p));
            (p.finishTime > 0 ? done : notDone).add(row);
            if (J.l(t, "id") == teamId) {
                rank = i + 1;
            }
        }
        Store.Progress mine = st.progress(teamId);
        return J.o("rank", rank, "score", mine.score, "spendTime", spent(mine), "finishRank", done, "notFinishRank", notDone);
    }

    private static JsonObject review(Store st, long tripId, long teamId) {
        JsonObject trip = st.trip(tripId);
        if (trip == null) {
            return J.o("code", -1, "message", "Trip not found");
        }
        Store.Progress p = st.progress(teamId);
        JsonArray anchors = new JsonArray();
        for (JsonElement e : J.a(trip, "locationTasks")) {
            JsonObject lt = e.getAsJsonObject();
            JsonArray tasks = new JsonArray();
            for (JsonElement te : J.a(lt, "hasTasks")) {
                JsonObject a = p.answers.get(J.l(te.getAsJsonObject(), "id"));
                if (a != null) {
                    tasks.add(J.o("taskId", J.l(a, "taskId"), "taskType", J.s(a, "taskType"), "userId", J.l(a, "userId"),
                            "createDate", J.s(a, "createDate"), "url", J.s(a, "answer"), "arViewUrl", J.s(a, "arVideoUrl"),
                            "lat", J.s(lt, "laititude"), "lon", J.s(lt, "longtitude")));
                }
            }
            anchors.add(J.o("ltId", J.l(lt, "id"), "lat", J.s(lt, "laititude"), "lon", J.s(lt, "longtitude"),
                    "icon", J.s(lt, "icon"), "iconShow", J.i(lt, "iconShow"), "isGps", true, "tasks", tasks,
                    "size", lt.has("iconSize") ? J.i(lt, "iconSize") : 32));
        }
        JsonObject config = trip.has("tripConfigBean") ? trip.getAsJsonObject("tripConfigBean").deepCopy() : new JsonObject();
        config.addProperty("tripModelId", J.l(trip, "myTripModelId"));
        JsonArray lts = J.a(trip, "locationTasks");
        JsonObject start = lts.size() > 0 ? lts.get(0).getAsJsonObject() : new JsonObject();
        JsonObject end = lts.size() > 0 ? lts.get(lts.size() - 1).getAsJsonObject() : new JsonObject();
        return J.o("code", 0, "mapinfo", J.o("config", config, "mapImage", J.s(trip, "mapImage"), "mapStype", J.i(trip, "mapStyle")),
                "anchors", anchors, "image", J.s(trip, "coverImg"),
                "start", J.o("lat", J.s(start, "laititude"), "lng", J.s(start, "longtitude")),
                "end", J.o("lat", J.s(end, "laititude"), "lng", J.s(end, "longtitude")));
    }

    private static JsonObject teamData(Store st, long tripId, long teamId) {
        JsonObject team = st.team(teamId);
        Store.Progress p = st.progress(teamId);
        int finished = 0;
        for (JsonObject a : p.answers.values()) {
            finished += "FINISH".equalsIgnoreCase(J.s(a, "taskResult")) ? 1 : 0;
        }
        // The finish page's records: each place with its tasks as the team answered them (status 0: done, right).
        JsonArray records = new JsonArray();
        JsonObject trip = st.trip(tripId);
        for (JsonElement e : trip == null ? new JsonArray() : J.a(trip, "locationTasks")) {
            JsonObject lt = e.getAsJsonObject();
            JsonArray tasks = new JsonArray();
            JsonArray pictures = new JsonArray();
            int score = 0;
            int total = 0;
            for (JsonElement t : J.a(lt, "hasTasks")) {
                JsonObject task = t.getAsJsonObject();
                JsonObject a = p.answers.get(J.l(task, "id"));
                boolean right = a != null && "FINISH".equals(J.s(a, "taskResult"));
                String picture = a != null && "PICTURE".equals(J.s(task, "type")) ? J.s(a, "answer") : "";
                score += a == null ? 0 : J.i(a, "score");
                total += J.i(task, "topScore");
                pictures.add(picture);
                tasks.add(J.o("name", J.s(task, "description"), "status", right ? 0 : 1, "score", a == null ? 0 : J.i(a, "score"),
                        "totalScore", J.i(task, "topScore"), "picture", picture));
            }
            records.add(J.o("name", J.s(lt, "title"), "status", Tasks.ltDone(p, lt) ? 0 : 1, "score", score, "totalScore", total,
                    "baseTaskRecords", tasks, "pictures", pictures));
        }
        return J.o("code", 0, "data", J.o("tripId", tripId, "teamId", teamId, "teamName", team == null ? null : J.s(team, "name"),
                "score", p.score, "spendTime", spent(p), "steps", p.steps, "finishTasks", finished,
                "answers", J.arr(p.answers.values()), "teamDTO", team == null ? null : st.teamView(team), "records", records));
    }
}
