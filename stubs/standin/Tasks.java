// Map-game endpoints of the stand-in game server: task lists and statuses, answers, tips, scores, team package, story steps.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Tasks {

    /** Task types whose answer the server checks itself; the others report their own result. */
    private static final List<String> CHECKED = Arrays.asList("QA", "NUMPWD", "SELECTION", "SELECTIONQA", "QR", "STAMP");

    private Tasks() {
    }

    static void routes(GameServer s) {
        Store st = s.store;
        for (JsonObject trip : st.trips) {
            for (JsonElement lt : J.a(trip, "locationTasks")) {
                for (JsonElement t : J.a(lt.getAsJsonObject(), "hasTasks")) {
                    if ("DIFF".equals(J.s(t.getAsJsonObject(), "type"))) {
                        st.objects.put(J.s(t.getAsJsonObject(), "img"), picture());
                    }
                }
            }
        }
        s.on("GET", "api/mobile/location-tasks/listAndStatus/{}/{}", r -> locationList(st, r.vl(0), r.vl(1)));
        s.on("GET", "api/mobile/base-tasks/listAndStatus/{}/{}/{}", r -> taskList(st, r.vl(0), r.vl(1), r.vl(2)));
        s.on("GET", "api/mobile/base-tasks/next/{}/{}/{}", r -> next(st, r.vl(0), r.vl(1), r.vl(2)));
        s.on("GET", "api/mobile/location-tasks/getLocationTaskScore/{}/{}/{}", r -> ltScore(st, r.vl(1), r.vl(0), r.vl(2)));
        s.on("GET", "api/mobile/base-task-finishstatus/{}/{}/{}", r -> finishStatus(st, r.vl(1), r.vl(2)));
        s.on("GET", "api/mobile/base-tasks/userAnswer/{}/{}/{}", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : st.progress(r.vl(1)).attempts) {
                if (J.l(a, "taskId") == r.vl(2)) {
                    list.add(a);
                }
            }
            return list;
        });
        s.on("POST", "api/mobile/base-tasks/clientCheckTask", r -> check(st, r));
        s.on("POST", "api/mobile/base-tasks/recordTips", r -> tips(st, r));
        s.on("POST", "api/mobile/team-task-progresses/create", r -> accept(st, r));
        s.on("POST", "api/mobile/team-task-progresses/sync", r -> {
            Store.Progress p = st.progress(r.ql("teamId"));
            if (p.currentLt != 0 && !p.finishedLts.contains(p.currentLt)) {
                return J.o("errorCode", 0, "data", J.o("locationTaskId", p.currentLt));
            }
            return J.o("errorCode", 1, "message", "No location in progress");
        });
        s.on("POST", "api/mobile/team-task-progresses/go-map/{}/{}", r -> {
            st.progress(r.vl(1)).currentLt = 0;
            return J.o("errorCode", 0, "message", "ok");
        });
        s.on("GET", "api/mobile/team-trip-summary/{}/{}", r -> summary(st, r.vl(1), r.vl(0)));
        s.on("GET", "api/mobile/base-tasks/querycompoundid/{}/{}", r -> {
            JsonObject trip = st.trip(r.vl(0));
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Integer> e : st.progress(r.vl(1)).equips.entrySet()) {
                JsonObject equip = trip == null ? null : st.equip(trip, e.getKey());
                if (equip != null && e.getValue() > 0) {
                    data.add(J.o("id", J.l(equip, "id"), "type", J.s(equip, "type"), "coverImg", J.s(equip, "coverImg")));
                }
            }
            return J.o("code", 0, "data", data);
        });
        s.on("GET", "api/mobile/team-equips/getTeamEquip/{}/{}/{}", r -> {
            JsonObject trip = st.trip(r.vl(0));
            JsonObject equip = trip == null ? null : st.equip(trip, r.v(2));
            if (equip == null) {
                return J.o("errorCode", -1, "message", "Equipment not found");
            }
            JsonObject v = equip.deepCopy();
            v.addProperty("count", st.progress(r.vl(1)).equips.getOrDefault(r.v(2), 0));
            return v;
        });
        s.on("GET", "api/mobile/teamEquips/new/{}/{}", r -> {
            JsonObject trip = st.trip(r.vl(1));
            Store.Progress p = st.progress(r.vl(0));
            return J.o("teamAvailableUseEquip", pack(st, trip, p.equips), "teamAlreadyUseEquip", pack(st, trip, p.usedEquips));
        });
        s.on("GET", "api/mobile/story/getTaskStoryGo", r -> {
            JsonObject go = st.progress(r.ql("teamId")).storyGo;
            return go != null && J.i(go, "status") == 0 ? go : J.o("status", 1);
        });
        s.on("POST", "api/mobile/story/recordTaskStoryGo", r -> {
            JsonObject go = J.o("status", r.ql("status"), "taskId", r.ql("taskId"), "storyId", r.q("storyId"),
                    "locationTaskId", r.ql("ltId"));
            st.progress(r.ql("teamId")).storyGo = go;
            return J.o("code", 0, "status", r.ql("status"));
        });
        s.on("POST", "api/mobile/story/changeEquip", r -> changeEquip(st, r));
        s.on("POST", "api/mobile/story/changeScore", r -> {
            Store.Progress p = st.progress(r.ql("teamId"));
            String key = "score:" + r.q("storyId") + ":" + r.q("sid");
            boolean had = p.storyChanges.contains(key);
            if (!had) {
                p.storyChanges.add(key);
                p.score += (int) r.ql("score");
            }
            return J.o("code", 0, "score", (int) r.ql("score"), "isHadChanged", had);
        });
        s.on("POST", "api/mobile/story/finishLocationTask", r -> {
            Store.Progress p = st.progress(r.ql("teamId"));
            long lt = r.ql("finishLtId");
            if (!p.finishedLts.contains(lt)) {
                p.finishedLts.add(lt);
            }
            finishIfDone(st, st.trip(r.ql("tripId")), r.ql("teamId"));
            return J.o("code", 0, "finishLtId", lt);
        });
        s.on("POST", "api/mobile/story/finishTrip", r -> {
            Trips.finish(st, r.ql("teamId"));
            return J.o("code", 0, "message", "ok");
        });
        s.on("POST", "api/mobile/story/getBadges", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            for (JsonObject b : st.badges) {
                if (J.l(b, "userId") == J.l(me, "id") && String.valueOf(r.q("badgeId")).equals(J.s(b, "badgeId"))) {
                    return J.o("code", 1, "message", "Badge already owned");
                }
            }
            synchronized (st.badges) {
                st.badges.add(J.o("userId", J.l(me, "id"), "badgeId", r.q("badgeId"), "img", r.q("img"), "nums", 1,
                        "judgeGet", 1, "createDate", J.date(System.currentTimeMillis()), "source", "trip " + r.q("tripId")));
            }
            return J.o("code", 0, "message", "ok");
        });
        s.on("GET", "api/mobile/user-push-messages/{}", r -> {
            JsonObject me = st.me(r);
            JsonArray list = new JsonArray();
            for (JsonObject m : st.messages) {
                if (J.l(m, "tripid") == r.vl(0) && (me == null || !m.has("userId") || J.l(m, "userId") == J.l(me, "id"))) {
                    String when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(J.parseDate(J.s(m, "createtime"))));
                    list.add(J.o("title", J.s(m, "title"), "message", J.s(m, "message"), "dateTime", when));
                }
            }
            return J.o("error_code", 0, "data", list);
        });
    }

    // ---- statuses ----

    static String taskStatus(Store.Progress p, long taskId) {
        JsonObject a = p.answers.get(taskId);
        return a == null ? null : J.s(a, "taskResult");
    }

    static boolean ltDone(Store.Progress p, JsonObject lt) {
        if (p.finishedLts.contains(J.l(lt, "id"))) {
            return true;
        }
        JsonArray tasks = J.a(lt, "hasTasks");
        for (JsonElement t : tasks) {
            String status = taskStatus(p, J.l(t.getAsJsonObject(), "id"));
            if (!"FINISH".equals(status) && !"INGORE".equals(status)) {
                return false;
            }
        }
        return tasks.size() > 0;
    }

    static String ltStatus(Store.Progress p, JsonObject trip, JsonObject lt) {
        if (ltDone(p, lt)) {
            return "finish";
        }
        String pre = J.s(lt, "preCondition");
        if (pre != null) {
            for (String part : pre.split("[^0-9]+")) {
                JsonObject other = part.isEmpty() ? null : Store.locationTask(trip, Long.parseLong(part));
                if (other != null && !ltDone(p, other)) {
                    return "locked";
                }
            }
        }
        return "unlock";
    }

    private static void finishIfDone(Store st, JsonObject trip, long teamId) {
        Store.Progress p = st.progress(teamId);
        if (trip == null) {
            return;
        }
        for (JsonElement lt : J.a(trip, "locationTasks")) {
            if (!ltDone(p, lt.getAsJsonObject())) {
                return;
            }
        }
        Trips.finish(st, teamId);
    }

    private static JsonObject gate(Store st, JsonObject trip, Store.Progress p) {
        if (trip == null) {
            return J.o("code", -1, "message", "Trip not found");
        }
        if (p.finishTime > 0) {
            return J.o("code", 10000, "message", "Trip already finished");
        }
        long end = J.parseDate(J.s(trip, "endTime"));
        if (end > 0 && end < System.currentTimeMillis()) {
            return J.o("code", 10003, "message", "Trip time is over");
        }
        if (p.startTime == 0) {
            p.startTime = System.currentTimeMillis();
        }
        return null;
    }

    private static JsonObject taskView(Store.Progress p, JsonObject lt, JsonObject task) {
        JsonObject v = task.deepCopy();
        v.remove("rewards");
        v.addProperty("myLocationTaskId", J.l(lt, "id"));
        J.a(v, "asideInfos");
        J.a(v, "asideAfterInfos");
        String status = taskStatus(p, J.l(task, "id"));
        if (status != null) {
            v.addProperty("status", status);
        }
        return v;
    }

    private static Object locationList(Store st, long tripId, long teamId) {
        JsonObject trip = st.trip(tripId);
        Store.Progress p = st.progress(teamId);
        JsonObject refused = gate(st, trip, p);
        if (refused != null) {
            return refused;
        }
        JsonArray list = new JsonArray();
        JsonArray statuses = new JsonArray();
        for (JsonElement e : J.a(trip, "locationTasks")) {
            JsonObject lt = e.getAsJsonObject();
            JsonObject v = lt.deepCopy();
            JsonArray tasks = new JsonArray();
            for (JsonElement t : J.a(lt, "hasTasks")) {
                tasks.add(taskView(p, lt, t.getAsJsonObject()));
            }
            v.add("hasTasks", tasks);
            if (lt.has("preconditionTask") && "FINISH".equals(taskStatus(p, J.l(lt.getAsJsonObject("preconditionTask"), "id")))) {
                v.remove("preconditionTask"); // the clue is answered: the location opens
            } else if (lt.has("preconditionTask")) {
                v.getAsJsonObject("preconditionTask").addProperty("myLocationTaskId", J.l(lt, "id"));
            }
            String status = ltStatus(p, trip, lt);
            v.addProperty("status", status);
            list.add(v);
            statuses.add(J.o("id", J.l(lt, "id"), "status", status));
        }
        long updated = J.parseDate(J.s(trip, "updateDate"));
        JsonObject data = J.o("list", list, "updateDate", updated, "serverTime", System.currentTimeMillis(),
                "idAndStatusData", statuses, "clueTaskSet", new JsonArray());
        JsonObject reply = J.o("code", 0, "data", data);
        if (p.storyGo != null) {
            reply.add("locationTaskId", p.storyGo.get("locationTaskId"));
            reply.add("taskId", p.storyGo.get("taskId"));
            reply.add("status", p.storyGo.get("status"));
        }
        return reply;
    }

    private static Object taskList(Store st, long tripId, long ltId, long teamId) {
        JsonObject trip = st.trip(tripId);
        Store.Progress p = st.progress(teamId);
        JsonObject refused = gate(st, trip, p);
        if (refused != null) {
            return refused;
        }
        JsonObject lt = Store.locationTask(trip, ltId);
        if (lt == null) {
            return J.o("code", -1, "message", "Location not found");
        }
        JsonArray list = new JsonArray();
        JsonArray statuses = new JsonArray();
        for (JsonElement t : J.a(lt, "hasTasks")) {
            JsonObject v = taskView(p, lt, t.getAsJsonObject());
            list.add(v);
            statuses.add(J.o("id", J.l(v, "id"), "status", J.s(v, "status"), "type", J.s(v, "type")));
        }
        return J.o("code", 0, "data", J.o("list", list, "updateDate", J.parseDate(J.s(trip, "updateDate")),
                "emptyTasks", list.size() == 0, "idAndStatusData", statuses));
    }

    private static Object next(Store st, long tripId, long ltId, long teamId) {
        JsonObject trip = st.trip(tripId);
        Store.Progress p = st.progress(teamId);
        JsonObject refused = gate(st, trip, p);
        if (refused != null) {
            return refused;
        }
        JsonObject lt = Store.locationTask(trip, ltId);
        if (lt == null) {
            return J.o("code", -1, "message", "Location not found");
        }
        if ("locked".equals(ltStatus(p, trip, lt))) {
            return J.o("code", 10005, "message", "This location is still locked");
        }
        for (JsonElement t : J.a(lt, "hasTasks")) {
            String status = taskStatus(p, J.l(t.getAsJsonObject(), "id"));
            if (!"FINISH".equals(status) && !"INGORE".equals(status)) {
                return J.o("code", 0, "data", taskView(p, lt, t.getAsJsonObject()));
            }
        }
        return J.o("code", 10005, "message", "All tasks of this location are done");
    }

    private static JsonObject ltScore(Store st, long tripId, long teamId, long ltId) {
        JsonObject trip = st.trip(tripId);
        JsonObject lt = trip == null ? null : Store.locationTask(trip, ltId);
        if (lt == null) {
            return J.o("errorCode", -1, "message", "Location not found");
        }
        Store.Progress p = st.progress(teamId);
        if (!ltDone(p, lt)) {
            return J.o("errorCode", -1, "message", "Location not finished");
        }
        if (!p.finishedLts.contains(ltId)) {
            p.finishedLts.add(ltId);
        }
        finishIfDone(st, trip, teamId);
        int score = 0;
        for (JsonElement t : J.a(lt, "hasTasks")) {
            JsonObject a = p.answers.get(J.l(t.getAsJsonObject(), "id"));
            score += a == null ? 0 : J.i(a, "score");
        }
        return J.o("errorCode", 0, "message", String.valueOf(score), "finishDesc", J.s(lt, "finishDesc"));
    }

    private static JsonObject finishStatus(Store st, long teamId, long taskId) {
        JsonObject a = st.progress(teamId).answers.get(taskId);
        if (a == null) {
            return J.o("status", -1);
        }
        String story = J.s(a, "storyId");
        return story != null && !story.isEmpty() && !"-1".equals(story) ? J.o("status", 0, "storyId", story) : J.o("status", 1);
    }

    private static JsonObject summary(Store st, long tripId, long teamId) {
        JsonObject trip = st.trip(tripId);
        Store.Progress p = st.progress(teamId);
        int finish = 0;
        int ignore = 0;
        int total = 0;
        if (trip != null) {
            for (JsonElement lt : J.a(trip, "locationTasks")) {
                for (JsonElement t : J.a(lt.getAsJsonObject(), "hasTasks")) {
                    total++;
                    String status = taskStatus(p, J.l(t.getAsJsonObject(), "id"));
                    finish += "FINISH".equals(status) ? 1 : 0;
                    ignore += "INGORE".equals(status) ? 1 : 0;
                }
            }
        }
        long end = trip == null ? 0 : J.parseDate(J.s(trip, "endTime"));
        double left = end == 0 ? 0 : Math.max(0, (end - System.currentTimeMillis()) / 1000.0);
        return J.o("lastTime", left, "finish", finish, "ingore", ignore, "total", total, "score", p.score);
    }

    // ---- answers ----

    static List<String> answers(Store st, long teamId, long taskId) {
        List<String> out = new java.util.ArrayList<>();
        for (JsonObject a : st.progress(teamId).attempts) {
            if (J.l(a, "taskId") == taskId) {
                out.add(J.s(a, "taskResult") + " " + J.i(a, "score") + " " + J.s(a, "answer"));
            }
        }
        return out;
    }

    /** Right or wrong by the task's own answer data (its exact text, as the app picks an answer's story): taskAnswers keys, or the "ra" items of answer.qaList. */
    static boolean right(JsonObject task, String answer, String clientStatus) {
        String type = String.valueOf(J.s(task, "type")).toUpperCase();
        if (!CHECKED.contains(type)) {
            return "FINISH".equalsIgnoreCase(clientStatus) || "CORRECT".equalsIgnoreCase(clientStatus);
        }
        String given = answer == null ? "" : answer.trim();
        if (task.has("taskAnswers") && task.get("taskAnswers").isJsonObject()) {
            for (String k : task.getAsJsonObject("taskAnswers").keySet()) {
                if (k.trim().equals(given)) {
                    return true;
                }
            }
        }
        String raw = J.s(task, "answer");
        if (raw != null && raw.trim().startsWith("{")) {
            JsonObject ans = JsonParser.parseString(raw).getAsJsonObject();
            for (JsonElement e : J.a(ans, "qaList")) {
                JsonObject item = e.getAsJsonObject();
                if (given.equals(String.valueOf(J.s(item, "answer")).trim())) {
                    String story = J.s(item, "storyId");
                    return story == null || story.isEmpty() || story.startsWith("ra");
                }
            }
        } else if (raw != null) {
            return raw.trim().equals(given);
        }
        return false;
    }

    static int score(JsonObject task, String answer) {
        if (task.has("taskAnswers") && task.get("taskAnswers").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : task.getAsJsonObject("taskAnswers").entrySet()) {
                if (answer != null && e.getKey().trim().equals(answer.trim()) && e.getValue().isJsonPrimitive()) {
                    return e.getValue().getAsInt();
                }
            }
        }
        String raw = J.s(task, "answer");
        if (raw != null && raw.trim().startsWith("{")) {
            for (JsonElement e : J.a(JsonParser.parseString(raw).getAsJsonObject(), "qaList")) {
                JsonObject item = e.getAsJsonObject();
                if (answer != null && answer.trim().equals(String.valueOf(J.s(item, "answer")).trim()) && J.s(item, "score") != null) {
                    return J.i(item, "score");
                }
            }
        }
        return J.i(task, "topScore");
    }

    private static JsonObject check(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        Store.Progress p = Trips.member(st, r, r.ql("tripId"), r.ql("teamId"));
        JsonObject[] found = st.task(r.ql("taskId"));
        if (p == null) {
            return J.o("errorCode", -1, "message", "Team not found or dismissed");
        }
        if (found == null || J.l(found[0], "id") != r.ql("tripId")) {
            return J.o("errorCode", -2, "message", "Task not found");
        }
        JsonObject task = found[2];
        String answer = r.q("answer");
        String clientStatus = r.q("taskStatus");
        String storyId = r.q("storyId");
        String previous = taskStatus(p, J.l(task, "id"));
        String result;
        int score = 0;
        JsonArray rewards = new JsonArray();
        if ("FINISH".equals(previous) || "INGORE".equals(previous)) {
            result = "OVERSWER";
        } else if ("INGORE".equalsIgnoreCase(clientStatus) || "IGNORE".equalsIgnoreCase(clientStatus)) {
            result = J.b(task, "canIgnore") ? "INGORE" : "ERROR";
        } else if (right(task, answer, clientStatus)) {
            result = "FINISH";
            score = score(task, answer);
            p.score += score;
            for (JsonElement e : J.a(task, "rewards")) {
                String equipId = J.s(e.getAsJsonObject(), "equipId");
                int count = Math.max(1, J.i(e.getAsJsonObject(), "count"));
                p.equips.merge(equipId, count, Integer::sum);
                JsonArray ids = new JsonArray();
                ids.add(J.toLong(equipId));
                rewards.add(J.o("action", "getequip", "userid", J.l(me, "id"), "username", J.s(me, "firstName"),
                        "score", 0, "compoundid", J.toLong(equipId), "getids", ids, "storyId", storyId));
            }
        } else {
            result = "ERROR";
        }
        JsonObject attempt = J.o("taskId", J.l(task, "id"), "taskType", J.s(task, "type"), "answer", answer,
                "taskResult", result, "score", score, "userId", J.l(me, "id"), "answerUserName", J.s(me, "firstName"), "answerAvater", J.s(me, "avatar"),
                "storyId", storyId, "createDate", J.date(System.currentTimeMillis()));
        synchronized (p) {
            p.attempts.add(attempt);
            if (!result.equals("ERROR") && !result.equals("OVERSWER")) {
                p.answers.put(J.l(task, "id"), attempt);
            }
        }
        if (!result.equals("OVERSWER")) {
            st.stomp.pushTeam(st.team(r.ql("teamId")), "/user/queue/TASK", J.o("tripid", J.l(found[0], "id"),
                    "locationtaskid", J.l(found[1], "id"), "basetaskid", J.l(task, "id"), "answeruser", J.s(me, "firstName"),
                    "avater", J.s(me, "avatar"), "score", score, "action", result.equals("ERROR") ? "error" : "finish",
                    "teamid", r.ql("teamId"), "storyId", storyId, "type", "TASK", "taskResult", result,
                    "hasStory", storyId != null && storyId.startsWith("ra"), "tasktitle", J.s(task, "description")));
        }
        finishIfDone(st, found[0], r.ql("teamId")); // the trip's last task done: the team's trip is finished
        JsonArray finishedCons = new JsonArray();
        if (ltDone(p, found[1])) {
            finishedCons.add(J.l(found[1], "id"));
        }
        return J.o("errorCode", 0, "score", score, "taskResult", result, "storyId", storyId,
                "equipFromTripTeamTask", rewards, "finishedCons", finishedCons);
    }

    /** answer "1" asks for the tip (code 0: confirm its cost; 200: already bought); "2" buys it (-1: not enough score). */
    private static JsonObject tips(Store st, GameServer.Req r) {
        Store.Progress p = Trips.member(st, r, r.ql("tripId"), r.ql("teamId"));
        JsonObject[] found = st.task(r.ql("taskId"));
        if (p == null || found == null) {
            return J.o("code", -1, "message", p == null ? "Not a member of this team" : "Task not found");
        }
        String tips = J.s(found[2], "tips");
        if (tips == null || tips.isEmpty()) {
            return J.o("code", -1, "message", "This task has no tip");
        }
        JsonObject tip = JsonParser.parseString(tips).getAsJsonObject();
        if (p.tips.contains(J.l(found[2], "id"))) {
            return J.o("code", 200, "message", "ok", "data", tip);
        }
        if (!"2".equals(r.q("answer"))) {
            return J.o("code", 0, "message", "ok", "data", J.o("score", J.i(tip, "score")));
        }
        if (p.score < J.i(tip, "score")) {
            return J.o("code", -1, "message", "Not enough score");
        }
        p.score -= J.i(tip, "score");
        p.tips.add(J.l(found[2], "id"));
        return J.o("code", 200, "message", "ok", "data", tip);
    }

    /** errorCode 1: location accepted (data.taskLocationId); 2: already the current one; -1: refused. */
    private static JsonObject accept(Store st, GameServer.Req r) {
        Store.Progress p = Trips.member(st, r, r.ql("tripId"), r.ql("teamId"));
        JsonObject trip = st.trip(r.ql("tripId"));
        JsonObject lt = trip == null ? null : Store.locationTask(trip, r.ql("locationTaskId"));
        if (p == null || lt == null) {
            return J.o("errorCode", -1, "message", p == null ? "Not a member of this team" : "Location not found");
        }
        if ("locked".equals(ltStatus(p, trip, lt))) {
            return J.o("errorCode", -1, "message", "This location is still locked");
        }
        if (p.currentLt == J.l(lt, "id")) {
            return J.o("errorCode", 2, "message", "Already in progress", "data", J.o("taskLocationId", p.currentLt));
        }
        p.currentLt = J.l(lt, "id");
        return J.o("errorCode", 1, "message", "ok", "data", J.o("taskLocationId", p.currentLt));
    }

    private static JsonArray pack(Store st, JsonObject trip, Map<String, Integer> counts) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject equip = trip == null ? null : st.equip(trip, e.getKey());
            if (equip != null && e.getValue() > 0) {
                JsonObject v = equip.deepCopy();
                v.addProperty("count", e.getValue());
                list.add(v);
            }
        }
        return list;
    }

    /** Gives (nums &gt; 0) or spends (nums &lt; 0) equipment once per story step. */
    private static JsonObject changeEquip(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        Store.Progress p = st.progress(r.ql("teamId"));
        String key = "equip:" + r.q("storyId") + ":" + r.q("sid") + ":" + r.q("equipId");
        JsonArray equips = new JsonArray();
        boolean had = p.storyChanges.contains(key);
        if (!had) {
            int n = (int) r.ql("nums");
            String id = r.q("equipId");
            int have = p.equips.getOrDefault(id, 0);
            if (n < 0 && have < -n) {
                return J.o("code", -1, "message", "Not enough equipment", "isHadChanged", false, "equips", equips);
            }
            p.storyChanges.add(key);
            p.equips.put(id, have + n);
            if (n < 0) {
                p.usedEquips.merge(id, -n, Integer::sum);
            }
            JsonArray ids = new JsonArray();
            ids.add(J.toLong(id));
            equips.add(J.o("action", n < 0 ? "useequip" : "getequip", "userid", me == null ? 0 : J.l(me, "id"),
                    "username", me == null ? null : J.s(me, "firstName"), "compoundid", 0, "getids", ids,
                    "storyId", r.q("storyId")));
        }
        return J.o("code", 0, "isHadChanged", had, "equips", equips);
    }


    /** The picture of a photo-difference task: a plain image the app cuts into its grid. */
    private static byte[] picture() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(90, 90, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
