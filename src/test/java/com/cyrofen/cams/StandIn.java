package com.cyrofen.cams;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.cyrofen.cams.helper.MyNetworkSingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: the stand-in server on the port of cams.db's server setting (or -Dstandin.port, to which the
 * app's config is then pointed), and waiting on the paused main looper.
 */
public class StandIn {
    public static final int PORT = Integer.getInteger("standin.port", 18080);

    public static StandInServer start() {
        StandInServer server = StandInServer.start(PORT);
        MyApplication.getInstance().getConfig().setServer(server.baseUrl());
        return server;
    }

    /**
     * Drops the app's queued requests and picture loads, whose answers would otherwise reach the next test's main
     * looper before its application is set up, then stops the server.
     */
    public static void stop(StandInServer server) {
        for (RequestQueue queue : queues()) queue.cancelAll(request -> true);
        ImageLoader.getInstance().stop();
        server.stop();
    }

    /** Idles the main looper until done is true (Volley answers and LiveData posts arrive only then). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once the app has no request in flight, so each answer has been handled on the main looper. */
    public static boolean answered() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            for (RequestQueue queue : queues()) {
                Set<?> requests = (Set<?>) current.get(queue);
                synchronized (requests) {
                    if (!requests.isEmpty()) return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's two request queues: the application's, and NetworkService's JSON posts' own. */
    private static RequestQueue[] queues() {
        MyApplication app = MyApplication.getInstance();
        return new RequestQueue[]{app.getRequestQueue(), MyNetworkSingleton.getInstance(app).getRequestQueue()};
    }
}
