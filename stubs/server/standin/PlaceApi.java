// Part of the stand-in for the app's backend: places, government units, their assessment rankings, homes and news.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Seed (seed-place.json): towns, places, govs, rankingCategories, placeArticles (articles; those with a placeId or
 * govId are that unit's news) and placeAssessments (more of AssessApi's "assessments"). A unit's score is the sum of
 * its passed (AssessApi.locked) assessments created in the date range asked for. Likes and comments are HomeApi's.
 */
public final class PlaceApi {
    private static final int NEWS_PAGE = 10;

    private PlaceApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();
        // The places' introductions and the units' news open on the article screen (HomeApi's article-detail).
        db.list("articles").addAll(db.list("placeArticles"));
        db.list("assessments").addAll(db.list("placeAssessments"));

        s.route("/api/ranking/place-category", req -> {
            JsonObject data = db.obj("rankingCategories").deepCopy();
            for (JsonElement e : data.getAsJsonArray("query")) {
                JsonObject cat = e.getAsJsonObject();
                int catType = cat.get("catType").getAsInt();
                cat.addProperty("count", catType == 1 ? db.list("govs").size() : places(db, catType).size());
                cat.addProperty("icon", AssessApi.abs(req, Store.str(cat, "icon")));
            }
            return data;
        });

        // PlaceTop: every place, by score, paged; keyword filters the names.
        s.route("/api/place/place-rankings", req -> {
            long[] range = range(req, "start_date", "end_date");
            String keyword = req.str("keyword");
            List<JsonObject> rows = ranked(db, places(db, 0), "placeId", range).stream()
                    .filter(r -> keyword == null || Store.str(r, "name").contains(keyword)).collect(Collectors.toList());
            int size = req.intv("size", 20), from = (req.intv("page", 1) - 1) * size;
            JsonArray query = new JsonArray();
            rows.stream().skip(Math.max(from, 0)).limit(size).forEach(query::add);
            return Store.json("totalCount", rows.size(), "query", query);
        });

        // Places of one category: tab 0 = all, then one tab per town that has such places; rows ranked within their tab.
        s.route("/api/place/place-assess-rankings", req -> {
            long[] range = range(req, "startDate", "endDate");
            List<JsonObject> all = places(db, req.intv("catType", 0)), places = named(all, req.str("placeName"));
            JsonArray headers = new JsonArray(), query = new JsonArray();
            headers.add(Store.json("title", "全部", "tabId", 0));
            tab(ranked(db, places, "placeId", range), 0, query);
            db.stream("towns").forEach(town -> {
                int townId = town.get("townId").getAsInt();
                if (inTown(all, townId).isEmpty()) return;
                headers.add(Store.json("title", Store.str(town, "title"), "tabId", townId));
                tab(ranked(db, inTown(places, townId), "placeId", range), townId, query);
            });
            return Store.json("headers", headers, "query", query);
        });

        s.route("/api/gov/gov-assess-rankings", req -> {
            long[] range = range(req, "startDate", "endDate");
            List<JsonObject> govs = named(db.stream("govs").collect(Collectors.toList()), req.str("placeName"));
            return Store.json("query", ranked(db, govs, "govId", range));
        });

        s.route("/api/place/place-list", req -> {
            List<JsonObject> places = places(db, req.intv("catType", 0));
            JsonArray headers = new JsonArray(), query = new JsonArray();
            db.stream("towns").forEach(town -> {
                int count = inTown(places, town.get("townId").getAsInt()).size();
                if (count > 0) headers.add(Store.json("title", Store.str(town, "title"), "townId", town.get("townId"), "index", headers.size(), "count", count));
            });
            places.forEach(p -> query.add(Store.json("id", Store.str(p, "id"), "name", Store.str(p, "name"),
                    "notes", Store.str(p, "notes"), "image", AssessApi.abs(req, Store.str(p, "image")), "townId", p.get("townId"))));
            return Store.json("headers", headers, "query", query);
        });

        s.route("/api/place/place-banner", req -> {
            JsonArray banners = new JsonArray();
            place(db, req).getAsJsonArray("banners").forEach(b -> banners.add(AssessApi.abs(req, b.getAsJsonObject(), "imgUrl")));
            return Store.json("query", banners);
        });

        s.route("/api/place/place-home-basic", req -> {
            JsonObject place = place(db, req);
            String articleId = Store.str(place, "articleId");
            return Store.json("basicInfo", Store.json("name", Store.str(place, "name"),
                            "description", Store.str(place, "description"), "articleId", articleId),
                    "subCount", Store.json("likeCount", count(db, "likes", articleId), "cmtCount", count(db, "comments", articleId)));
        });

        // Newest first, paged by the `created` of the last item sent; images as one comma-separated string here.
        s.route("/api/place/place-home-news", req -> {
            JsonObject page = news(db, req, "placeId", Store.str(place(db, req), "id"));
            for (JsonElement e : page.getAsJsonArray("query")) {
                JsonObject item = e.getAsJsonObject();
                StringBuilder images = new StringBuilder();
                for (JsonElement image : item.getAsJsonArray("images")) images.append(images.length() > 0 ? "," : "").append(image.getAsString());
                item.addProperty("images", images.toString());
            }
            return page;
        });

