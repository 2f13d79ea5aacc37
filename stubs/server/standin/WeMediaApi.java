// Part of the stand-in for the app's backend: we-media area (feed, post, comments, user card, reports,
// single-picture uploads, reverse geocoding of the seed's places).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collections: "wemedia" (posts), "userComments" {id, topicType, topicId, userId, message, parentId, created},
 * "reports" and the seed's "regeoPlaces"; likes are HomeApi's ("likes", topic type 4), uploads AssessApi's.
 */
public final class WeMediaApi {
    private static final int PAGE_SIZE = 10, MAX_IMAGES = 9, WE_MEDIA = 4;

    private WeMediaApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();
        // {before (0 = newest), size?, singleUserId? | filterUserId?} → a page of posts, newest first.
        s.route("/api/we-media/media-list", req -> {
            long before = req.num("before", 0), size = req.num("size", PAGE_SIZE);
            String only = req.str("singleUserId"), not = req.str("filterUserId");
            String me = req.user() == null ? null : req.userId();
            List<JsonObject> page = db.stream("wemedia")
                    .filter(m -> before <= 0 || m.get("created").getAsLong() < before)
                    .filter(m -> only == null || only.equals(Store.str(m, "userId")))
                    .filter(m -> not == null || !not.equals(Store.str(m, "userId")))
                    .sorted(Comparator.comparingLong((JsonObject m) -> m.get("created").getAsLong()).reversed())
                    .limit(size + 1).collect(Collectors.toList());
            boolean more = page.size() > size;
            if (more) page.remove(page.size() - 1);
            JsonArray query = new JsonArray();
            page.forEach(m -> query.add(item(db, m, me, req)));
            long next = more ? page.get(page.size() - 1).get("created").getAsLong() : -1;
            return Store.json("before", next, "pageSize", size, "query", query);
        });

        // {contents, imageUrls (comma list), address, isShowAddress, csys, longitude?, latitude?}
        s.route("/api/we-media/media-post", req -> {
            String userId = req.userId(), contents = req.str("contents"), urls = req.str("imageUrls");
            if (contents == null || contents.isBlank()) throw ApiError.bad(4001, "请填写内容");
            List<String> images = urls == null || urls.isBlank() ? List.of() : Arrays.asList(urls.split(","));
            if (images.size() > MAX_IMAGES) throw ApiError.bad(4002, "最多只能发布" + MAX_IMAGES + "张图片");
            JsonObject m = Store.json("id", db.newId("m"), "userId", userId, "content", contents, "images", images,
                    "address", req.str("address"), "isShowAddress", "true".equals(req.str("isShowAddress")),
                    "longitude", req.str("longitude"), "latitude", req.str("latitude"), "created", System.currentTimeMillis());
            db.list("wemedia").add(m);
            return Store.json("id", Store.str(m, "id"));
        });

        s.route("/api/we-media/delete-media", req -> {
            JsonObject m = db.find("wemedia", "id", req.str("id"));
            if (m == null) throw ApiError.bad(4004, "内容不存在或已删除");
            if (!req.userId().equals(Store.str(m, "userId"))) throw new ApiError(403, 4003, "只能删除自己发布的内容");
            db.list("wemedia").remove(m);
            return new JsonObject();
        });

        // {topicId, topicType, message (emoji as &#NNN;), parentId?} → {id, status}
        s.route("/api/user/comment", req -> {
            String userId = req.userId(), message = req.str("message"), parentId = req.str("parentId");
            if (message == null || message.isBlank()) throw ApiError.bad(4001, "请填写评论内容");
            if (parentId != null && db.find("userComments", "id", parentId) == null) throw ApiError.bad(4004, "回复的评论已删除");
            JsonObject c = Store.json("id", db.newId("c"), "topicType", req.intv("topicType", 0), "topicId", req.str("topicId"),
                    "userId", userId, "message", message, "parentId", parentId, "created", System.currentTimeMillis());
            db.list("userComments").add(c);
            return Store.json("id", Store.str(c, "id"), "status", 1);
        });

