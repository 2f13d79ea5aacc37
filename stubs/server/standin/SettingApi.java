// Part of the stand-in for the app's backend: settings area (version check).
package standin;

import com.google.gson.JsonObject;

public final class SettingApi {
    private SettingApi() {}

    public static void register(StandInServer s) {
        // Success means "update available"; up to date is an error whose code (1002) the client does not show.
        s.route("/api/setting/version", req -> {
            String have = req.str("version");
            if (have == null || have.isBlank()) throw ApiError.bad(1000, "版本信息缺失");
            JsonObject latest = s.store().obj("version");
            String version = Store.str(latest, "version");
            if (version == null || compareVersions(version, have) <= 0) throw ApiError.bad(1002, "已是最新版本");
            JsonObject data = latest.deepCopy(); // {version, url, notes, need}
            String url = Store.str(data, "url"), host = req.header("Host");
            if (url != null && url.startsWith("/") && host != null) data.addProperty("url", "http://" + host + url);
            return data;
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"; missing parts count as 0). */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : ""; // "2-beta" → 2
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }
}
