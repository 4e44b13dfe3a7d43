// Account endpoints of the stand-in game server: captcha, SMS code, login chain, profile, app checks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Accounts {

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void routes(GameServer s) {
        Store st = s.store;
        s.on("POST", "api/mobile/getSlideCodeStr", r -> slideCode(st, r));
        s.on("POST", "api/mobile/sendSmsCode", r -> sendSms(st, r));
        s.on("POST", "api/mobile/getImageCode", r -> imageCode(s, st));
        s.on("POST", "api/mobile/getCode", r -> imageCodeCheck(st, r));
        s.on("POST", "api/mobile/easyLogin", r -> easyLogin(st, r));
        s.on("POST", "api/mobile/testLogin", r -> testLogin(s, st, r));
        s.on("GET", "api/mobile/account", r -> {
            JsonObject me = st.me(r);
            return me == null ? Store.notLoggedIn() : st.user(me);
        });
        s.on("POST", "api/mobile/user-client-infos", r -> clientInfo(st, r));
        s.on("GET", "api/mobile/account/other/{}", r -> {
            JsonObject a = st.account(r.vl(0));
            return a == null ? J.o("errorCode", -1, "message", "User not found") : st.user(a);
        });
        s.on("POST", "api/mobile/logout", r -> {
            String token = r.header("Access-token");
            if (token == null || st.sessions.remove(token) == null) {
                return Store.notLoggedIn();
            }
            return J.o("errorCode", 0, "message", "ok");
        });
        s.on("POST", "api/mobile/writeOff", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            synchronized (st.accounts) {
                st.accounts.remove(me);
            }
            st.sessions.values().removeIf(id -> id == J.l(me, "id"));
            return J.o("errorCode", 0, "message", "ok");
        });
        s.on("POST", "api/mobile/reset_password", r -> resetPassword(st, r));
        s.on("GET", "sns/oauth2/access_token", r -> weChatToken(st, r));
        s.on("POST", "api/mobile/userLogin/otherLogin", r -> otherLogin(s, st, r));
        s.on("POST", "api/mobile/registerApp", r -> register(st, r));
        s.on("PUT", "api/mobile/usersinfo/{}", r -> updateUser(st, r));
        s.on("POST", "api/mobile/otherAccount/boundPhone", r -> bindPhone(st, r));
        s.on("POST", "api/mobile/bound/otherAccount", r -> bindWeChat(st, r));
        s.on("POST", "api/mobile/account/bound/new", r -> bindNewPhone(st, r));
        s.on("POST", "api/mobile/writeOff", r -> {
            JsonObject me = st.me(r);
            if (me == null) {
                return Store.notLoggedIn();
            }
            synchronized (st.accounts) {
                st.accounts.remove(me);
            }
            st.sessions.values().removeIf(id -> id == J.l(me, "id"));
            return J.o("errorCode", 0, "message", "Account cancelled");
        });
        s.on("GET", "api/mobile/client-versions/{}", r -> {
            JsonObject v = st.seed.getAsJsonObject("clientVersions").getAsJsonObject(r.v(0));
            String apk = v == null ? null : J.s(v, "apkUrl");
            if (apk != null && !apk.isEmpty() && !apk.startsWith("http")) {
                v = v.deepCopy();
                v.addProperty("apkUrl", s.url() + apk);
            }
            return v == null ? J.o("code", 404, "message", "No version for " + r.v(0)) : v;
        });
        s.on("GET", "api/mobile/inBlacklist", r -> {
            JsonObject list = st.seed.getAsJsonObject("blacklist");
            String engines = list.has(r.q("version")) ? list.get(r.q("version")).getAsString() : "";
            return J.o("code", 200, "data", engines);
        });
        s.on("POST", "api/mobile/blacklist", r -> log(st, r));
        s.on("POST", "api/mobile/ar-detect", r -> log(st, r));
        s.on("GET", "api/mobile/saveMobileErrorLog/{}", r -> log(st, r));
        s.on("POST", "api/mobile/gather/ardata", r -> log(st, r));
    }

    private static JsonObject log(Store st, GameServer.Req r) {
        synchronized (st.logs) {
            st.logs.add(J.o("path", r.path, "query", r.query, "body", r.json != null ? r.json : r.body));
        }
        return J.o("errorCode", 0, "code", 0, "message", "ok");
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static JsonObject slideCode(Store st, GameServer.Req r) {
        String phone = r.q("phone");
        if (phone == null || phone.trim().isEmpty()) {
            return J.o("code", 400, "message", "Phone or e-mail required");
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        st.slideCodes.put(phone.trim(), code);
        return J.o("code", 200, "validCode", code);
    }

    private static JsonObject sendSms(Store st, GameServer.Req r) {
        String phone = String.valueOf(r.q("phone")).trim();
        String slide = st.slideCodes.get(phone);
        if (slide == null || !slide.equals(r.q("validationCode"))) {
            return J.o("code", 401, "message", "Slide check failed");
        }
        st.slideCodes.remove(phone);
        st.sendCode(phone, digits(6));
        return J.o("code", 200, "message", "sent");
    }

    /** The picture shows a four-letter code; the offsets are the encoder's alphabet shifts (none). */
    private static JsonObject imageCode(GameServer s, Store st) {
        String id = UUID.randomUUID().toString();
        String text = UUID.randomUUID().toString().replace("-", "").substring(0, 4).toUpperCase();
        st.imageCodes.put(id, J.o("text", text));
        st.lastImageCode = text;
        JsonArray offsets = new JsonArray();
        for (int i = 0; i < 5; i++) {
            offsets.add(0);
        }
        return J.o("code", 200, "verifyId", id, "offsets", offsets, "url", s.url() + "captcha/" + id + ".png");
    }

    /** The code typed from the picture must match; then an SMS code goes to the mobile. */
    private static JsonObject imageCodeCheck(Store st, GameServer.Req r) {
        JsonObject code = st.imageCodes.remove(String.valueOf(r.q("verifyId")));
        if (code == null || !J.s(code, "text").equalsIgnoreCase(String.valueOf(r.q("verifyCode")).trim())) {
            return J.o("code", 401, "message", "Captcha check failed");
        }
        String mobile = decoded(String.valueOf(r.q("mobile")).trim(), J.a(r.obj(), "offsets"));
        String session = UUID.randomUUID().toString();
        st.sendCode(mobile, digits(6));
        st.smsSessions.put(session, mobile);
        JsonObject me = st.me(r);
        if (me != null) {
            st.smsSessionOwners.put(session, J.l(me, "id"));
        }
        return J.o("code", 200, "sessionId", session);
    }

    /**
     * A value the app sent through its Base64Encoder, read with the offsets sent along: Base64 over four
     * 16-character groups, each turned left by its offset (entries 1-4), the group that entry 0 names swapped
     * with the first; as the encoder does, the groups stay as they are when the offsets are not of that form.
     */
    static String decoded(String text, JsonArray offsets) {
        String[] groups = {"ABCDEFGHIJKLMNOP", "QRSTUVWXYZ+abcde", "fghijk0123456789", "/lmnopqrstuvwxyz"};
        if (offsets.size() == 5 && offsets.get(0).getAsInt() < 4) {
            for (int i = 0; i < 4; i++) {
                int shift = offsets.get(i + 1).getAsInt();
                groups[i] = groups[i].substring(shift) + groups[i].substring(0, shift);
            }
            int first = offsets.get(0).getAsInt();
            String zero = groups[0];
            groups[0] = groups[first];
            groups[first] = zero;
        }
        String alphabet = String.join("", groups);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i + 3 < text.length(); i += 4) {
            int value = 0;
            int chars = 0;
            for (int j = 0; j < 4; j++) {
                char c = text.charAt(i + j);
                value = value << 6 | (c == '=' ? 0 : alphabet.indexOf(c));
                chars += c == '=' ? 0 : 1;
            }
            for (int j = 0; j < chars - 1; j++) { // four characters carry three bytes, "=" pads a shorter end
                out.write(value >> (16 - 8 * j) & 0xFF);
            }
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static boolean codeOk(Store st, String login, String code) {
        String sent = login == null ? null : st.smsCodes.get(login.trim());
        if (sent != null && sent.equals(code == null ? null : code.trim())) {
            st.smsCodes.remove(login.trim());
            return true;
        }
        return false;
    }

    /** validType 1: pwd is the SMS/e-mail code; 2: the password. Either way the answer is validType 1 with a login token. */
    private static JsonObject easyLogin(Store st, GameServer.Req r) {
        String login = r.q("phone");
        JsonObject a = st.accountByLogin(login);
        if (a == null) {
            return J.o("error_code", -1, "message", "Account does not exist");
        }
        if ("2".equals(r.q("validType"))) {
            if (!String.valueOf(J.s(a, "password")).equals(r.q("pwd"))) {
                return J.o("error_code", -2, "message", "Password error");
            }
        } else if (!codeOk(st, login, r.q("pwd"))) {
            return J.o("error_code", -100, "message", "SMS code error");
        }
        String token = UUID.randomUUID().toString();
        st.loginTokens.put(token, J.l(a, "id"));
        r.reply("Set-Cookie", "SESSION=" + token.substring(0, 8) + "; Path=/");
        return J.o("error_code", 0, "validType", 1, "access_token", token, "message", "ok");
    }

    private static JsonObject testLogin(GameServer s, Store st, GameServer.Req r) {
        Long id = st.loginTokens.remove(String.valueOf(r.q("access_token")));
        JsonObject a = id == null ? null : st.account(id);
        if (a == null || a != st.accountByLogin(r.q("login"))) {
            return J.o("errorCode", -1, "message", "Login failed");
        }
        String session = UUID.randomUUID().toString();
        st.sessions.put(session, id);
        return J.o("errorCode", 0, "access_token", session, "msg_url",
                s.url().replace("http://", "ws://") + "websocket", "message", "ok");
    }

    private static JsonObject clientInfo(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        if (r.q("deviceId") != null) {
            me.addProperty("deviceId", r.q("deviceId"));
        }
        me.addProperty("clientVersion", r.q("clientVersion"));
        return st.user(me);
    }

    private static JsonObject resetPassword(Store st, GameServer.Req r) {
        JsonObject a = st.accountByLogin(r.q("phone"));
        if (a == null) {
            return J.o("errorCode", -1, "message", "Account does not exist");
        }
        if (!codeOk(st, r.q("phone"), r.q("smsPwd"))) {
            return J.o("errorCode", -100, "message", "SMS code error");
        }
        String pwd = r.q("newPwd");
        if (pwd == null || pwd.length() < 6) {
            return J.o("errorCode", -2, "message", "Password too short");
        }
        a.addProperty("password", pwd);
        return J.o("errorCode", 0, "message", "ok");
    }

    /** The WeChat OAuth exchange: an auth code the WeChat app handed out for an account's WeChat user. */
    private static JsonObject weChatToken(Store st, GameServer.Req r) {
        for (JsonObject a : st.accounts) {
            JsonObject wx = a.has("wechat") ? a.getAsJsonObject("wechat") : null;
            // WeChat's own endpoint also requires appid and secret and returns a refresh_token;
            // this stub reads neither parameter, returns no refresh_token, and accepts only a code
            // stored in an account's wechat entry.
            if (wx != null && J.s(wx, "code").equals(r.q("code")) && "authorization_code".equals(r.q("grant_type"))) {
                String token = UUID.randomUUID().toString();
                st.loginTokens.put("wx:" + token, J.l(a, "id"));
                return J.o("access_token", token, "expires_in", 7200, "openid", J.s(wx, "openid"),
                        "unionid", J.s(wx, "unionid"), "scope", "snsapi_userinfo");
            }
        }
        return J.o("errcode", 40029, "errmsg", "invalid code");
    }

    /** Binds the WeChat user (openId) to the logged-in account; a WeChat user bound to another account is refused. */
    private static JsonObject bindWeChat(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        for (JsonObject a : st.accounts) {
            JsonObject wx = a.has("wechat") ? a.getAsJsonObject("wechat") : null;
            if (wx != null && "wechat".equals(r.q("type")) && J.s(wx, "openid").equals(r.q("openId"))) {
                if (a != me) {
                    return J.o("errorCode", -2, "message", "This WeChat is bound to another account");
                }
                wx.addProperty("bound", true);
                return J.o("errorCode", 0, "message", "ok");
            }
        }
        return J.o("errorCode", -1, "message", "Bind failed");
    }

    private static JsonObject otherLogin(GameServer s, Store st, GameServer.Req r) {
        Long id = st.loginTokens.remove("wx:" + r.q("accessToken"));
        JsonObject a = id == null ? null : st.account(id);
        if (a == null || !"wechat".equals(r.q("type"))
                || !J.s(a.getAsJsonObject("wechat"), "openid").equals(r.q("openId"))
                || a.getAsJsonObject("wechat").has("bound") && !a.getAsJsonObject("wechat").get("bound").getAsBoolean()) {
            return J.o("errorCode", -1, "message", "Login failed");
        }
        String session = UUID.randomUUID().toString();
        st.sessions.put(session, id);
        return J.o("errorCode", 0, "access_token", session, "msg_url",
                s.url().replace("http://", "ws://") + "websocket", "message", "ok");
    }

    private static JsonObject register(Store st, GameServer.Req r) {
        String login = r.q("login");
        if (login == null || login.trim().isEmpty()) {
            return J.o("errorCode", -1, "message", "Phone or e-mail required");
        }
        if (st.accountByLogin(login) != null) {
            return J.o("errorCode", 8, "message", "Account already registered");
        }
        if (!codeOk(st, login, r.q("validationCode"))) {
            return J.o("errorCode", -1, "message", "Verification code error");
        }
        JsonObject a = J.o("id", st.nextId(), login.contains("@") ? "email" : "phone", login.trim(),
                "password", r.q("password"), "firstName", r.q("firstName"), "avatar", "",
                "authorities", J.tree(new String[]{"ROLE_USER"}));
        synchronized (st.accounts) {
            st.accounts.add(a);
        }
        return J.o("errorCode", 0, "message", "ok", "id", J.l(a, "id"));
    }

    private static JsonObject updateUser(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        if (J.l(me, "id") != r.vl(0)) {
            return J.o("errorCode", -2, "message", "Not your account");
        }
        for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
            String k = e.getKey();
            if (k.equals("city")) {
                JsonObject detail = me.has("userDetail") && me.get("userDetail").isJsonObject() ? me.getAsJsonObject("userDetail") : new JsonObject();
                detail.add("city", e.getValue());
                me.add("userDetail", detail);
            } else if (!k.equals("id") && !k.equals("password") && !k.equals("phone") && !k.equals("authorities")) {
                me.add(k, e.getValue());
            }
        }
        if (r.obj().has("birth")) {
            me.addProperty("recordInfo", true);
        }
        return J.o("errorCode", 0, "message", "ok");
    }

    private static JsonObject bindPhone(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        String phone = decoded(String.valueOf(r.q("phone")), J.a(r.obj(), "offsets"));
        if (!phone.equals(st.smsSessions.get(String.valueOf(r.q("sessionId")))) || !codeOk(st, phone, r.q("vcode"))) {
            return J.o("errorCode", -1, "message", "Verification code error");
        }
        JsonObject other = st.accountByLogin(phone);
        if (other != null && other != me) {
            return J.o("errorCode", -2, "message", "Phone already bound to another account");
        }
        me.addProperty("phone", phone);
        if (r.q("pwd") != null && !r.q("pwd").isEmpty()) {
            me.addProperty("password", decoded(r.q("pwd"), J.a(r.obj(), "offsets")));
        }
        return J.o("errorCode", 0, "message", "ok", "access_token", r.header("Access-token"));
    }

    private static JsonObject bindNewPhone(Store st, GameServer.Req r) {
        JsonObject me = st.me(r);
        if (me == null) {
            return Store.notLoggedIn();
        }
        String phone = String.valueOf(r.q("phone"));
        if (!String.valueOf(J.s(me, "phone")).equals(r.q("old_phone"))) {
            return J.o("errorCode", -2, "message", "Old phone does not match");
        }
        // the code went to the old phone from this account's session
        String session = String.valueOf(r.q("sessionId"));
        if (!Long.valueOf(J.l(me, "id")).equals(st.smsSessionOwners.get(session))
                || !codeOk(st, st.smsSessions.get(session), r.q("vcode"))) {
            // not -1: on account paths the app reads -1 as a lost session
            return J.o("errorCode", -3, "message", "Verification code error");
        }
        if (st.accountByLogin(phone) != null) {
            return J.o("errorCode", -2, "message", "Phone already bound to another account");
        }
        me.addProperty("phone", phone);
        return J.o("errorCode", 0, "message", "ok");
    }
}
