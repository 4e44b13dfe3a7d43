// Upload endpoints of the stand-in game server: OSS STS credentials, PutObject/GetObject (path style), postfile.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

final class Files {

    private Files() {
    }

    static void routes(GameServer s) {
        Store st = s.store;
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
}