        // The writer of a comment, or the owner of the we-media post it is on, may delete it.
        s.route("/api/user/delete-comment", req -> {
            String userId = req.userId();
            JsonObject c = db.find("userComments", "id", req.str("id"));
            if (c == null) throw ApiError.bad(4004, "评论不存在或已删除");
            JsonObject post = c.get("topicType").getAsInt() == WE_MEDIA ? db.find("wemedia", "id", Store.str(c, "topicId")) : null;
            if (!userId.equals(Store.str(c, "userId")) && (post == null || !userId.equals(Store.str(post, "userId"))))
                throw new ApiError(403, 4003, "只能删除自己的评论");
            db.list("userComments").remove(c);
            return new JsonObject();
        });

        // {userId, topicType} → the user card: names, role and counts in the topic type.
        s.route("/api/user/topic-info", req -> {
            req.requireUser();
            JsonObject user = db.find("users", "userId", req.str("userId"));
            if (user == null) throw ApiError.bad(4004, "用户不存在");
            String userId = Store.str(user, "userId");
            List<String> posts = db.stream("wemedia").filter(m -> userId.equals(Store.str(m, "userId")))
                    .map(m -> Store.str(m, "id")).collect(Collectors.toList());
            long likes = db.stream("likes").filter(l -> l.get("topicType").getAsInt() == WE_MEDIA
                    && posts.contains(Store.str(l, "topicId"))).count();
            long comments = db.stream("userComments").filter(c -> c.get("topicType").getAsInt() == WE_MEDIA
                    && userId.equals(Store.str(c, "userId"))).count();
            JsonArray items = new JsonArray();
            items.add(Store.json("key", "发布", "value", posts.size(), "unit", "条"));
            items.add(Store.json("key", "获赞", "value", likes, "unit", "次"));
            items.add(Store.json("key", "评论", "value", comments, "unit", "条"));
            String roles = Store.str(user, "roles") == null ? "" : Store.str(user, "roles");
            String roleName = roles.contains("admin") ? "管理员" : roles.contains("level_40") ? "审核员"
                    : roles.contains("level_20") ? "认证会员" : "普通会员";
            return Store.json("faceUrl", Store.str(user, "faceUrl"), "userName", Store.str(user, "userName"),
                    "nickName", Store.str(user, "nickName"), "roleName", roleName, "items", items);
        });

        // {gid, contents, imageUrls, topicType, topicId, userId?}; also from a guest. The msg is shown to the user.
        s.route("/api/setting/report-post", req -> {
            if (req.str("contents") == null || req.str("contents").isBlank()) throw ApiError.bad(4001, "请填写举报内容");
            db.list("reports").add(Store.json("id", db.newId("r"), "reporterId", req.user() == null ? null : req.userId(),
                    "contents", req.str("contents"), "imageUrls", req.str("imageUrls"), "topicType", req.intv("topicType", 0),
                    "topicId", req.str("topicId"), "userId", req.str("userId"), "created", System.currentTimeMillis()));
            return new StandInServer.Reply(0, "感谢您的举报，我们会尽快核实处理", new JsonObject());
        });

        // One picture (multipart, spec B.2); without a token from a guest, at -temp. The other uploads are AssessApi's.
        s.route("/api/media/upload-image", req -> {
            req.requireUser();
            return uploadOne(db, req);
        });
        s.route("/api/media/upload-image-temp", req -> uploadOne(db, req));

        // {location: "lng,lat"} → the nearest of the seed's places.
        s.route("/api/location/current-regeo", req -> {
            JsonObject p = nearby(db, req.str("location")).get(0);
            return Store.json("addrPrefix", Store.str(p, "district"), "addrSuffix", Store.str(p, "name"),
                    "city", Store.str(p, "city"), "district", Store.str(p, "district"), "township", Store.str(p, "township"),
                    "address", Store.str(p, "city") + Store.str(p, "district") + Store.str(p, "township") + Store.str(p, "name"));
        });

