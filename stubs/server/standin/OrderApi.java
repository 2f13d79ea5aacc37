// Part of the stand-in for the app's backend: bookings area (venue bookings and their review by the place, asset orders and votes).
package standin;

import static standin.Store.json;
import static standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class OrderApi {
    private static final int PAGE = 20;
    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparingLong((JsonObject o) -> num(o, "created")).reversed();

    private OrderApi() {}

    public static void register(StandInServer s) {
        Store db = s.store();

        // Towns with their places, for the place picker of the booking form.
        s.route("/api/place/place-select", req -> db.list("orderTowns"));

        // The caller's own bookings; with placeId every booking of that place (its schedule), newest first.
        s.route("/api/user/place-order-list", req -> {
            String userId = req.userId(), placeId = req.str("placeId");
            List<JsonObject> all = db.stream("placeOrders")
                    .filter(o -> placeId != null ? placeId.equals(str(o, "placeId")) : userId.equals(str(o, "userId")))
                    .sorted(NEWEST_FIRST).toList();
            int from = Math.min(all.size(), (Math.max(1, req.intv("page", 1)) - 1) * PAGE);
            return json("query", all.subList(from, Math.min(all.size(), from + PAGE)));
        });

        s.route("/api/place/place-order-post-pull", req -> {
            JsonObject o = own(db, "placeOrders", req.str("id"), req.requireUser());
            JsonObject data = o.deepCopy();
            data.add("placeRoom", o.get("roomName"));
            return data;
        });

        // New booking, or edit of an own booking not yet passed (it then waits for review again).
        s.route("/api/place/place-order-post", req -> {
            JsonObject user = req.requireUser();
            JsonObject order = req.str("id") == null ? null : own(db, "placeOrders", req.str("id"), user);
            if (order != null && num(order, "status") == 1) throw ApiError.bad(5003, "已通过的预约不能修改");
            JsonObject place = place(db, req.str("placeId"));
            for (String key : new String[]{"sponsor", "contact", "contactNumber", "placeRoom", "contents"})
                if (blank(req.str(key))) throw ApiError.bad(5001, "请填写完整的预约信息");
            long[] r = range(req, "startDate", "endDate");
            long start = r[0], end = r[1];
            String room = req.str("placeRoom");
            if (db.stream("placeOrders").anyMatch(o -> o != order && str(place, "id").equals(str(o, "placeId"))
                    && room.equals(str(o, "roomName")) && num(o, "status") != 2 && overlaps(o, "startDate", "endDate", start, end)))
                throw ApiError.bad(5004, "该时段已被预约");
            JsonObject o = order != null ? order : newRecord(db, "placeOrders", "po", user);
            o.addProperty("placeId", str(place, "id"));
            o.addProperty("placeName", str(place, "name"));
            o.addProperty("roomName", room);
            for (String key : new String[]{"sponsor", "contact", "contactNumber", "contents"}) o.addProperty(key, req.str(key));
            o.addProperty("startDate", start);
            o.addProperty("endDate", end);
            o.addProperty("status", 0);
            return json("id", str(o, "id"));
        });

        s.route("/api/user/delete-place-order", req -> {
            JsonObject o = own(db, "placeOrders", req.str("id"), req.requireUser());
            if (num(o, "status") == 1) throw ApiError.bad(5003, "已通过的预约不能删除");
            db.list("placeOrders").remove(o);
            return new JsonObject();
        });

        // The place's bookings for its manager (the user whose place it is), newest first, paged by the `before` cursor.
        s.route("/api/place/place-order-list", req -> {
            String placeId = req.str("placeId");
            requireManager(req, placeId);
            long before = req.num("before", 0);
            List<JsonObject> page = db.stream("placeOrders")
                    .filter(o -> placeId.equals(str(o, "placeId")) && (before == 0 || num(o, "created") < before))
                    .sorted(NEWEST_FIRST).limit(PAGE).toList();
            return json("before", page.isEmpty() ? before : num(page.get(page.size() - 1), "created"),
                    "after", page.isEmpty() ? 0 : num(page.get(0), "created"), "query", page);
        });

        s.route("/api/my/place/pass-place-order", req -> {
            managedOrder(db, req).addProperty("status", 1);
            return new JsonObject();
        });

        // Rejects with a reason, which goes first in the booking's review messages.
        s.route("/api/my/place/not-pass-place-order", req -> {
            String message = req.str("message");
            if (blank(message)) throw ApiError.bad(5006, "请填写驳回理由");
            JsonObject o = managedOrder(db, req);
            JsonArray reviews = new JsonArray();
            reviews.add(json("message", message, "created", System.currentTimeMillis()));
            reviews.addAll(o.getAsJsonArray("reviewQuery"));
            o.add("reviewQuery", reviews);
            o.addProperty("status", 2);
            return new JsonObject();
        });

        s.route("/api/my/place/delete-place-order", req -> {
            db.list("placeOrders").remove(managedOrder(db, req));
            return new JsonObject();
        });

        // Assets with their issues; the counts and the right to order are the caller's.
        s.route("/api/asset/asset-list", req -> {
            JsonObject user = req.user();
            int size = Math.max(1, req.intv("size", PAGE)), page = Math.max(1, req.intv("page", 1));
            List<JsonObject> assets = db.stream("assets").skip((long) (page - 1) * size).limit(size).map(a -> {
                JsonObject out = a.deepCopy();
                for (JsonElement e : out.getAsJsonArray("issueQuery")) {
                    JsonObject issue = e.getAsJsonObject();
                    issue.addProperty("orderCount", issueOrders(db, str(issue, "id")).count());
                    issue.addProperty("userOrderCount", user == null ? 0 : issueOrders(db, str(issue, "id"))
                            .filter(o -> str(user, "userId").equals(str(o, "userId"))).count());
                    issue.addProperty("isOrderUserAllow", user != null && str(user, "placeId") != null);
                }
                return out;
            }).toList();
            return json("query", assets);
        });

        // The issue (new order) or the own order with its issue (edit), for the order form.
        s.route("/api/asset/asset-issue-order-pull", req -> {
            JsonObject user = req.requireUser();
            JsonObject order = req.str("orderId") == null ? null : own(db, "assetOrders", req.str("orderId"), user);
            JsonObject[] ai = issue(db, order != null ? str(order, "issueId") : req.str("issueId"));
            JsonObject data = json("asset_name", str(ai[0], "name"), "issue_id", str(ai[1], "id"),
                    "issue_startDate", num(ai[1], "startDate"), "issue_endDate", num(ai[1], "endDate"),
                    "issue_orderStartTime", num(ai[1], "orderStartDate"), "issue_orderEndTime", num(ai[1], "orderEndDate"),
                    "issue_notes", str(ai[1], "notes"), "issue_orderType", num(ai[1], "orderType"));
            if (order != null) {
                for (String key : new String[]{"startTime", "endTime", "reason", "placeId", "placeName"}) data.add("order_" + key, order.get(key));
            }
            return data;
        });

        // New order or edit of an own order not yet decided, inside the issue's order window and service period.
        s.route("/api/asset/asset-issue-order-post", req -> {
            JsonObject user = req.requireUser();
            JsonObject order = req.str("id") == null ? null : own(db, "assetOrders", req.str("id"), user);
            if (order != null && (num(order, "status") == 1 || num(order, "status") == 3)) throw ApiError.bad(5003, "已审核的点单不能修改");
            JsonObject[] ai = issue(db, order != null ? str(order, "issueId") : req.str("issueId"));
            JsonObject issue = ai[1];
            long now = System.currentTimeMillis();
            if (num(issue, "status") != 1 || now <= num(issue, "orderStartDate") || now > num(issue, "orderEndDate"))
                throw ApiError.bad(5011, "不在点单时间内");
            JsonObject place = place(db, req.str("placeId"));
            long[] r = range(req, "startTime", "endTime");
            long start = r[0], end = r[1];
            if (start < num(issue, "startDate") || end > num(issue, "endDate")) throw ApiError.bad(5012, "时间超出本期服务时段");
            if (blank(req.str("reason"))) throw ApiError.bad(5001, "请填写申请理由");
            if (num(issue, "orderType") == 1 && issueOrders(db, str(issue, "id"))
                    .anyMatch(o -> o != order && num(o, "status") < 2 && overlaps(o, "startTime", "endTime", start, end)))
                throw ApiError.bad(5004, "该时段已被预约");
            JsonObject o = order != null ? order : newRecord(db, "assetOrders", "ao", user);
            o.addProperty("issueId", str(issue, "id"));
            o.addProperty("placeId", str(place, "id"));
            o.addProperty("placeName", str(place, "name"));
            o.addProperty("startTime", start);
            o.addProperty("endTime", end);
            o.addProperty("reason", req.str("reason"));
            o.addProperty("status", 0);
            return json("id", str(o, "id"));
        });

        // Every order of an issue with its votes, and the issue's vote (startDate 0 when it has none; each look counts a visit).
        s.route("/api/asset/order-list-by-issue", req -> {
            JsonObject issue = issue(db, req.str("issueId"))[1];
            JsonObject vote = json("startDate", 0);
            if (issue.has("vote")) {
                JsonObject theme = issue.getAsJsonObject("vote");
                theme.addProperty("themeHits", num(theme, "themeHits") + 1);
                vote = theme.deepCopy();
                vote.addProperty("totalCount", db.stream("assetVotes").filter(v -> str(theme, "themeId").equals(str(v, "themeId"))).count());
            }
            return json("voteModel", vote, "query", issueOrders(db, str(issue, "id")).map(o -> withIssue(db, o, issue)).toList());
        });

        s.route("/api/asset/my-order-list", req -> {
            String userId = req.userId();
            JsonObject[] ai = issue(db, req.str("issueId"));
            return json("query", issueOrders(db, str(ai[1], "id")).filter(o -> userId.equals(str(o, "userId"))).map(o -> {
                JsonObject row = withIssue(db, o, ai[1]);
                row.addProperty("asset_name", str(ai[0], "name"));
                row.addProperty("issue_notes", str(ai[1], "notes"));
                return row;
            }).toList());
        });

        s.route("/api/asset/delete-order", req -> {
            JsonObject o = own(db, "assetOrders", req.str("id"), req.requireUser());
            if (num(o, "status") == 1) throw ApiError.bad(5003, "已通过的点单不能删除");
            db.list("assetOrders").remove(o);
            return new JsonObject();
        });

        // One vote per user and theme, while the vote is open, for open orders of the theme's issue.
        s.route("/api/vote/add-vote", req -> {
            String userId = req.userId(), themeId = req.str("themeId");
            JsonObject issue = findIssue(db, i -> i.has("vote") && str(i.getAsJsonObject("vote"), "themeId").equals(themeId))[1];
            JsonObject theme = issue.getAsJsonObject("vote");
            long now = System.currentTimeMillis();
            if (now < num(theme, "startDate") || now > num(theme, "endDate")) throw ApiError.bad(5021, "不在投票时间内");
            if (db.stream("assetVotes").anyMatch(v -> themeId.equals(str(v, "themeId")) && userId.equals(str(v, "userId"))))
                throw ApiError.bad(5022, "您已经投过票了");
            JsonArray topics = req.json.has("topicIds") ? req.json.getAsJsonArray("topicIds") : new JsonArray();
            if (topics.isEmpty()) throw ApiError.bad(5023, "请选择投票对象");
            for (JsonElement t : topics) {
                JsonObject o = db.find("assetOrders", "id", t.getAsString());
                if (o == null || !str(issue, "id").equals(str(o, "issueId")) || num(o, "status") >= 2) throw ApiError.bad(5023, "该点单不能投票");
            }
            for (JsonElement t : topics) db.list("assetVotes").add(json("themeId", themeId, "topicId", t.getAsString(), "userId", userId));
            return new JsonObject();
        });
    }

    private static long num(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? 0 : (long) Double.parseDouble(v);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** "yyyy-MM-dd HH:mm:ss" as epoch millis. */
    private static long time(String text) throws ApiError {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setLenient(false);
            return format.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw ApiError.bad(5001, "请选择开始和结束时间");
        }
    }

    /** The request's times `from` and `to` as epoch millis; the end must come after the start. */
    private static long[] range(Req req, String from, String to) throws ApiError {
        long[] r = {time(req.str(from)), time(req.str(to))};
        if (r[0] >= r[1]) throw ApiError.bad(5002, "结束时间必须晚于开始时间");
        return r;
    }

    /** [start, end) meets the record's [from, to). */
    private static boolean overlaps(JsonObject o, String from, String to, long start, long end) {
        return start < num(o, to) && num(o, from) < end;
    }

    private static JsonObject place(Store db, String placeId) throws ApiError {
        for (JsonObject town : (Iterable<JsonObject>) db.stream("orderTowns")::iterator)
            for (JsonElement p : town.getAsJsonArray("childs"))
                if (str(p.getAsJsonObject(), "id").equals(placeId)) return p.getAsJsonObject();
        throw ApiError.bad(5007, "请选择阵地");
    }

    /** The caller's own record of `list`, or an error. */
    private static JsonObject own(Store db, String list, String id, JsonObject user) throws ApiError {
        JsonObject o = db.find(list, "id", id);
        if (o == null || !str(user, "userId").equals(str(o, "userId"))) throw ApiError.bad(5008, "记录不存在");
        return o;
    }

    private static JsonObject newRecord(Store db, String list, String prefix, JsonObject user) {
        JsonObject o = json("id", db.newId(prefix), "userId", str(user, "userId"), "nickName", str(user, "nickName"),
                "realName", str(user, "realName"), "created", System.currentTimeMillis(), "reviewQuery", new JsonArray());
        db.list(list).add(o);
        return o;
    }

    private static void requireManager(Req req, String placeId) throws ApiError {
        if (placeId == null || !placeId.equals(str(req.requireUser(), "placeId")))
            throw new ApiError(403, 5005, "只有本阵地的管理员可以审核预约");
    }

    /** The booking `id` of the request, once the caller is the manager of its place. */
    private static JsonObject managedOrder(Store db, Req req) throws ApiError {
        JsonObject o = db.find("placeOrders", "id", req.str("id"));
        if (o == null) throw ApiError.bad(5008, "记录不存在");
        requireManager(req, str(o, "placeId"));
        return o;
    }

    private static JsonObject[] issue(Store db, String issueId) throws ApiError {
        return findIssue(db, i -> str(i, "id").equals(issueId));
    }

    /** {asset, issue} of the first issue matching, or an error. */
    private static JsonObject[] findIssue(Store db, Predicate<JsonObject> match) throws ApiError {
        for (JsonObject a : (Iterable<JsonObject>) db.stream("assets")::iterator)
            for (JsonElement i : a.getAsJsonArray("issueQuery"))
                if (match.test(i.getAsJsonObject())) return new JsonObject[]{a, i.getAsJsonObject()};
        throw ApiError.bad(5010, "点单服务不存在");
    }

    private static Stream<JsonObject> issueOrders(Store db, String issueId) {
        return db.stream("assetOrders").filter(o -> issueId.equals(str(o, "issueId")));
    }

    private static JsonObject withIssue(Store db, JsonObject order, JsonObject issue) {
        JsonObject row = order.deepCopy();
        row.addProperty("issue_orderType", num(issue, "orderType"));
        row.addProperty("voteCount", db.stream("assetVotes").filter(v -> str(order, "id").equals(str(v, "topicId"))).count());
        return row;
    }
}
