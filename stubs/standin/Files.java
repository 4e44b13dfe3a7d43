// Upload endpoints of the stand-in game server: OSS STS credentials, PutObject/GetObject (path style), postfile.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Files {

    private Files() {
    }

    /** A plain grey picture (16 x 9 PNG): what the store holds under each name of the seed's oss.pictures. */
    static final byte[] PLACEHOLDER_PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAEUlEQVR4nGNoIBEwjGoYFBoAGJ/YAfh07lQAAAAASUVORK5CYII=");

    static void routes(GameServer s) {
        Store st = s.store;
        byte[] skin = skinPack();
        for (JsonObject trip : st.trips) {
            st.objects.put("SKIN/" + J.l(trip, "myTripModelId") + ".zip", skin);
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
        // A POST here stores the raw request body under the key, just as PUT does. OSS differs:
        // its PostObject takes a multipart form carrying the file and policy fields.
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            String auth = r.header("x-oss-security-token");
            // This method checks only that the security token is known. It does not check the
            // request's Authorization signature or the token's expiration. OSS, by contrast,
            // rejects a request whose signature does not match the access key secret, and it
            // rejects STS credentials once they have expired.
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
     * names no fonts, black text and sizes of one (numbers the schema leaves to the app stay unset), and for
     * each picture field a plain picture at UI_config/<section path>/<field>.png (skinPicture).
     */
    static byte[] skinPack() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                Map<String, byte[]> pictures = new TreeMap<>();
                JsonObject config = skinSection(Class.forName("cn.com.elnetor.app.mftg.funbase.SkinBean"), 0, "", pictures);
                zip.putNextEntry(new ZipEntry("skinConfig.json"));
                zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
                for (Map.Entry<String, byte[]> picture : pictures.entrySet()) {
                    zip.putNextEntry(new ZipEntry("UI_config" + picture.getKey()));
                    zip.write(picture.getValue());
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject skinSection(Class<?> type, int depth, String dir, Map<String, byte[]> pictures) throws IOException {
        JsonObject o = new JsonObject();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                String name = f.getName();
                if (Modifier.isStatic(f.getModifiers()) || t.isPrimitive()) {
                    continue;
                } else if (t == String.class) {
                    byte[] picture = skinPicture(name);
                    if (picture != null) {
                        pictures.put(dir + "/" + name + ".png", picture);
                    }
                    o.addProperty(name, name.toLowerCase().contains("color") ? "#FF000000" : picture != null ? dir + "/" + name + ".png" : "");
                } else if (Number.class.isAssignableFrom(t)) {
                    o.addProperty(name, 1);
                } else if (t == Boolean.class) {
                    o.addProperty(name, false);
                } else if (java.util.List.class.isAssignableFrom(t)) {
                    o.add(name, new JsonArray());
                } else if (depth < 8 && t.getName().startsWith(type.getName().split("\\$")[0])) {
                    o.add(name, skinSection(t, depth + 1, dir + "/" + name, pictures));
                }
            }
        }
        return o;
    }

    /** Words of the pictures whose field names say none a player reads; "-": the view shows its own text over it. */
    private static final Map<String, String> SKIN_WORDS = new HashMap<>();

    static {
        for (String pair : ("btnPath=Continue,badgeContinuePath=Continue,iconPath=Confirm,path=Exit,btn=OK,icon=Record,"
                + "btnIconPath=Open,openEquipImagePath=Open,sureBtn=OK,srbbBtnPath=Collect,srbbOneBthPath=Collect,picFdPath=Zoom,"
                + "buttonjkxsPath=Unlock,guiji=Track,guijiBtnIcon=Review,modifyXtgRecordImagePath=Edit,arIconPath=AR,qrIconPath=Scan,"
                + "scoreDetail=Detail,rankDetail=Detail,certificateDownLoadIcon=Download,confirmTipIconPath=Look detail,"
                + "cancelTipIconPath=Cancel,shareTipsCompletedVideo=Video ready,shareTipsUnCompletedVideo=No video yet,"
                + "uploadDismissIcon=Close,uploadRecordIcon=Upload,rightSlipIconPath=Slide,receiveBtnEnableImagePath=-,"
                + "receiveBtnDisabledImagePath=-,navigationIconPath=-,helpIconPath=-,uploadRetryIcon=-,videoBtnPath=-,"
                + "button_controllerPath=-,distanceImagePath=-,moreIconPath=-").split(",")) {
            SKIN_WORDS.put(pair.split("=")[0], pair.split("=")[1]);
        }
    }

    /**
     * The picture a skin editor's export names for a field of the schema, drawn here as a plain placeholder; null
     * where the field names no picture (colours, typefaces, Lottie animations, texts). Backgrounds are light with no
     * word; a button or icon is one colour with its word (from the field's name): at rest blue, selected, enabled or
     * done green, off, unselected or disabled grey, close, cancel, exit or delete red.
     */
    private static byte[] skinPicture(String name) throws IOException {
        String n = name.toLowerCase();
        if (n.matches(".*(color|lottie|words).*|texttype|desc")) {
            return null;
        }
        String word = SKIN_WORDS.getOrDefault(name, Arrays.stream(name.split("(?=[A-Z])|_")).map(String::toLowerCase)
                .filter(w -> !w.matches("path|image|imagepath|icon|btn|bth|button|resource|large|small|show|spare|bac|"
                        + "normal|select|selected|choose|enable|disabled|clicked|un|can|not")).collect(Collectors.joining(" ")));
        String key = (name + " " + word).toLowerCase();
        boolean background = n.matches(".*(bac(?!k)|cover).*|place.*|rotate.*|completeimagepath|overtimeimagepath|qaiconpath") && !n.contains("close");
        word = background || word.equals("-") ? "" : word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
        Color colour = background ? new Color(0xECEFF1) : key.matches(".*(close|cancel|exit|delete|dismiss).*") ? new Color(0xC62828)
                : key.matches(".*(normal|unselect|disabled|cannot|exchanged|skipped|uncompleted|default|fail).*|(picture|video)icon .*")
                ? new Color(0xBDBDBD) : key.matches(".*(select|enable|click|choose|complete|correct|recording|canexchange).*")
                ? new Color(0x2E7D32) : new Color(0x1E5AA8);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 36);
        Rectangle2D text = font.getStringBounds(word, new FontRenderContext(null, true, true));
        int w = background ? 480 : Math.max(96, (int) text.getWidth() + 48);
        int h = background ? 320 : 96;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(colour.getRed() == 0xBD ? Color.BLACK : Color.WHITE);
        g.setFont(font);
        g.drawString(word, (float) ((w - text.getWidth()) / 2 - text.getX()), (float) ((h - text.getHeight()) / 2 - text.getY()));
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
