package com.solrera.oilcivil.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import java.util.function.BooleanSupplier;

/**
 * Starts the API server replacement (stubs/server) once per JVM and points oilcivil.api.base at it
 * before ApiClient is first used. The build sets oilcivil.api.base to 127.0.0.1 on a free port it
 * reserved, so the property is right whatever test class loads ApiClient first; the server takes
 * that port. Without the property it starts on a free port and sets it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static ApiServer get() {
        try {
            String base = System.getProperty("oilcivil.api.base", "");
            // Only a loopback base is taken as the reserved port; anything else, the empty default
            // included, starts on a free one.
            if (base.startsWith("http://127.0.0.1:")) {
                return ApiServer.start(java.net.URI.create(base).getPort());
            }
            ApiServer server = ApiServer.start(0);
            System.setProperty("oilcivil.api.base", server.base());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until done holds (server replies arrive on other threads), at most 10 s.
     * The clock moves on 20 ms a turn, so delayed messages (Picasso's batches) run too.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper clock moves first and the condition is checked after, so at least one 20
            // ms turn always runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Real time passes too, letting server threads deliver their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
