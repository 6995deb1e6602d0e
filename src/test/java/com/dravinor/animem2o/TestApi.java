package com.dravinor.animem2o;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer;

/** Test helper: a fresh API stand-in per test, the app pointed at it, and waiting on the main looper. */
public final class TestApi {
    public static ApiServer server;

    private TestApi() {
    }

    /** Starts a new stand-in with the seed data on a free port and points the app's base URL at it. */
    public static ApiServer start() {
        stop();
        server = ApiServer.start(0);
        System.setProperty("animem2o.api.url", "http://localhost:" + server.port() + "/");
        return server;
    }

    /** A rule that gives each test a fresh stand-in and stops it afterwards. */
    public static ExternalResource rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    /**
     * Makes every https address that the app opens through java.net.URL reach the stand-in's page of
     * that host (files/hosts/<host><path>), so code that names a host's address fetches a page in
     * that host's format from this machine. Set once per JVM.
     */
    public static void routeHttpsToStandIn() {
        if (System.getProperty("animem2o.https.routed") != null) return;
        System.setProperty("animem2o.https.routed", "true");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(System.getProperty("animem2o.api.url") + "files/hosts/" + url.getHost() + url.getFile()).openConnection();
            }
        });
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper (and its clock, for delayed posts) until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on with it, for about this long in real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the app asked for, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the host would, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
