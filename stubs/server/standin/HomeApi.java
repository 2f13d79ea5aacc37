// Part of the stand-in for the app's backend: home area (banners, articles, channels, comments, likes, showcase menu).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Seed (seed-home.json): "banners" {tag, imgUrl, title, options}, "articles" {id, catId, catName, title, extract,
 * contents, author, hits, created, copyright, images[]{src, alt, tag}, home}, "articleChannels" {tabTitle, colId,
 * feature}, "comments" {id, seq, topicType, topicId, userId, message, created, quotes[]{nickname, message}},
 * "showcaseSpecials" (as sent). Likes go to "likes" {topicType, topicId, userId}.
 */
public final class HomeApi {
    private HomeApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();

        s.route("/api/setting/banner", req -> Store.json("query",
                db.stream("banners").filter(b -> Store.str(b, "tag").equals(req.str("tag"))).map(b -> AssessApi.abs(req, b, "imgUrl"))
                        .collect(Collectors.toList())));

        s.route("/api/article/home-articles", req -> articlePage(db, req, a -> "true".equals(Store.str(a, "home"))));

        s.route("/api/article/article-channel", req -> Store.json("query", db.list("articleChannels")));

        s.route("/api/article/article-list", req -> articlePage(db, req, a -> matches(req.str("catId"), Store.str(a, "catId"))
                && matches(req.str("feature"), Store.str(a, "feature"))
                && (req.str("keyword") == null || Store.str(a, "title").contains(req.str("keyword")))));

        s.route("/api/article/article-detail", req -> {
            JsonObject a = article(db, req.str("id"));
            a.addProperty("hits", a.get("hits").getAsLong() + 1);
            JsonObject out = a.deepCopy();
            out.getAsJsonArray("images").forEach(i -> i.getAsJsonObject().addProperty("src", AssessApi.abs(req, Store.str(i.getAsJsonObject(), "src"))));
            return out;
        });

        // Comments come oldest first; `after` is the seq of the last one the client holds (0 = from the start).
        s.route("/api/comment/comment-list", req -> {
            List<JsonObject> all = comments(db, req.intv("topicType", 0), req.str("topicId"));
            long after = req.num("after", 0);
            int size = req.intv("size", 15);
            List<JsonObject> next = all.stream().filter(c -> c.get("seq").getAsLong() > after).limit(size).collect(Collectors.toList());
            long last = next.isEmpty() ? -1 : next.get(next.size() - 1).get("seq").getAsLong();
            List<JsonObject> page = next.stream().map(c -> commentOut(db, c)).collect(Collectors.toList());
            return Store.json("totalCount", all.size(), "after", last, "size", size, "query", page);
        });

        s.route("/api/my/comment/comment-post", req -> {
            JsonObject user = req.requireUser();
            String message = req.str("message"), topicId = req.str("topicId");
            int topicType = req.intv("topicType", 0);
            if (message == null || message.trim().length() < 3 || message.length() > 720)
                throw ApiError.bad(3001, "评论内容须为3到720个字符");
            if (topicType == 1) article(db, topicId);
            JsonArray quotes = new JsonArray();
            if (req.str("parentId") != null) {
                JsonObject parent = db.find("comments", "id", req.str("parentId"));
                if (parent == null || !topicId.equals(Store.str(parent, "topicId"))) throw ApiError.bad(3002, "回复的评论不存在");
                if (parent.has("quotes")) quotes.addAll(parent.getAsJsonArray("quotes"));
                quotes.add(Store.json("nickname", nickname(db, Store.str(parent, "userId")), "message", Store.str(parent, "message")));
            }
            long seq = db.stream("comments").mapToLong(c -> c.get("seq").getAsLong()).max().orElse(0) + 1;
            String id = db.newId("c");
            JsonObject c = Store.json("id", id, "seq", seq, "topicType", topicType, "topicId", topicId,
                    "userId", Store.str(user, "userId"), "message", message, "created", System.currentTimeMillis());
            if (quotes.size() > 0) c.add("quotes", quotes);
            db.list("comments").add(c);
            return id;
        });

