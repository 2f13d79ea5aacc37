// Part of the stand-in for the app's backend: assessments of my government unit and my place, their categories,
// image and video uploads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Seed (seed-assess.json): assessCategories {id, parId, name, notes, score, lvl, unit (roots: gov | place)},
 * assessments {id, userId, realName, placeId | govId, catId (comma list), catName, score, contents, imageUrls
 * (comma list), videoId, status, isNews, isSync, message[]{message, realName, created}, created} and videos
 * {id, fileId, fileUrl, coverUrl, title, userId}. Status 0 new, 1 passed, 2 sent back, 10 archived, 20 to
 * complete; 1 and 10 are locked. A user belongs to the unit named by his govId / placeId. Uploaded files are kept
 * Base64-encoded in the keyed table "files" under their path "/files/<name>".
 */
public final class AssessApi {
    static final long SYNC_WINDOW = 48L * 60 * 60 * 1000;
    static final int PAGE = 10;
    static final Map<Integer, String> STATUS = Map.of(0, "待审核", 1, "已通过", 2, "已退回", 10, "已归档", 20, "待补充");

    private AssessApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();
        for (String unit : new String[]{"gov", "place"}) {
            String key = unit + "Id", base = "/api/my/" + unit;

            s.route(base + "/assess-list", req -> {
                String id = member(req, key);
                long start = req.num("startDate", 0), end = req.num("endDate", 0);
                int status = req.intv("reviewStatus", -1), page = req.intv("page", 1);
                String catName = req.str("catName");
                JsonArray query = new JsonArray();
                db.stream("assessments").filter(a -> id.equals(Store.str(a, key)))
                        .filter(a -> start == 0 || created(a) >= start && created(a) < end + 24 * 60 * 60 * 1000)
                        .filter(a -> status == -1 || a.get("status").getAsInt() == status)
                        .filter(a -> catName == null || String.valueOf(Store.str(a, "catName")).contains(catName))
                        .sorted(Comparator.comparingLong(AssessApi::created).reversed())
                        .skip((long) (page - 1) * PAGE).limit(PAGE).forEach(a -> query.add(row(db, req, a)));
                return Store.json("query", query);
            });

            s.route(base + "/assess-post", req -> {
                String id = member(req, key);
                List<JsonObject> cats = categories(db, req.str("catId"));
                if (cats.isEmpty()) throw ApiError.bad(3001, "测评分类必需选择");
                JsonObject a;
                if (req.str("id") == null) {
                    JsonObject user = req.requireUser();
                    a = Store.json("id", db.newId("a"), "userId", Store.str(user, "userId"), "realName", Store.str(user, "realName"),
                            key, id, "message", new JsonArray(), "isSync", false, "created", System.currentTimeMillis());
                    db.list("assessments").add(a);
                } else {
                    a = editable(db, req, key, id);
                }
                a.addProperty("catId", req.str("catId"));
                a.addProperty("catName", cats.stream().map(c -> Store.str(c, "name")).collect(Collectors.joining("|")));
                a.addProperty("score", cats.stream().mapToInt(c -> c.get("score").getAsInt()).sum());
                a.addProperty("contents", req.str("contents"));
                a.addProperty("imageUrls", req.str("imageUrls"));
                a.addProperty("videoId", req.str("videoId"));
                a.addProperty("status", 0);
                a.addProperty("isNews", Boolean.parseBoolean(req.str("markNews")));
                if (Boolean.parseBoolean(req.str("syncWeMedia"))) sync(db, a);
                return Store.json("id", Store.str(a, "id"));
            });

            s.route(base + "/delete-assess", req -> {
                db.list("assessments").remove(editable(db, req, key, member(req, key)));
                return new JsonObject();
            });

            s.route(base + "/assess-sync-wemedia", req -> {
                JsonObject a = own(db, req, key, member(req, key));
                if ("true".equals(Store.str(a, "isSync"))) throw ApiError.bad(3003, "已发到随手拍");
                if (created(a) + SYNC_WINDOW <= System.currentTimeMillis()) throw ApiError.bad(3004, "只能同步48小时内发布的测评");
                sync(db, a);
                return new JsonObject();
            });

            s.route(base + "/assess-mark-news", req -> {
                own(db, req, key, member(req, key)).addProperty("isNews", Boolean.parseBoolean(req.str("isNews")));
                return new JsonObject();
            });

            s.route(base + "/assess-search-config", req -> {
                JsonArray statusList = new JsonArray(), dateList = new JsonArray();
                statusList.add(Store.json("name", "全部", "value", -1));
                for (int st : new int[]{0, 1, 2}) statusList.add(Store.json("name", STATUS.get(st), "value", st));
                LocalDate today = LocalDate.now();
                dateList.add(Store.json("name", "本月", "startDate", millis(today.withDayOfMonth(1)), "endDate", millis(today)));
                dateList.add(Store.json("name", "今年", "startDate", millis(today.withDayOfYear(1)), "endDate", millis(today)));
                return Store.json("statusList", statusList, "dateList", dateList);
            });
        }

