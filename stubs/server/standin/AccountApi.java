// Part of the stand-in for the app's backend: account area (authorize, login, SMS register/reset, WeChat login and bind,
// user info, log off, change password, my info, basic profile, agreement articles).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class AccountApi {
    public static final int AUTH_TTL_SECONDS = 600;
    public static final int CAPTCHA_TTL_SECONDS = 600;
    public static final int REGISTER = 1, RESET = 3; // send-sms-captcha modules
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final String[] MY_INFO = {"userId", "userName", "nickName", "realName", "phoneNumber", "roles",
            "placeId", "placeName", "govId", "govName"};

    private AccountApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();
        KeyPair rsa = Crypto.rsaKeyPair(); // one key pair per server run; the modulus goes out with each authorize
        String modulus = Crypto.modulusHex(rsa);

        // {gid, bundleName, deviceType, version} → a one-use auth_code and the secret the session will sign with.
        s.route("/api/account/authorize", req -> {
            String code = Crypto.randomHex(32), secret = Crypto.randomHex(32);
            db.obj("authorizations").add(code, Store.json("secret", secret, "gid", req.str("gid"),
                    "expires", System.currentTimeMillis() + AUTH_TTL_SECONDS * 1000L));
            return Store.json("auth_code", code, "expires_in", AUTH_TTL_SECONDS, "secret", secret, "modulus", modulus);
        });

        // {auth_code, account, password = Base64(RSA("password|secret"))} → {token}.
        s.route("/api/account/login", req -> {
            String code = req.str("auth_code");
            JsonObject auth = liveAuthorization(db, code);
            if (auth == null) throw ApiError.bad(7001, "授权已过期");
            String enc = req.str("password");
            if (enc == null) throw ApiError.bad(2001, "账号或密码错误");
            String plain = Crypto.rsaDecrypt(enc, rsa.getPrivate()); // null e.g. for an older run's modulus
            int bar = plain == null ? -1 : plain.lastIndexOf('|');
            if (bar < 0 || !plain.substring(bar + 1).equals(Store.str(auth, "secret"))) throw ApiError.bad(7001, "授权已过期");
            JsonObject user = findAccount(db, req.str("account"));
            if (user == null || !plain.substring(0, bar).equals(Store.str(user, "password")))
                throw ApiError.bad(2001, "账号或密码错误"); // the auth_code stays usable for another try
            db.obj("authorizations").remove(code);
            return Store.json("token", db.openSession(Store.str(user, "userId"), Store.str(auth, "secret")));
        });

        s.route("/api/user/user-info", req -> {
            JsonObject user = req.requireUser().deepCopy();
            user.remove("password");
            return user;
        });

        s.route("/api/account/logoff", req -> {
            if (req.token() != null) db.closeSession(req.token());
            return new JsonObject();
        });

        s.route("/api/my/my-info", req -> {
            JsonObject user = req.requireUser(), data = new JsonObject();
            for (String key : MY_INFO) {
                JsonElement v = user.get(key);
                if (v != null && !v.isJsonNull()) data.add(key, v.deepCopy());
            }
            return data;
        });

        s.route("/api/account/phone-register-check", req -> {
            checkNewPhone(db, req.str("phoneNumber"));
            return new JsonObject();
        });

        // No SMS gateway: the code is kept in "smsCaptchas" under "<phone>|<module>" and printed to the log.
        s.route("/api/account/send-sms-captcha", req -> {
            int module = req.intv("module", 0);
            String phone = req.str("loginId");
            if (module == REGISTER) {
                checkNewPhone(db, phone);
            } else {
                JsonObject user = findAccount(db, phone);
                if (user == null) throw ApiError.bad(2006, "账号不存在");
                phone = Store.str(user, "phoneNumber");
                if (phone == null || phone.isEmpty()) throw ApiError.bad(2007, "该账号未绑定手机号");
            }
            String captcha = String.format("%06d", new SecureRandom().nextInt(1000000));
            db.obj("smsCaptchas").add(phone + "|" + module, Store.json("captcha", captcha,
                    "expires", System.currentTimeMillis() + CAPTCHA_TTL_SECONDS * 1000L));
            System.out.println("[stand-in SMS] " + phone + " module " + module + ": " + captcha);
            return Store.json("phoneNumber", phone,
                    "message", "验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7));
        });

        s.route("/api/account/sms-captcha-check", req -> {
            checkCaptcha(db, req, RESET).addProperty("verified", true);
            return new JsonObject();
        });

        s.route("/api/account/phone-reset-password", req -> {
            String phone = req.str("phoneNumber");
            JsonObject sms = liveCaptcha(db, phone, RESET), user = db.find("users", "phoneNumber", phone);
            if (sms == null || !sms.has("verified") || user == null) throw ApiError.bad(2008, "请先验证手机号");
            String password = Crypto.aesDecrypt(req.str("enPassword"), Store.str(sms, "captcha") + req.str("iv"), req.str("iv"));
            if (password == null) throw ApiError.bad(2009, "参数错误");
            user.addProperty("password", password);
            db.obj("smsCaptchas").remove(phone + "|" + RESET);
            return new JsonObject();
        });

        // enPassword = AES("password|clientSecret"); the new session signs with that client-made secret.
        s.route("/api/account/create-mobile-account", req -> {
            String phone = req.str("phoneNumber"), openId = req.str("ex_open_id");
            JsonObject sms = checkCaptcha(db, req, REGISTER);
            checkNewPhone(db, phone);
            String plain = Crypto.aesDecrypt(req.str("enPassword"), Store.str(sms, "captcha") + req.str("iv"), req.str("iv"));
            int bar = plain == null ? -1 : plain.lastIndexOf('|');
            if (bar < 0) throw ApiError.bad(2009, "参数错误");
            if (openId != null) liveWxLogin(db, openId);
            String userId = db.newId("u");
            db.list("users").add(Store.json("userId", userId, "userName", phone, "phoneNumber", phone,
                    "password", plain.substring(0, bar), "nickName", "", "realName", "", "roles", "level_20"));
            if (openId != null) bindWx(db, openId, userId);
            db.obj("smsCaptchas").remove(phone + "|" + REGISTER);
            return Store.json("token", db.openSession(userId, plain.substring(bar + 1)));
        });

        // The WeChat side: a code is "code-<openid>". A bound openid logs in with a fresh secret; another one is
        // remembered for AUTH_TTL_SECONDS so bind-account or create-mobile-account can take it.
        s.route("/api/oauth2/wx-login", req -> {
            String code = req.str("code");
            if (code == null || !code.matches("code-.+")) throw ApiError.bad(40029, "微信授权码无效");
            String openId = code.substring(5);
            JsonObject wx = db.find("wxAccounts", "openid", openId);
            String userId = Store.str(wx, "userId");
            if (userId != null) {
                String secret = Crypto.randomHex(32);
                return Store.json("token", db.openSession(userId, secret), "secret", secret);
            }
            db.obj("wxLogins").addProperty(openId, System.currentTimeMillis() + AUTH_TTL_SECONDS * 1000L);
            return Store.json("openid", openId, "nickName", Store.str(wx, "nickName"), "faceUrl", Store.str(wx, "faceUrl"));
        });

        // No auth_code comes: the authorize secret is the live one under which enPassword decrypts to the password.
        s.route("/api/oauth2/bind-account", req -> {
            String openId = req.str("ex_open_id");
            liveWxLogin(db, openId);
            JsonObject user = findAccount(db, req.str("account"));
            boolean anyLive = false;
            for (String code : new ArrayList<>(db.obj("authorizations").keySet())) {
                JsonObject auth = liveAuthorization(db, code);
                if (auth == null) continue;
                anyLive = true;
                String secret = Store.str(auth, "secret");
                String password = Crypto.aesDecrypt(req.str("enPassword"), secret, req.str("iv"));
                if (user != null && password != null && password.equals(Store.str(user, "password"))) {
                    db.obj("authorizations").remove(code);
                    bindWx(db, openId, Store.str(user, "userId"));
                    return new StandInServer.Reply(1, "ok", db.openSession(Store.str(user, "userId"), secret));
                }
            }
            if (!anyLive) throw ApiError.bad(7002, "授权超时，请重新授权");
            throw ApiError.bad(2001, "账号或密码错误");
        });

        // old/newEncryptPassword = AES(password) with the session's secret as key.
        s.route("/api/user/change-password", req -> {
            JsonObject user = req.requireUser();
            String secret = Store.str(db.session(req.token()), "secret"), iv = req.str("iv");
            if (!Store.str(user, "password").equals(Crypto.aesDecrypt(req.str("oldEncryptPassword"), secret, iv)))
                throw ApiError.bad(2001, "原密码错误");
            String password = Crypto.aesDecrypt(req.str("newEncryptPassword"), secret, iv);
            if (password == null) throw ApiError.bad(2009, "参数错误");
            user.addProperty("password", password);
            return new JsonObject();
        });

        // The editable profile rows are the seed's "myBasicFields" {key, text, disable}, valued from the user record.
        s.route("/api/my/my-basic", req -> {
            JsonObject user = req.requireUser();
            JsonArray query = new JsonArray();
            db.stream("myBasicFields").forEach(f -> {
                JsonObject row = f.deepCopy();
                row.addProperty("value", Store.str(user, Store.str(f, "key")));
                query.add(row);
            });
            return Store.json("query", query);
        });

        s.route("/api/my/my-basic-post", req -> {
            JsonObject user = req.requireUser(), field = db.find("myBasicFields", "key", req.str("key"));
            if (field == null || "true".equals(Store.str(field, "disable"))) throw ApiError.bad(2011, "该项不可修改");
            user.addProperty(req.str("key"), req.str("value"));
            return new JsonObject();
        });
    }

    /** A valid mobile number not yet registered, else the error the client shows. */
    private static void checkNewPhone(Store db, String phone) throws ApiError {
        if (phone == null || !MOBILE.matcher(phone).matches()) throw ApiError.bad(2002, "手机号码格式错误");
        if (findAccount(db, phone) != null) throw ApiError.bad(2004, "该手机号已注册");
    }

    /** The unexpired SMS record of phone+module, or null. */
    private static JsonObject liveCaptcha(Store db, String phone, int module) {
        JsonElement e = db.obj("smsCaptchas").get(phone + "|" + module);
        return e != null && e.getAsJsonObject().get("expires").getAsLong() >= System.currentTimeMillis() ? e.getAsJsonObject() : null;
    }

    /** The SMS record whose captcha enCaptcha carries (key = captcha + iv), else an error. */
    private static JsonObject checkCaptcha(Store db, Req req, int module) throws ApiError {
        JsonObject sms = liveCaptcha(db, req.str("phoneNumber"), module);
        if (sms == null) throw ApiError.bad(2003, "验证码已失效，请重新获取");
        String captcha = Store.str(sms, "captcha");
        if (!captcha.equals(Crypto.aesDecrypt(req.str("enCaptcha"), captcha + req.str("iv"), req.str("iv"))))
            throw ApiError.bad(2005, "验证码错误");
        return sms;
    }

    /** 7002 unless wx-login met this openid within AUTH_TTL_SECONDS. */
    private static void liveWxLogin(Store db, String openId) throws ApiError {
        JsonElement e = openId == null ? null : db.obj("wxLogins").get(openId);
        if (e == null || e.getAsLong() < System.currentTimeMillis()) throw ApiError.bad(7002, "授权超时，请重新授权");
    }

    private static void bindWx(Store db, String openId, String userId) {
        db.obj("wxLogins").remove(openId);
        JsonObject wx = db.find("wxAccounts", "openid", openId);
        if (wx == null) db.list("wxAccounts").add(wx = Store.json("openid", openId));
        wx.addProperty("userId", userId);
    }

    /** The authorize record of a code if it has not expired (expired ones are dropped), else null. */
    public static JsonObject liveAuthorization(Store db, String code) {
        JsonElement e = code == null ? null : db.obj("authorizations").get(code);
        if (e == null) return null;
        if (e.getAsJsonObject().get("expires").getAsLong() >= System.currentTimeMillis()) return e.getAsJsonObject();
        db.obj("authorizations").remove(code);
        return null;
    }

    /** The user whose userName or phoneNumber is `account`, or null. */
    public static JsonObject findAccount(Store db, String account) {
        JsonObject u = db.find("users", "userName", account);
        return u != null ? u : db.find("users", "phoneNumber", account);
    }
}