        s.route("/api/gov/gov-home-news", req -> {
            if (db.find("govs", "id", req.str("id")) == null) throw ApiError.bad(404, "单位不存在");
            return news(db, req, "govId", req.str("id"));
        });
    }

    /** Places of a category (0 = all). */
    private static List<JsonObject> places(Store db, int catType) {
        return db.stream("places").filter(p -> catType == 0 || p.get("catType").getAsInt() == catType).collect(Collectors.toList());
    }

    private static List<JsonObject> inTown(List<JsonObject> places, int townId) {
        return places.stream().filter(p -> p.get("townId").getAsInt() == townId).collect(Collectors.toList());
    }

    private static JsonObject place(Store db, Req req) throws ApiError {
        JsonObject place = db.find("places", "id", req.str("id"));
        if (place == null) throw ApiError.bad(404, "阵地不存在");
        return place;
    }

    private static List<JsonObject> named(List<JsonObject> units, String name) {
        return units.stream().filter(u -> name == null || Store.str(u, "name").contains(name)).collect(Collectors.toList());
    }

    /** [from, to) in ms from two yyyy-MM-dd fields (end day included; absent = open). */
    private static long[] range(Req req, String startKey, String endKey) {
        String start = req.str(startKey), end = req.str(endKey);
        long from = start == null || start.isEmpty() ? Long.MIN_VALUE : day(start);
        long to = end == null || end.isEmpty() ? Long.MAX_VALUE : day(end) + 86_400_000L;
        return new long[]{from, to};
    }

    private static long day(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Rows {id, name, score, order}, highest score first; equal scores share an order. */
    private static List<JsonObject> ranked(Store db, List<JsonObject> units, String key, long[] range) {
        List<JsonObject> rows = units.stream().map(u -> {
            String id = Store.str(u, "id");
            double score = db.stream("assessments")
                    .filter(a -> id.equals(Store.str(a, key)) && AssessApi.locked(a))
                    .filter(a -> AssessApi.created(a) >= range[0] && AssessApi.created(a) < range[1])
                    .mapToDouble(a -> a.get("score").getAsDouble()).sum();
            return Store.json("id", id, "name", Store.str(u, "name"), "score", score);
        }).sorted(Comparator.comparingDouble((JsonObject r) -> -r.get("score").getAsDouble())).collect(Collectors.toList());
        for (int i = 0; i < rows.size(); i++) {
            double score = rows.get(i).get("score").getAsDouble();
            boolean tie = i > 0 && rows.get(i - 1).get("score").getAsDouble() == score;
            rows.get(i).addProperty("order", tie ? rows.get(i - 1).get("order").getAsInt() : i + 1);
        }
        return rows;
    }

    private static void tab(List<JsonObject> rows, int tabId, JsonArray into) {
        rows.forEach(r -> {
            r.addProperty("tabId", tabId);
            into.add(r);
        });
    }

    private static long count(Store db, String list, String topicId) {
        return topicId == null ? 0 : db.stream(list).filter(o -> topicId.equals(Store.str(o, "topicId"))).count();
    }

    /**
     * A unit's news: its articles and its passed assessments marked as news, newest first. before: 0 = the newest page,
     * n > 0 = items created before n, -1 = past the end. The answer's before is -1 when nothing older is left; its after
     * is the newest item's created.
     */
    private static JsonObject news(Store db, Req req, String key, String id) {
        long before = req.num("before", 0);
        List<JsonObject> all = db.stream("placeArticles").filter(a -> id != null && id.equals(Store.str(a, key))).map(a -> {
            JsonArray images = HomeApi.imageUrls(req, a);
            return Store.json("id", Store.str(a, "id"), "topicType", 1, "viewType", images.size() > 0 ? 2 : 1, "title", Store.str(a, "title"),
                    "extract", Store.str(a, "extract"), "catName", Store.str(a, "catName"), "created", a.get("created"), "images", images);
        }).collect(Collectors.toList());
        db.stream("assessments").filter(a -> id != null && id.equals(Store.str(a, key)) && AssessApi.locked(a)
                && "true".equals(Store.str(a, "isNews"))).forEach(a -> {
            String urls = Store.str(a, "imageUrls");
            all.add(Store.json("id", Store.str(a, "id"), "topicType", 2, "viewType", 3, "extract", Store.str(a, "contents"),
                    "catName", Store.str(a, "catName"), "created", a.get("created"), "video", AssessApi.row(db, req, a).get("video"),
                    "images", urls == null || urls.isEmpty() ? List.of() : List.of(urls.split(","))));
        });
        all.sort(Comparator.comparingLong((JsonObject n) -> -n.get("created").getAsLong()));
        List<JsonObject> older = all.stream().filter(n -> before == 0 || n.get("created").getAsLong() < before)
                .limit(before < 0 ? 0 : NEWS_PAGE).collect(Collectors.toList());
        long last = older.isEmpty() ? -1 : older.get(older.size() - 1).get("created").getAsLong();
        boolean more = last > 0 && all.stream().anyMatch(n -> n.get("created").getAsLong() < last);
        JsonArray query = new JsonArray();
        older.forEach(query::add);
        return Store.json("before", more ? last : -1, "after", all.isEmpty() ? 0 : all.get(0).get("created").getAsLong(), "query", query);
    }
}