        s.route("/api/my/gov/home", req -> {
            String govId = member(req, "govId");
            JsonObject gov = db.find("govs", "id", govId);
            List<JsonObject> all = db.stream("assessments").filter(a -> govId.equals(Store.str(a, "govId"))).collect(Collectors.toList());
            return Store.json("gov", Store.json("govId", govId, "govName", gov == null ? Store.str(req.user(), "govName") : Store.str(gov, "name"),
                            "logoUrl", abs(req, Store.str(gov, "image")), "description", Store.str(gov, "description")),
                    "values", Store.json("assessCount", all.size(), "assessScore", passedScore(all, 0)));
        });

        s.route("/api/my/place/place-info", req -> {
            String placeId = member(req, "placeId");
            JsonObject place = db.find("places", "id", placeId);
            List<JsonObject> all = db.stream("assessments").filter(a -> placeId.equals(Store.str(a, "placeId"))).collect(Collectors.toList());
            List<JsonObject> orders = db.stream("placeOrders").filter(o -> placeId.equals(Store.str(o, "placeId"))).collect(Collectors.toList());
            // The place's news (PlaceApi's placeArticles with its placeId) and the likes and comments on them (HomeApi's, topic type 1).
            List<String> articles = db.stream("placeArticles").filter(a -> placeId.equals(Store.str(a, "placeId")))
                    .map(a -> Store.str(a, "id")).collect(Collectors.toList());
            return Store.json("name", place == null ? Store.str(req.user(), "placeName") : Store.str(place, "name"),
                    "logoUrl", abs(req, Store.str(place, "image")), "values", Store.json(
                            "yearAssessScoreCount", passedScore(all, millis(LocalDate.now().withDayOfYear(1))),
                            "assessCount", all.size(), "assessPassCount", all.stream().filter(AssessApi::locked).count(),
                            "placeOrderCount", orders.size(),
                            "placeOrderNewPostCount", orders.stream().filter(o -> "0".equals(Store.str(o, "status"))).count(),
                            "articleCount", articles.size(), "articleLikeCount", onArticles(db, "likes", articles),
                            "articleCommentCount", onArticles(db, "comments", articles)));
        });

        // Roots (lvl 0) of the unit's kind, plus the categories named in catId, marked selected with their roots.
        s.route("/api/assess/gov-part-config", req -> Store.json("categorys", rootMenu(db, "gov", req.str("catId"))));
        s.route("/api/assess/current-category", req -> Store.json("query", rootMenu(db, "place", req.str("catId"))));

        s.route("/api/assess/category", req -> {
            JsonArray data = new JsonArray();
            db.stream("assessCategories").filter(c -> req.str("parId") != null && req.str("parId").equals(Store.str(c, "parId")))
                    .forEach(c -> data.add(Store.json("id", Store.str(c, "id"), "name", Store.str(c, "name"),
                            "notes", Store.str(c, "notes"), "score", c.get("score"), "selected", false)));
            return data;
        });

        s.route("/api/media/upload-multiple-image", req -> {
            req.requireUser();
            JsonArray data = new JsonArray();
            for (Part p : parts(req)) if (p.file) data.add(Store.json("url", save(db, req, db.newId("img") + ".jpg", p.body)));
            return data;
        });

        s.route("/api/video/upload-signature", req -> {
            req.requireUser();
            String signature = Crypto.randomHex(32);
            db.obj("videoSignatures").addProperty(signature, System.currentTimeMillis() + 3600_000L);
            return Store.json("signature", signature);
        });

        s.route("/api/video/upload", req -> {
            List<Part> parts = parts(req);
            String signature = parts.stream().filter(p -> p.name.equals("signature")).map(p -> p.text()).findFirst().orElse("");
            JsonElement expires = db.obj("videoSignatures").get(signature);
            if (expires == null || expires.getAsLong() < System.currentTimeMillis()) throw ApiError.bad(3005, "上传签名无效");
            String fileId = db.newId("v");
            Part file = parts.stream().filter(p -> p.file).findFirst().orElseThrow(() -> ApiError.bad(3006, "没有文件"));
            return Store.json("fileId", fileId, "url", save(db, req, fileId, file.body));
        });

