// Upload endpoints of the stand-in game server: OSS STS credentials, PutObject/GetObject (path style), postfile.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Files {

    private Files() {
    }

    /** A plain grey picture (16 x 9 PNG): what the store holds under each name of the seed's oss.pictures. */
    static final byte[] PLACEHOLDER_PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAEUlEQVR4nGNoIBEwjGoYFBoAGJ/YAfh07lQAAAAASUVORK5CYII=");

    static void routes(GameServer s) {
        Store st = s.store;
        for (JsonObject trip : st.trips) {
            st.objects.put("SKIN/" + J.l(trip, "myTripModelId") + ".zip", skinPack());
        }
        for (JsonElement picture : J.a(st.seed.getAsJsonObject("oss"), "pictures")) {
            st.objects.put(picture.getAsString(), PLACEHOLDER_PICTURE);
        }
        s.on("GET", "api/mobile/getAliyunStsAuth", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return J.o("code", -1, "errorCode", -1, "message", "User not logged in");
            }
            String id = "STS." + J.l(me, "id");
            String token = UUID.randomUUID().toString();
            st.stsTokens.put(token, J.l(me, "id"));
            return J.o("code", 0, "data", J.o("AccessKeyID", id, "AccessKeySecret", token.substring(0, 8), "SecurityToken", token,
                    "Expiration", J.date(System.currentTimeMillis() + 3600000), "endPoint", s.ossEndpoint(),
                    "bucketName", J.s(st.seed.getAsJsonObject("oss"), "bucketName"), "ossUrl", r.q("ossUrl")));
        });
        s.on("POST", "api/mobile/postfile", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            byte[] data = multipartFile(r);
            if (data == null) {
                return J.o("errorCode", -1, "message", "No file part");
            }
            String name = String.valueOf(r.q("type")) + "/" + J.l(me, "id") + "_" + st.nextId();
            st.objects.put(name, data);
            return J.o("errorCode", 0, "file", name);
        });
    }

    /** Any path outside api/: PUT stores, GET/HEAD read back; a leading known bucket name (path style) is not part of the key. */
    static Object object(GameServer s, GameServer.Req r) throws Exception {
        Store st = s.store;
        int slash = r.path.indexOf('/');
        boolean bucket = slash > 0 && J.a(st.seed.getAsJsonObject("oss"), "buckets").contains(new com.google.gson.JsonPrimitive(r.path.substring(0, slash)));
        String key = bucket ? r.path.substring(slash + 1) : r.path;
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            String auth = r.header("x-oss-security-token");
            if (auth == null || !st.stsTokens.containsKey(auth)) {
                r.status = 403;
                r.reply("Content-Type", "application/xml");
                return "<Error><Code>AccessDenied</Code><Message>Missing or unknown security token</Message></Error>";
            }
            st.objects.put(key, r.raw);
            r.reply("ETag", "\"" + md5(r.raw) + "\"");
            r.reply("x-oss-request-id", UUID.randomUUID().toString());
            return new byte[0];
        }
        byte[] data = st.objects.get(key);
        r.reply("x-oss-request-id", UUID.randomUUID().toString());
        if (data == null) {
            r.status = 404;
            r.reply("Content-Type", "application/xml");
            return "<Error><Code>NoSuchKey</Code><Message>" + key + "</Message></Error>";
        }
        r.reply("ETag", "\"" + md5(data) + "\"");
        return data;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** The bytes of the first part with a filename (or named "file"). */
    private static byte[] multipartFile(GameServer.Req r) {
        String type = String.valueOf(r.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return r.raw.length > 0 ? r.raw : null;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.raw;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.ISO_8859_1);
            if (head.contains("filename=") || head.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headEnd + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A trip's skin pack as the skin editor exports it: skinConfig.json at the top, pictures under
     * UI_config/. The editor writes every section of the app's skin schema (SkinBean); this one
     * names no pictures or fonts, black text and sizes of one (numbers the schema leaves to the app stay unset), and carries one plain picture.
     */
    static byte[] skinPack() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("skinConfig.json"));
                zip.write(skinSection(Class.forName("cn.com.elnetor.app.mftg.funbase.SkinBean"), 0).toString().getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("UI_config/Global/placeholder.txt"));
                zip.write("skin".getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject skinSection(Class<?> type, int depth) {
        JsonObject o = new JsonObject();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                String name = f.getName();
                if (Modifier.isStatic(f.getModifiers()) || t.isPrimitive()) {
                    continue;
                } else if (t == String.class) {
                    o.addProperty(name, name.toLowerCase().contains("color") ? "#FF000000" : "");
                } else if (Number.class.isAssignableFrom(t)) {
                    o.addProperty(name, 1);
                } else if (t == Boolean.class) {
                    o.addProperty(name, false);
                } else if (java.util.List.class.isAssignableFrom(t)) {
                    o.add(name, new JsonArray());
                } else if (depth < 8 && t.getName().startsWith(type.getName().split("\\$")[0])) {
                    o.add(name, skinSection(t, depth + 1));
                }
            }
        }
        return o;
    }
}
