package com.cyrofen.cams;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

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
        MyApplication.getInstance().getRequestQueue().cancelAll(request -> true);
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
}
