// Part of the stand-in for the app's backend: one API request as a handler sees it.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public class Req {
    public final String path;
    public final byte[] bytes;   // raw body
    public final String body;    // raw body as UTF-8 text (what the client signed)
    public final JsonObject json; // parsed body; empty for an empty or multipart body
    public final Headers headers;
    String token;                // set by the server when a valid, correctly signed Token came
    JsonObject user;

    Req(String path, byte[] bytes, Headers headers) throws ApiError {
        this.path = path;
        this.bytes = bytes;
        this.body = new String(bytes, StandardCharsets.UTF_8);
        this.headers = headers;
        if (body.isBlank() || isMultipart()) { json = new JsonObject(); return; }
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw ApiError.bad(400, "请求格式错误");
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    boolean isMultipart() {
        String ct = header("Content-Type");
        return ct != null && ct.startsWith("multipart/");
    }

    /** Body field as a string (numbers as text), or null when absent or JSON null. */
    public String str(String key) {
        return Store.str(json, key);
    }

    /** Body field as a number (also from numeric text), or def. */
    public long num(String key, long def) {
        String s = str(key);
        try {
            return s == null || s.isBlank() ? def : new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int intv(String key, int def) {
        return (int) num(key, def);
    }

    /** The session's token, or null for an anonymous request. */
    public String token() {
        return token;
    }

    /** The logged-in user's record (live, includes password), or null. */
    public JsonObject user() {
        return user;
    }

    public JsonObject requireUser() throws ApiError {
        if (user == null) throw ApiError.loginExpired();
        return user;
    }

    public String userId() throws ApiError {
        return Store.str(requireUser(), "userId");
    }
}
