// Spot-detector endpoints of the stand-in game server: the user's own trip models and their points, spatial maps, feedback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Spots {

    private Spots() {
    }

    static void routes(GameServer s) {
        Store st = s.store;
        s.on("GET", "api/mobile/user-app/get/trip-model-num", r -> {
            JsonObject me = st.me(r);
            return me == null ? Store.notLoggedIn() : J.o("code", 200, "data", mine(st, "tripModels", me, null).size());
        });
        s.on("GET", "api/mobile/user-app/trip-models", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            JsonArray list = new JsonArray();
            List<JsonObject> all = mine(st, "tripModels", me, r.q("query"));
            all.sort((a, b) -> J.s(b, "updateDate").compareTo(J.s(a, "updateDate")));
            for (JsonObject m : page(all, r)) {
                JsonObject v = m.deepCopy();
                v.remove("ownerId");
                v.remove("points");
                v.addProperty("ossUrl", s.ossEndpoint() + "/" + J.s(st.seed.getAsJsonObject("oss"), "bucketName") + "/");
                list.add(v);
            }
            return list;
        });
        s.on("POST", "api/mobile/user-app/save/trip-models", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            String title = r.q("title");
            if (title == null || title.trim().isEmpty()) {
                return J.o("code", -1, "message", "Title required");
            }
            JsonObject model = r.q("id") == null ? null : owned(st, "tripModels", me, r.ql("id"));
            if (r.q("id") != null && model == null) {
                return J.o("code", -1, "message", "Trip model not found");
            }
            if (model == null) {
                model = J.o("id", st.nextId(), "ownerId", J.l(me, "id"), "platform", r.ql("platform"), "canIntoBase", true,
                        "mapStyle", 1, "config", J.o("showPoi", false, "textOverLayer", false), "points", new JsonArray());
                J.a(st.seed, "tripModels").add(model);
            } else if (r.ql("platform") >= 0) {
                model.addProperty("platform", r.ql("platform"));
            }
            model.addProperty("title", title.trim());
            model.addProperty("updateDate", J.date(System.currentTimeMillis()));
            return J.o("code", 0, "message", "ok", "id", J.l(model, "id"));
        });
        s.on("DELETE", "api/mobile/user-app/delete/trip-model/{}", r -> {
            JsonObject me = st.me(r);
            JsonObject model = me == null ? null : owned(st, "tripModels", me, r.vl(0));
            if (model == null) {
                return J.o("code", -1, "message", "Trip model not found");
            }
            J.a(st.seed, "tripModels").remove(model);
            return J.o("code", 0, "message", "Deleted");
        });
        s.on("GET", "api/mobile/user-app/location-tasks/{}", r -> {
            JsonObject me = st.me(r);
            JsonObject model = me == null ? null : owned(st, "tripModels", me, r.vl(0));
            return model == null ? new JsonArray() : J.a(model, "points");
        });
        s.on("POST", "api/mobile/user-app/save/location-tasks", r -> {
            JsonObject me = st.me(r);
            JsonObject model = me == null ? null : owned(st, "tripModels", me, r.ql("myTripModelId"));
            if (model == null) {
                return J.o("code", -1, "message", "Trip model not found");
            }
            JsonObject point = r.q("id") == null ? null : point(model, r.ql("id"));
            if (point == null) {
                point = J.o("id", st.nextId());
                J.a(model, "points").add(point);
            }
            for (String k : new String[]{"title", "locationDesc", "seq", "laititude", "longtitude", "vLatitude", "vLongitude", "gps", "unbind"}) {
                if (r.obj().has(k)) {
                    point.add(k, r.obj().get(k));
                }
            }
            model.addProperty("updateDate", J.date(System.currentTimeMillis()));
            return J.o("code", 0, "message", "ok", "data", point);
        });
        s.on("DELETE", "api/mobile/location-tasks/{}", r -> {
            JsonObject me = st.me(r);
            for (JsonObject model : me == null ? new ArrayList<JsonObject>() : mine(st, "tripModels", me, null)) {
                JsonObject point = point(model, r.vl(0));
                if (point != null) {
                    J.a(model, "points").remove(point);
                    return J.o("code", 0, "message", "Deleted");
                }
            }
            return J.o("code", -1, "message", "Point not found");
        });

        s.on("GET", "api/mobile/spatialmap/maps", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            List<JsonObject> all = mine(st, "spatialMaps", me, r.q("query"));
            JsonArray maps = new JsonArray();
            for (JsonObject m : page(all, r)) {
                JsonObject v = m.deepCopy();
                v.remove("ownerId");
                maps.add(v);
            }
            // what the scanner needs to start: the scan info it fills with the map's name and id
            String spatialJson = GameServer.GSON.toJson(J.o("scanInfo", J.o("userId", J.l(me, "id"))));
            return J.o("code", 200, "errorMsg", "", "result", J.o("spatialJson", spatialJson, "max", 20, "total", all.size(), "mapArray", maps));
        });
        s.on("POST", "api/mobile/spatialmap/updatename/{}", r -> {
            JsonObject me = st.me(r);
            JsonObject map = me == null ? null : owned(st, "spatialMaps", me, r.vl(0));
            if (map == null || r.q("name") == null || r.q("name").trim().isEmpty()) {
                return J.o("code", -1, "message", map == null ? "Map not found" : "Name required");
            }
            map.addProperty("name", r.q("name").trim());
            return J.o("code", 200, "message", "ok");
        });
        s.on("DELETE", "api/mobile/spatialmap/map/{}", r -> {
            JsonObject me = st.me(r);
            JsonObject map = me == null ? null : owned(st, "spatialMaps", me, r.vl(0));
            if (map == null) {
                return J.o("code", -1, "msg", "Map not found");
            }
            J.a(st.seed, "spatialMaps").remove(map);
            return J.o("code", 200, "msg", "Deleted");
        });
        s.on("POST", "api/mobile/spatialmap/map", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            if (r.q("name") == null || r.q("mapId") == null) {
                return J.o("code", -1, "msg", "Name and map id required");
            }
            J.a(st.seed, "spatialMaps").add(J.o("id", st.nextId(), "ownerId", J.l(me, "id"), "mapId", r.q("mapId"),
                    "name", r.q("name"), "preImage", r.q("preImage"), "updateDate", J.date(System.currentTimeMillis()), "spatialJson", "{}"));
            return J.o("code", 200, "msg", "Saved");
        });
        // the engine installers the client versions name (apk/<file>)
        s.on("GET", "apk/{}", r -> ("standin apk " + r.v(0)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        s.on("POST", "api/mobile/feedbacks/commit-new", r -> {
            String comments = r.q("comments");
            if (comments == null || comments.trim().isEmpty()) {
                return J.o("errorCode", -1, "message", "Please describe the problem");
            }
            J.a(st.seed, "feedbacks").add(r.obj());
            return J.o("errorCode", 0, "message", "Thank you for your feedback");
        });
    }

    private static List<JsonObject> mine(Store st, String list, JsonObject me, String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.a(st.seed, list)) {
            JsonObject o = e.getAsJsonObject();
            String title = J.s(o, o.has("title") ? "title" : "name");
            if (J.l(o, "ownerId") == J.l(me, "id")
                    && (query == null || query.isEmpty() || String.valueOf(title).toLowerCase().contains(query.toLowerCase()))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject owned(Store st, String list, JsonObject me, long id) {
        for (JsonObject o : mine(st, list, me, null)) {
            if (J.l(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject point(JsonObject model, long id) {
        for (JsonElement e : J.a(model, "points")) {
            if (J.l(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** page is zero-based. */
    private static List<JsonObject> page(List<JsonObject> all, GameServer.Req r) {
        int size = r.q("size") == null ? all.size() : (int) Math.max(1, r.ql("size"));
        int from = (int) Math.max(0, r.ql("page")) * size;
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size));
    }
}
