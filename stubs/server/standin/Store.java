// Part of the stand-in for the app's backend: in-memory data, loaded at start from the seed file.
package standin;

import com.google.gson.*;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * The seed's top-level keys are collections: arrays of records ("users", later "articles", "places" …) or
 * single objects ("version", keyed tables such as "sessions" and "authorizations", made on first use).
 * Not thread-safe by itself: the server runs every API handler while holding this object's monitor.
 */
public class Store {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private final JsonObject root;
    private final AtomicLong seq = new AtomicLong(100000); // ids above any the seed uses

    public Store(JsonObject root) {
        this.root = root;
    }

    /**
     * Reads the seed named by -Dstandin.seed, else stubs/server/seed.json relative to the working directory,
     * together with the area seeds beside it (seed-*.json), whose top-level keys are added to it.
     */
    public static Store load() {
        Path p = Path.of(System.getProperty("standin.seed", DEFAULT_SEED));
        try (DirectoryStream<Path> areas = Files.newDirectoryStream(p.toAbsolutePath().getParent(), "seed-*.json")) {
            JsonObject root = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            for (Path area : areas) {
                JsonParser.parseString(Files.readString(area)).getAsJsonObject().entrySet()
                        .forEach(e -> root.add(e.getKey(), e.getValue()));
            }
            return new Store(root);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in seed not readable: " + p.toAbsolutePath(), e);
        }
    }

    /** The array collection `name`, created empty if absent. */
    public JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    /** The object collection `name` (a single record or a keyed table), created empty if absent. */
    public JsonObject obj(String name) {
        if (!root.has(name)) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }

    /** The records of list `name`. */
    public Stream<JsonObject> stream(String name) {
        return StreamSupport.stream(list(name).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    /** The first record of `list` whose field `key` has the string value `value`, or null. */
    public JsonObject find(String list, String key, String value) {
        return value == null ? null : stream(list).filter(o -> value.equals(str(o, key))).findFirst().orElse(null);
    }

    /** A new unique id: prefix + number. */
    public String newId(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    /** Starts a session: a new token bound to the user and the signing secret. */
    public String openSession(String userId, String secret) {
        String token = Crypto.randomHex(32);
        obj("sessions").add(token, json("userId", userId, "secret", secret, "created", System.currentTimeMillis()));
        return token;
    }

    /** The session {userId, secret} of a token, or null. */
    public JsonObject session(String token) {
        JsonElement s = obj("sessions").get(token);
        return s == null ? null : s.getAsJsonObject();
    }

    public void closeSession(String token) {
        obj("sessions").remove(token);
    }

    /** A record's field as a string (numbers and booleans as text), or null when absent or JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** json("a", 1, "b", "x") → {"a":1,"b":"x"}; null values are left out. */
    public static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            if (keyValues[i + 1] != null) o.add((String) keyValues[i], StandInServer.GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }
}
