// Part of the stand-in for the app's backend: account area (authorize, login, user info, log off, my info).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.KeyPair;

public final class AccountApi {
    public static final int AUTH_TTL_SECONDS = 600;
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
