// Part of the stand-in for the app's backend: the HTTP server, route table, response envelope and request signing.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.*;

/**
 * POST + JSON API on 127.0.0.1. Success: HTTP 200 {code:0, msg:"ok", timestamp, data}; errors: {code, msg}
 * with the ApiError's HTTP status. A request with a Token header must carry a valid Sign (spec §0.3).
 */
public class StandInServer {
    @FunctionalInterface
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** A handler result that sets its own top-level code and msg (plain results get code 0, "ok"). */
    public record Reply(int code, String msg, Object data) {}

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Loads the seed (Store.load), registers every area and starts listening; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port, Store.load());
            AccountApi.register(s);
            SettingApi.register(s);
            AssessApi.register(s);
            HomeApi.register(s);
            ZoneApi.register(s);
            OrderApi.register(s);
            PlaceApi.register(s);
            WorkApi.register(s);
            WeMediaApi.register(s);
            // Later areas register here: XxxApi.register(s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the app's config server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** Serves POST `path` (query and trailing '/' ignored) with `h`. */
    public void route(String path, Handler h) {
        routes.put(normalise(path), h);
    }

    static String normalise(String path) {
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = normalise(ex.getRequestURI().getPath());
            byte[] in = ex.getRequestBody().readAllBytes();
            int status = 200;
            JsonObject out;
            try {
                if (ex.getRequestMethod().equals("GET")) {
                    // GET serves files (spec B.2): uploads kept in the store (Base64 under their path), else
                    // /files/x from the folder "files" beside the seed.
                    JsonElement upload;
                    synchronized (store) {
                        upload = store.obj("files").get(path);
                    }
                    if (upload != null) {
                        byte[] bytes = Base64.getDecoder().decode(upload.getAsString());
                        ex.sendResponseHeaders(200, bytes.length);
                        ex.getResponseBody().write(bytes);
                        return;
                    }
                    Path files = Path.of(System.getProperty("standin.seed", Store.DEFAULT_SEED)).toAbsolutePath().normalize().resolveSibling("files");
                    Path file = files.resolveSibling(path.substring(1)).normalize();
                    if (!file.startsWith(files) || !Files.isRegularFile(file)) throw new ApiError(404, 404, "no such file: " + path);
                    ex.sendResponseHeaders(200, Files.size(file));
                    Files.copy(file, ex.getResponseBody());
                    return;
                }
                if (!ex.getRequestMethod().equals("POST")) throw new ApiError(405, 405, "only POST is served");
                Handler h = routes.get(path);
                if (h == null) throw new ApiError(404, 404, "no such endpoint: " + path);
                Req req = new Req(path, in, ex.getRequestHeaders());
                Object result;
                synchronized (store) { // handlers share Gson trees; reading and writing bodies stays parallel
                    authenticate(req);
                    result = h.handle(req);
                }
                out = envelope(result);
            } catch (ApiError e) {
                status = e.status;
                out = Store.json("code", e.code, "msg", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = Store.json("code", 500, "msg", "服务器内部错误: " + e);
            }
            if (Boolean.getBoolean("standin.log")) System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " " + out.get("code"));
            byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    /** No Token header: anonymous. Otherwise the token must name a session and Sign must match. */
    private void authenticate(Req req) throws ApiError {
        String token = req.header("Token");
        if (token == null || token.isEmpty()) return;
        JsonObject session = store.session(token);
        JsonObject user = session == null ? null : store.find("users", "userId", Store.str(session, "userId"));
        if (user == null) throw ApiError.loginExpired();
        // JSON calls sign the raw body text; multipart uploads sign their Content-Type header instead.
        String signed = req.isMultipart() ? req.header("Content-Type") : req.body;
        if (!Crypto.checkSign(req.header("Sign"), signed, req.header("Timestamp"), Store.str(session, "secret")))
            throw new ApiError(403, 1002, "签名错误");
        req.token = token;
        req.user = user;
    }

    private static JsonObject envelope(Object result) {
        int code = 0;
        String msg = "ok";
        if (result instanceof Reply r) {
            code = r.code();
            msg = r.msg();
            result = r.data();
        }
        JsonObject o = Store.json("code", code, "msg", msg, "timestamp", System.currentTimeMillis());
        o.add("data", result == null ? new JsonObject() : GSON.toJsonTree(result));
        return o;
    }

    /** Runs alone, logging each request: java standin.StandInServer [port] (default 18080), from /work/main. */
    public static void main(String[] args) {
        System.setProperty("standin.log", "true");
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in backend listening on " + s.baseUrl());
    }
}
