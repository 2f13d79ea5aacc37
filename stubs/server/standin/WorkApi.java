// Part of the stand-in for the app's backend: the reviewer console (places and their scores, assessment review).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Works on AssessApi's "assessments" and "assessCategories" and on "places" {id, name, townId, image} and
 * "towns" {townId, title}. Only a reviewer (role admin or level_40) is served. A place's score is the sum of its
 * passed (or archived) assessments, also per root category; a passed assessment marked as news is the place's news.
 */
public final class WorkApi {
    private WorkApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();

        s.route("/api/work/work-home", req -> {
            reviewer(req);
            return Store.json("assess_ing_count", db.stream("assessments").filter(a -> status(a) == 0).count(),
                    "place_count", db.list("places").size(), "article_count", db.list("articles").size());
        });

        // Places, best score first (equal scores share an order), and one header per town that has places.
        s.route("/api/work/place-list", req -> {
            reviewer(req);
            List<JsonObject> rows = db.stream("places").map(p -> placeRow(db, req, p))
                    .sorted(Comparator.comparingDouble(r -> -r.get("totalScore").getAsDouble())).collect(Collectors.toList());
            for (int i = 0; i < rows.size(); i++) {
                boolean tie = i > 0 && rows.get(i - 1).get("totalScore").equals(rows.get(i).get("totalScore"));
                rows.get(i).addProperty("order", tie ? rows.get(i - 1).get("order").getAsInt() : i + 1);
            }
            JsonArray headers = new JsonArray();
            db.stream("towns").forEach(t -> {
                long count = rows.stream().filter(r -> r.get("townId").equals(t.get("townId"))).count();
                if (count > 0) headers.add(Store.json("title", Store.str(t, "title"), "townId", t.get("townId"), "index", headers.size(), "count", count));
            });
            return Store.json("headers", headers, "query", rows);
        });

        s.route("/api/work/place-assess-list", req -> page(db, req, a -> String.valueOf(req.str("placeId")).equals(Store.str(a, "placeId"))));

        // The review queue: status [] = all, else the statuses listed.
        s.route("/api/work/assess-list", req -> {
            Set<Integer> wanted = new HashSet<>();
            if (req.json.has("status")) req.json.getAsJsonArray("status").forEach(e -> wanted.add(e.getAsInt()));
            return page(db, req, a -> wanted.isEmpty() || wanted.contains(status(a)));
        });

        // Passes an assessment, or puts a passed one back to pending.
        s.route("/api/work/pass-place-assess", req -> {
            JsonObject a = assessment(db, req);
            a.addProperty("status", status(a) == 1 ? 0 : 1);
            return Store.json("status", status(a), "statusName", AssessApi.STATUS.get(status(a)));
        });

        s.route("/api/work/back-place-assess", req -> {
            JsonObject a = assessment(db, req), user = req.user();
            String message = req.str("message");
            if (message == null || message.isBlank()) throw ApiError.bad(3101, "退回原因必需填写");
            JsonObject row = Store.json("id", db.newId("m"), "userId", Store.str(user, "userId"), "realName", Store.str(user, "realName"),
                    "message", message, "created", System.currentTimeMillis());
            a.getAsJsonArray("message").add(row);
            a.addProperty("status", 2);
            return row;
        });

        s.route("/api/work/delete-place-assess", req -> {
            db.list("assessments").remove(assessment(db, req));
            return new JsonObject();
        });

        // The latest 10 other assessments of the same unit and category.
        s.route("/api/work/place-assess-history", req -> {
            JsonObject a = assessment(db, req);
            JsonArray query = new JsonArray();
            history(db, a).limit(10).forEach(h -> query.add(Store.json("id", Store.str(h, "id"), "contents", Store.str(h, "contents"),
                    "status", status(h), "statusName", AssessApi.STATUS.get(status(h)), "created", AssessApi.created(h), "showImage", false,
                    "imageUrls", list(Store.str(h, "imageUrls")))));
            return Store.json("query", query);
        });

