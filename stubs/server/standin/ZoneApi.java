// Part of the stand-in for the app's backend: culture circle (hqs specials and their topics) and culture resources (zone).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ZoneApi {
    static final int PAGE = 10;
    /** topicType → the seed list of that kind of resource; list endpoint → topicType. */
    private static final Map<Integer, String> LISTS = Map.of(1, "zoneVolunteers", 2, "zoneOrgs", 9, "zoneBooks");
    private static final Map<String, Integer> ENDPOINTS = Map.of("vol-list", 1, "org-list", 2, "book-list", 9);

    private ZoneApi() {}

    public static void register(StandInServer s) {
        Store st = s.store();
        // The topics and resource items open on the article screen (HomeApi's article-detail) by their ids.
        st.list("articles").addAll(st.list("zoneArticles"));
        // Each special counts its topics (none: -1, hidden) and, as updates, those newer than `version`.
        s.route("/api/hqs/hqs-special", req -> {
            long version = req.num("version", 0);
            JsonArray query = new JsonArray();
            st.stream("hqsSpecials").forEach(spc -> {
                List<JsonObject> topics = st.stream("hqsTopics")
                        .filter(t -> Store.str(spc, "id").equals(Store.str(t, "spcId"))).collect(Collectors.toList());
                JsonObject o = spc.deepCopy();
                o.addProperty("icon", AssessApi.abs(req, Store.str(spc, "icon")));
                o.addProperty("totalCount", topics.isEmpty() ? -1 : topics.size());
                o.addProperty("updateCount", topics.stream().filter(t -> created(t) > version).count());
                query.add(o);
            });
            return Store.json("query", query);
        });
        // Newest first, PAGE at a time from the cursor `before`; `before` -1 answers the last page.
        s.route("/api/hqs/hqs-topic-list", req -> {
            String spcId = req.str("spcId");
            int divId = req.intv("divId", 0);
            List<JsonObject> page = page(st.stream("hqsTopics")
                    .filter(t -> spcId == null || spcId.equals(Store.str(t, "spcId")))
                    .filter(t -> divId == 0 || String.valueOf(divId).equals(Store.str(t, "divId"))), req.num("before", 0), PAGE + 1);
            long before = page.size() > PAGE ? created(page.get(PAGE - 1)) : -1;
            return Store.json("before", before, "size", PAGE, "query", page.subList(0, Math.min(PAGE, page.size())));
        });
        // The resource kinds with their counts; updates are items newer than the client's `ver`. 政府资源 (type 3)
        // counts OrderApi's assets, which have no created time and so no updates.
        s.route("/api/zone/topics", req -> {
            long ver = req.num("ver", 0);
            JsonArray query = new JsonArray();
            st.stream("zoneTopics").forEach(topic -> {
                int type = topic.get("topicType").getAsInt();
                String list = LISTS.get(type);
                JsonObject o = topic.deepCopy();
                o.addProperty("icon", AssessApi.abs(req, Store.str(topic, "icon")));
                o.addProperty("count", list != null ? st.list(list).size() : type == 3 ? st.list("assets").size() : -1);
                o.addProperty("updateCount", list == null ? 0 : st.stream(list).filter(i -> created(i) > ver).count());
                query.add(o);
            });
            long version = LISTS.values().stream().flatMap(st::stream).mapToLong(ZoneApi::created).max().orElse(ver);
            return Store.json("version", version, "query", query);
        });
        // `after` (newest item) becomes the client's `last`; updates are items newer than `last`.
        ENDPOINTS.forEach((name, type) -> s.route("/api/zone/" + name, req -> {
            long last = req.num("last", 0), before = req.num("before", 0);
            String keyword = "title".equals(req.str("searchField")) ? req.str("keyword") : null;
            List<JsonObject> all = st.stream(LISTS.get(type))
                    .filter(o -> keyword == null || Store.str(o, "title").contains(keyword)).collect(Collectors.toList());
            List<JsonObject> page = page(all.stream(), before, PAGE);
            return Store.json("after", all.stream().mapToLong(ZoneApi::created).max().orElse(last),
                    "before", page.isEmpty() ? before : created(page.get(page.size() - 1)),
                    "updateCount", all.stream().filter(o -> created(o) > last).count(),
                    "query", page);
        }));
    }

    /** Up to `limit` items, newest first, created before `before` (0: from the newest). */
    private static List<JsonObject> page(Stream<JsonObject> items, long before, int limit) {
        return items.filter(o -> before == 0 || created(o) < before)
                .sorted(Comparator.comparingLong(ZoneApi::created).reversed()).limit(limit).collect(Collectors.toList());
    }

    private static long created(JsonObject o) {
        return o.get("created").getAsLong();
    }
}