        // {location, keyword?} → the seed's places, nearest first, whose name holds the keyword.
        s.route("/api/location/nearby-search", req -> {
            String keyword = req.str("keyword") == null ? "" : req.str("keyword");
            JsonArray query = new JsonArray();
            nearby(db, req.str("location")).stream().filter(p -> Store.str(p, "name").contains(keyword))
                    .forEach(p -> query.add(Store.json("name", Store.str(p, "name"), "location", Store.str(p, "location"),
                            "address", Store.str(p, "district") + "." + Store.str(p, "name"))));
            return Store.json("query", query);
        });
    }

    /** A post as the feed shows it to `me`. */
    private static JsonObject item(Store db, JsonObject m, String me, Req req) {
        String id = Store.str(m, "id");
        JsonObject author = db.find("users", "userId", Store.str(m, "userId"));
        JsonArray likeQuery = new JsonArray(), cmtQuery = new JsonArray();
        db.stream("likes").filter(l -> l.get("topicType").getAsInt() == WE_MEDIA && id.equals(Store.str(l, "topicId")))
                .forEach(l -> likeQuery.add(Store.json("userId", Store.str(l, "userId"), "nickName", nickName(db, Store.str(l, "userId")))));
        List<JsonObject> comments = db.stream("userComments")
                .filter(c -> c.get("topicType").getAsInt() == WE_MEDIA && id.equals(Store.str(c, "topicId")))
                .collect(Collectors.toList());
        for (int i = comments.size() - 1; i >= 0; i--) { // newest first
            JsonObject c = comments.get(i), parent = db.find("userComments", "id", Store.str(c, "parentId"));
            cmtQuery.add(Store.json("id", Store.str(c, "id"), "userId", Store.str(c, "userId"),
                    "nickName", nickName(db, Store.str(c, "userId")), "message", Store.str(c, "message"),
                    "parents", parent == null ? null : Store.json("userId", Store.str(parent, "userId"),
                            "nickName", nickName(db, Store.str(parent, "userId")))));
        }
        JsonArray images = new JsonArray();
        if (m.has("images")) m.getAsJsonArray("images").forEach(u -> images.add(AssessApi.abs(req, u.getAsString())));
        JsonObject video = null;
        if (m.has("video")) {
            video = m.getAsJsonObject("video").deepCopy();
            video.addProperty("fileUrl", AssessApi.abs(req, Store.str(video, "fileUrl")));
            video.addProperty("coverUrl", AssessApi.abs(req, Store.str(video, "coverUrl")));
        }
        boolean myLike = me != null && db.stream("likes").anyMatch(l -> l.get("topicType").getAsInt() == WE_MEDIA
                && id.equals(Store.str(l, "topicId")) && me.equals(Store.str(l, "userId")));
        return Store.json("id", id, "userId", Store.str(m, "userId"), "nickName", nickName(db, Store.str(m, "userId")),
                "userFace", author == null ? null : Store.str(author, "faceUrl"), "content", Store.str(m, "content"),
                "address", m.has("isShowAddress") && m.get("isShowAddress").getAsBoolean() ? Store.str(m, "address") : null,
                "created", m.get("created").getAsLong(), "likeCount", likeQuery.size(), "cmtCount", cmtQuery.size(),
                "myLike", myLike, "likeQuery", likeQuery, "cmtQuery", cmtQuery, "images", images, "video", video);
    }

    private static String nickName(Store db, String userId) {
        JsonObject u = db.find("users", "userId", userId);
        String nick = u == null ? null : Store.str(u, "nickName");
        return nick == null || nick.isEmpty() ? Store.str(u, "userName") : nick;
    }

    private static JsonObject uploadOne(Store db, Req req) throws ApiError {
        List<AssessApi.Part> files = AssessApi.parts(req).stream().filter(p -> p.file()).collect(Collectors.toList());
        if (files.size() != 1) throw ApiError.bad(4005, "请上传一张图片");
        return Store.json("url", AssessApi.save(db, req, db.newId("img") + ".jpg", files.get(0).body()));
    }

    /** The seed's places, nearest to "lng,lat" first. */
    private static List<JsonObject> nearby(Store db, String location) throws ApiError {
        double[] at = lngLat(location);
        if (at == null || db.list("regeoPlaces").isEmpty()) throw ApiError.bad(4006, "无法解析该位置");
        double k = Math.cos(Math.toRadians(at[1]));
        return db.stream("regeoPlaces").sorted(Comparator.comparingDouble((JsonObject p) -> {
            double[] q = lngLat(Store.str(p, "location"));
            return Math.pow((q[0] - at[0]) * k, 2) + Math.pow(q[1] - at[1], 2);
        })).collect(Collectors.toList());
    }

    private static double[] lngLat(String location) {
        String[] parts = location == null ? new String[0] : location.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