        // Only the message's author or an admin may delete it.
        s.route("/api/work/delete-assess-message", req -> {
            JsonArray messages = assessment(db, req).getAsJsonArray("message");
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject();
                if (!Store.str(m, "id").equals(req.str("msgId"))) continue;
                if (!req.userId().equals(Store.str(m, "userId")) && !roles(req).contains("admin")) throw new ApiError(403, 3102, "只能删除自己的审核信息");
                messages.remove(e);
                return new JsonObject();
            }
            throw ApiError.bad(3103, "审核信息不存在");
        });

        s.route("/api/work/set-place-assess-news", req -> {
            JsonObject a = assessment(db, req);
            a.addProperty("isNews", Boolean.parseBoolean(req.str("isNews")));
            return Store.json("isNews", a.get("isNews"));
        });
    }

    static List<String> roles(Req req) throws ApiError {
        return Arrays.asList(String.valueOf(Store.str(req.requireUser(), "roles")).split(","));
    }

    static void reviewer(Req req) throws ApiError {
        if (!roles(req).contains("admin") && !roles(req).contains("level_40")) throw new ApiError(403, 3100, "您没有审核权限");
    }

    static JsonObject assessment(Store db, Req req) throws ApiError {
        reviewer(req);
        JsonObject a = db.find("assessments", "id", req.str("id"));
        if (a == null) throw ApiError.bad(3002, "测评不存在");
        return a;
    }

    static int status(JsonObject a) {
        return a.get("status").getAsInt();
    }

    /** A page (`page`, from 1) of the matching assessments, newest first, as the work list rows. */
    static JsonObject page(Store db, Req req, Predicate<JsonObject> filter) throws ApiError {
        reviewer(req);
        JsonArray query = new JsonArray();
        db.stream("assessments").filter(filter).sorted(Comparator.comparingLong(AssessApi::created).reversed())
                .skip((long) (req.intv("page", 1) - 1) * AssessApi.PAGE).limit(AssessApi.PAGE).forEach(a -> {
                    JsonObject r = AssessApi.row(db, req, a);
                    JsonObject unit = a.has("placeId") ? db.find("places", "id", Store.str(a, "placeId")) : db.find("govs", "id", Store.str(a, "govId"));
                    r.addProperty("placeName", Store.str(unit, "name"));
                    r.addProperty("catHistoryCount", history(db, a).count());
                    query.add(r);
                });
        return Store.json("query", query);
    }

    static Stream<JsonObject> history(Store db, JsonObject a) {
        String unit = a.has("placeId") ? "placeId" : "govId";
        return db.stream("assessments").filter(h -> h != a && Objects.equals(Store.str(a, unit), Store.str(h, unit))
                && Objects.equals(Store.str(a, "catId"), Store.str(h, "catId"))).sorted(Comparator.comparingLong(AssessApi::created).reversed());
    }

    static List<String> list(String commaList) {
        return commaList == null || commaList.isEmpty() ? List.of() : Arrays.asList(commaList.split(","));
    }

    static JsonObject placeRow(Store db, Req req, JsonObject p) {
        JsonObject cats = new JsonObject();
        double total = 0;
        for (JsonObject a : db.stream("assessments").filter(a -> Store.str(p, "id").equals(Store.str(a, "placeId")) && AssessApi.locked(a))
                .collect(Collectors.toList())) {
            total += a.get("score").getAsDouble();
            for (JsonObject c : AssessApi.categories(db, Store.str(a, "catId"))) {
                JsonObject root = c.has("parId") ? db.find("assessCategories", "id", Store.str(c, "parId")) : c;
                String name = Store.str(root, "name");
                cats.addProperty(name, (cats.has(name) ? cats.get(name).getAsFloat() : 0) + c.get("score").getAsFloat());
            }
        }
        JsonArray catRows = new JsonArray();
        cats.entrySet().forEach(e -> catRows.add(Store.json("rootCatName", e.getKey(), "rootCatScore", e.getValue())));
        return Store.json("id", Store.str(p, "id"), "name", Store.str(p, "name"), "townId", p.get("townId"),
                "image", AssessApi.abs(req, Store.str(p, "image")), "totalScore", total, "cats", catRows);
    }
}