        s.route("/api/video/add-album-video", req -> {
            JsonObject video = Store.json("id", db.newId("va"), "fileId", req.str("fileId"), "fileUrl", req.str("fileUrl"),
                    "coverUrl", req.str("coverUrl"), "title", req.str("title"), "desc", req.str("desc"), "userId", req.userId());
            db.list("videos").add(video);
            return Store.json("id", Store.str(video, "id"));
        });
    }

    /** The unit id asked for (default: the user's own), which must be the user's unit. */
    static String member(Req req, String key) throws ApiError {
        String mine = Store.str(req.requireUser(), key), asked = req.str(key);
        if (mine == null || asked != null && !asked.equals(mine)) throw new ApiError(403, 3000, "您不是该单位成员");
        return mine;
    }

    static JsonObject own(Store db, Req req, String key, String unitId) throws ApiError {
        JsonObject a = db.find("assessments", "id", req.str("id"));
        if (a == null || !unitId.equals(Store.str(a, key))) throw ApiError.bad(3002, "测评不存在");
        return a;
    }

    static JsonObject editable(Store db, Req req, String key, String unitId) throws ApiError {
        JsonObject a = own(db, req, key, unitId);
        if (locked(a)) throw ApiError.bad(3007, "已审核的测评不能修改或删除");
        return a;
    }

    static boolean locked(JsonObject a) {
        int status = a.get("status").getAsInt();
        return status == 1 || status == 10;
    }

    static long created(JsonObject a) {
        return a.get("created").getAsLong();
    }

    static long passedScore(List<JsonObject> all, long since) {
        return all.stream().filter(a -> locked(a) && created(a) >= since).mapToLong(a -> a.get("score").getAsLong()).sum();
    }

    /** Likes or comments on any of the articles. */
    static long onArticles(Store db, String list, List<String> articles) {
        return db.stream(list).filter(o -> o.get("topicType").getAsInt() == 1 && articles.contains(Store.str(o, "topicId"))).count();
    }

    /** Marks the assessment synced and, the first time, posts it to the we-media feed (WeMediaApi's "wemedia") as its poster. */
    static void sync(Store db, JsonObject a) {
        if ("true".equals(Store.str(a, "isSync"))) return;
        a.addProperty("isSync", true);
        String urls = Store.str(a, "imageUrls");
        db.list("wemedia").add(Store.json("id", db.newId("m"), "userId", Store.str(a, "userId"), "content", Store.str(a, "contents"),
                "images", urls == null || urls.isEmpty() ? List.of() : List.of(urls.split(",")), "created", System.currentTimeMillis()));
    }

    static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A list row as the app's beans read it; the video is looked up by its file id. */
    static JsonObject row(Store db, Req req, JsonObject a) {
        JsonObject r = a.deepCopy();
        r.addProperty("statusName", STATUS.get(a.get("status").getAsInt()));
        JsonObject video = db.find("videos", "fileId", Store.str(a, "videoId"));
        if (video != null) r.add("video", Store.json("fileId", Store.str(video, "fileId"),
                "fileUrl", abs(req, Store.str(video, "fileUrl")), "coverUrl", abs(req, Store.str(video, "coverUrl"))));
        return r;
    }

    static List<JsonObject> categories(Store db, String ids) {
        List<String> wanted = ids == null ? List.of() : Arrays.asList(ids.split(","));
        return db.stream("assessCategories").filter(c -> wanted.contains(Store.str(c, "id"))).collect(Collectors.toList());
    }

    static JsonArray rootMenu(Store db, String unit, String catId) {
        List<JsonObject> chosen = categories(db, catId);
        JsonArray out = new JsonArray();
        db.stream("assessCategories").filter(c -> unit.equals(Store.str(c, "unit"))).forEach(root -> out.add(menuRow(root,
                chosen.stream().anyMatch(c -> Store.str(root, "id").equals(Store.str(c, "parId"))))));
        chosen.forEach(c -> out.add(menuRow(c, true)));
        return out;
    }

    static JsonObject menuRow(JsonObject c, boolean selected) {
        return Store.json("id", Store.str(c, "id"), "name", Store.str(c, "name"), "lvl", c.get("lvl"), "score", c.get("score"), "selected", selected);
    }

    /** Keeps a file under /files/<name> and returns its absolute URL. */
    static String save(Store db, Req req, String name, byte[] body) {
        db.obj("files").addProperty("/files/" + name, Base64.getEncoder().encodeToString(body));
        return abs(req, "/files/" + name);
    }

    static String abs(Req req, String path) {
        return path == null || !path.startsWith("/") ? path : "http://" + req.header("Host") + path;
    }

    /** A copy of the record with its picture field `key` made absolute. */
    static JsonObject abs(Req req, JsonObject o, String key) {
        JsonObject c = o.deepCopy();
        if (o.has(key)) c.addProperty(key, abs(req, Store.str(o, key)));
        return c;
    }

    /** One part of a multipart/form-data body. */
    record Part(String name, boolean file, byte[] body) {
        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static List<Part> parts(Req req) throws ApiError {
        String type = req.header("Content-Type");
        if (type == null || !type.contains("boundary=")) throw ApiError.bad(400, "请求格式错误");
        byte[] b = req.bytes, delim = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(b, delim, 0);
        while (at >= 0 && at + delim.length + 1 < b.length && b[at + delim.length] != '-') {
            int headStart = at + delim.length + 2, next = indexOf(b, delim, headStart);
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0) break;
            String head = new String(b, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            parts.add(new Part(name, head.contains("filename="), Arrays.copyOfRange(b, headEnd + 4, next - 2)));
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = from; i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }
}