        s.route("/api/my/comment/comment-delete", req -> {
            JsonObject c = db.find("comments", "id", req.str("id"));
            if (c == null) throw ApiError.bad(3003, "评论不存在");
            if (!req.userId().equals(Store.str(c, "userId"))) throw new ApiError(403, 3004, "只能删除自己的评论");
            db.list("comments").remove(c);
            return new JsonObject();
        });

        // A toggle: code 1 = now liked, 0 = no longer liked; data.likeCount is the topic's new count.
        s.route("/api/user/like", req -> {
            int topicType = req.intv("topicType", 0);
            String topicId = req.str("topicId"), userId = req.userId();
            Predicate<JsonObject> ofTopic = l -> l.get("topicType").getAsInt() == topicType && Store.str(l, "topicId").equals(topicId);
            JsonObject mine = db.stream("likes").filter(ofTopic.and(l -> Store.str(l, "userId").equals(userId))).findFirst().orElse(null);
            if (mine == null) db.list("likes").add(Store.json("topicType", topicType, "topicId", topicId, "userId", userId));
            else db.list("likes").remove(mine);
            long count = db.stream("likes").filter(ofTopic).count();
            return new StandInServer.Reply(mine == null ? 1 : 0, mine == null ? "已点赞" : "已取消点赞", Store.json("likeCount", count));
        });

        s.route("/api/showcase/special", req -> Store.json("query",
                db.stream("showcaseSpecials").map(o -> AssessApi.abs(req, o, "icon")).collect(Collectors.toList())));
    }

    /** The absolute URLs of an article's images, in list form. */
    static JsonArray imageUrls(Req req, JsonObject a) {
        JsonArray images = new JsonArray();
        a.getAsJsonArray("images").forEach(i -> images.add(AssessApi.abs(req, Store.str(i.getAsJsonObject(), "src"))));
        return images;
    }

    /** A page (1-based `page`, `size` default 10) of the matching articles, newest first, in list form. */
    private static JsonObject articlePage(Store db, Req req, Predicate<JsonObject> filter) {
        int page = req.intv("page", 1), size = req.intv("size", 10);
        List<JsonObject> query = db.stream("articles").filter(filter)
                .sorted(Comparator.comparingLong((JsonObject a) -> a.get("created").getAsLong()).reversed())
                .skip((long) (page - 1) * size).limit(size).map(a -> {
                    JsonArray images = imageUrls(req, a);
                    return Store.json("id", Store.str(a, "id"), "title", Store.str(a, "title"), "extract", Store.str(a, "extract"),
                            "catName", Store.str(a, "catName"), "created", a.get("created"), "images", images,
                            "viewType", images.size() > 0 ? 2 : 1);
                }).collect(Collectors.toList());
        return Store.json("size", size, "query", query);
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** An article, or an agreement page (AccountApi's seed "agreements"), which the app opens as an article too. */
    private static JsonObject article(Store db, String id) throws ApiError {
        JsonObject a = db.find("articles", "id", id);
        if (a == null) a = db.find("agreements", "id", id);
        if (a == null) throw ApiError.bad(4004, "文章不存在");
        return a;
    }

    private static List<JsonObject> comments(Store db, int topicType, String topicId) {
        return db.stream("comments").filter(c -> c.get("topicType").getAsInt() == topicType && Store.str(c, "topicId").equals(topicId))
                .sorted(Comparator.comparingLong(c -> c.get("seq").getAsLong())).collect(Collectors.toList());
    }

    private static JsonObject commentOut(Store db, JsonObject c) {
        JsonObject user = db.find("users", "userId", Store.str(c, "userId"));
        String info = Store.str(user, "placeName");
        JsonObject out = Store.json("id", Store.str(c, "id"), "message", Store.str(c, "message"), "created", c.get("created"),
                "user", Store.json("id", Store.str(c, "userId"), "nickname", nickname(db, Store.str(c, "userId")),
                        "faceUrl", Store.str(user, "faceUrl"), "userInfo", info == null ? "" : info));
        JsonElement quotes = c.get("quotes");
        if (quotes != null) out.add("quotes", quotes);
        return out;
    }

    private static String nickname(Store db, String userId) {
        return Store.str(db.find("users", "userId", userId), "nickName");
    }
}
