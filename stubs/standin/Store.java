// In-memory data of the stand-in game server, seeded from /standin/seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    /** Play state of one team in a trip. */
    static final class Progress {
        int score;
        final Map<Long, JsonObject> answers = new LinkedHashMap<>();
        final List<JsonObject> attempts = new ArrayList<>();
        final List<Long> tips = new ArrayList<>();
        final Map<String, Integer> equips = new LinkedHashMap<>();
        final Map<String, Integer> usedEquips = new LinkedHashMap<>();
        final List<Long> finishedLts = new ArrayList<>();
        long currentLt;
        JsonObject storyGo;
        long startTime;
        long finishTime;
        long steps;
        String finishVideo;
        final List<String> shares = new ArrayList<>();
        final List<String> storyChanges = new ArrayList<>();
    }

    final GameServer server;
    final JsonObject seed;
    final List<JsonObject> accounts = new ArrayList<>();
    final List<JsonObject> trips = new ArrayList<>();
    final List<JsonObject> teams = new ArrayList<>();
    final List<JsonObject> badges = new ArrayList<>();
    final List<JsonObject> skillBadges = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> logs = new ArrayList<>();
    final Map<String, String> slideCodes = new ConcurrentHashMap<>();
    /** Codes sent and not used yet; sentCodes keeps the last code sent to each address. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    final Map<String, JsonObject> imageCodes = new ConcurrentHashMap<>();
    volatile String lastImageCode;
    final Map<String, Long> smsSessionOwners = new ConcurrentHashMap<>();
    final Map<String, String> smsSessions = new ConcurrentHashMap<>();
    final Map<String, Long> loginTokens = new ConcurrentHashMap<>();
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    final Map<String, Long> stsTokens = new ConcurrentHashMap<>();
    final Map<Long, Progress> progress = new HashMap<>();
    /** Chase state by trip id: players (by user id), mines, begun. */
    final JsonObject chase = new JsonObject();
    /** Location-server points by "tripId/userId". */
    final JsonObject tracks = new JsonObject();
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    final Stomp stomp = new Stomp(this);
    private final AtomicLong ids = new AtomicLong(900000);

    Store(GameServer server) {
        this.server = server;
        try (InputStream in = GameServer.class.getResourceAsStream("/standin/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("standin: cannot read /standin/seed.json", e);
        }
        for (String k : new String[]{"accounts", "trips", "teams", "badges", "skillBadges", "messages"}) {
            List<JsonObject> list = k.equals("accounts") ? accounts : k.equals("trips") ? trips : k.equals("teams") ? teams
                    : k.equals("badges") ? badges : k.equals("skillBadges") ? skillBadges : messages;
            for (JsonElement e : J.a(seed, k)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
    }

    void sendCode(String login, String code) {
        smsCodes.put(login, code);
        sentCodes.put(login, code);
    }

    synchronized long nextId() {
        return ids.incrementAndGet();
    }

    // ---- accounts ----

    JsonObject account(long id) {
        for (JsonObject a : accounts) {
            if (J.l(a, "id") == id) {
                return a;
            }
        }
        return null;
    }

    JsonObject accountByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        for (JsonObject a : accounts) {
            if (login.trim().equals(J.s(a, "phone")) || login.trim().equalsIgnoreCase(J.s(a, "email"))) {
                return a;
            }
        }
        return null;
    }

    /** The logged-in account of the request (header Access-token), or null. */
    JsonObject me(GameServer.Req r) {
        String token = r.header("Access-token");
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : account(id);
    }

    static JsonObject notLoggedIn() {
        return J.o("errorCode", -1, "code", -1, "message", "User not logged in");
    }

    /** UserInfoBean JSON of an account (no password). */
    JsonObject user(JsonObject a) {
        JsonObject u = a.deepCopy();
        u.remove("password");
        u.remove("trips");
        u.remove("wechat");
        if (!u.has("recordInfo")) {
            u.addProperty("recordInfo", true);
        }
        return u;
    }

    // ---- trips and teams ----

    JsonObject trip(long id) {
        for (JsonObject t : trips) {
            if (J.l(t, "id") == id) {
                return t;
            }
        }
        return null;
    }

    JsonObject tripByKey(String key) {
        for (JsonObject t : trips) {
            if (key.equals(J.s(t, "id")) || key.equalsIgnoreCase(J.s(t, "startCode"))) {
                return t;
            }
        }
        return null;
    }

    JsonObject team(long id) {
        for (JsonObject t : teams) {
            if (J.l(t, "id") == id) {
                return t;
            }
        }
        return null;
    }

    List<JsonObject> teamsOf(long tripId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : teams) {
            if (J.l(t, "tripId") == tripId) {
                list.add(t);
            }
        }
        return list;
    }

    JsonObject teamOf(long tripId, long userId) {
        for (JsonObject t : teamsOf(tripId)) {
            if (J.hasLong(J.a(t, "memberIds"), userId)) {
                return t;
            }
        }
        return null;
    }

    /** TeamInfoBean JSON: the team with its members as UserInfoBeans. */
    JsonObject teamView(JsonObject team) {
        JsonObject v = team.deepCopy();
        v.remove("memberIds");
        JsonArray members = new JsonArray();
        for (JsonElement id : J.a(team, "memberIds")) {
            JsonObject a = account(id.getAsLong());
            if (a != null) {
                JsonObject u = user(a);
                u.addProperty("leader", id.getAsLong() == J.l(team, "leaderId") ? "1" : "0");
                members.add(u);
            }
        }
        v.add("hasMembers", members);
        return v;
    }

    /** TripBean JSON as seen by a user: own team, all teams, OSS settings pointing here. */
    JsonObject tripView(JsonObject trip, long userId) {
        JsonObject v = trip.deepCopy();
        v.remove("chase");
        v.remove("equips");
        long tripId = J.l(trip, "id");
        JsonObject mine = teamOf(tripId, userId);
        v.addProperty("myTeamId", mine == null ? 0 : J.l(mine, "id"));
        if (mine != null) {
            v.add("myTeam", teamView(mine));
            Progress p = progress(J.l(mine, "id"));
            v.addProperty("finish", p.finishTime > 0);
        }
        JsonArray all = new JsonArray();
        int joins = 0;
        for (JsonObject t : teamsOf(tripId)) {
            all.add(teamView(t));
            joins += J.a(t, "memberIds").size();
        }
        v.add("hasTeams", all);
        v.addProperty("countJoins", joins);
        v.addProperty("ossUrl", server.ossEndpoint() + "/" + J.s(seed.getAsJsonObject("oss"), "bucketName") + "/");
        v.addProperty("endPoint", server.ossEndpoint());
        v.addProperty("bucketName", J.s(seed.getAsJsonObject("oss"), "bucketName"));
        if (!v.has("skinId")) { // each trip model has its skin pack, served from object storage (Files)
            v.addProperty("skinId", J.l(trip, "myTripModelId"));
            v.addProperty("skinResourceUrl", "SKIN/" + J.l(trip, "myTripModelId") + ".zip");
            v.addProperty("skinUpdateTime", J.s(trip, "updateDate"));
        }
        for (JsonElement lt : J.a(v, "locationTasks")) {
            fillTasks(lt.getAsJsonObject());
        }
        return v;
    }

    /** Lists the client reads without a null check. */
    static void fillTasks(JsonObject lt) {
        for (JsonElement t : J.a(lt, "hasTasks")) {
            JsonObject task = t.getAsJsonObject();
            J.a(task, "asideInfos");
            J.a(task, "asideAfterInfos");
            task.addProperty("myLocationTaskId", J.l(lt, "id"));
        }
    }

    // ---- tasks ----

    static JsonObject locationTask(JsonObject trip, long ltId) {
        for (JsonElement e : J.a(trip, "locationTasks")) {
            if (J.l(e.getAsJsonObject(), "id") == ltId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The task and its location task: {trip, lt, task} or null. */
    JsonObject[] task(long taskId) {
        for (JsonObject trip : trips) {
            for (JsonElement lt : J.a(trip, "locationTasks")) {
                for (JsonElement t : J.a(lt.getAsJsonObject(), "hasTasks")) {
                    if (J.l(t.getAsJsonObject(), "id") == taskId) {
                        return new JsonObject[]{trip, lt.getAsJsonObject(), t.getAsJsonObject()};
                    }
                }
                JsonObject clue = lt.getAsJsonObject().getAsJsonObject("preconditionTask");
                if (clue != null && J.l(clue, "id") == taskId) {
                    return new JsonObject[]{trip, lt.getAsJsonObject(), clue};
                }
            }
        }
        return null;
    }

    synchronized Progress progress(long teamId) {
        return progress.computeIfAbsent(teamId, k -> {
            Progress p = new Progress();
            JsonObject results = team(k) == null ? null : team(k).getAsJsonObject("results"); // a seeded team's play so far
            if (results != null) {
                p.score = J.i(results, "score");
                p.startTime = J.parseDate(J.s(results, "startTime"));
                p.finishTime = results.has("finishTime") ? J.parseDate(J.s(results, "finishTime")) : 0;
                for (Map.Entry<String, JsonElement> e : (results.has("equips") ? results.getAsJsonObject("equips") : new JsonObject()).entrySet()) {
                    p.equips.put(e.getKey(), e.getValue().getAsInt());
                }
                for (JsonElement a : results.has("answers") ? results.getAsJsonArray("answers") : new JsonArray()) {
                    p.answers.put(J.l(a.getAsJsonObject(), "taskId"), a.getAsJsonObject());
                    p.attempts.add(a.getAsJsonObject());
                }
            }
            return p;
        });
    }

    JsonObject equip(JsonObject trip, String equipId) {
        for (JsonElement e : J.a(trip, "equips")) {
            if (String.valueOf(equipId).equals(J.s(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
