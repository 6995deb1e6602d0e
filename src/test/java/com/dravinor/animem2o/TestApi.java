package com.dravinor.animem2o;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravinor.animem2o.activity.Login;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer;

/**
 * Test helper: a fresh API stand-in per test, the app pointed at it, waiting on the main looper, and
 * the user's steps the test classes share (signing in, opening screens, menus, dialogs, search).
 */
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
                // Each test is a new run of the app: no version check has started yet.
                MyApplication.versionChecked = false;
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    /**
     * Makes every http and https address of another host than this machine that the app opens
     * through java.net.URL reach the stand-in's page of that host (files/hosts/<host><path>), so code
     * that names a host's address fetches a page in that host's format from this machine. Set once
     * per JVM.
     */
    public static void routeHostsToStandIn() {
        if (System.getProperty("animem2o.hosts.routed") != null) return;
        System.setProperty("animem2o.hosts.routed", "true");
        try {
            // Made before the factory is set, this address keeps the JDK's own http handler; an
            // address read against it inherits that handler.
            URL direct = new URL("http://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String address = url.getHost().equals("localhost") ? url.toString()
                            : System.getProperty("animem2o.api.url") + "files/hosts/" + url.getHost() + url.getFile();
                    return new URL(direct, address).openConnection();
                }
            });
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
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

    /** Starts an activity with no extras, as the host would, and returns it resumed. */
    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the app to start an activity; gives its short class name and ID extra, e.g. ".activity.Episode:1021". */
    public static String awaitStartedScreen() {
        Intent next = awaitStarted();
        return next.getComponent().getShortClassName() + ":" + next.getStringExtra("ID");
    }

    /** Signs the seed member in with its token, as Login stores a login. */
    public static void login() {
        login("seed-token-1");
    }

    /** Signs the seed member in with this token, as Login stores a login. */
    public static void login(String token) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Login.loginStateKey, true).putString(Login.mailLoginKey, "member@example.com")
                .putString(Login.usernameLoginKey, "member").putInt(Login.useridLoginKey, 1)
                .putString(Login.tokenLoginKey, token).commit();
    }

    /** Installs an app on the device. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps a toolbar item and returns the dialog it shows. */
    public static AlertDialog openDialog(Activity screen, int menuItem) {
        shadowOf(screen).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a toolbar item, then these rows of the list its dialog shows, then one of the dialog's buttons. */
    public static void choose(Activity screen, int menuItem, int button, int... rows) {
        AlertDialog dialog = openDialog(screen, menuItem);
        ListView list = dialog.getListView();
        for (int row : rows) list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the search field of the screen's toolbar. */
    public static void search(Activity screen, String text) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    /** What the layout does when pulled down far enough. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown text view (or button) under view whose text is this, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Holds the stand-in's answer to this call until the returned step runs: the step lets the
     * answer go (computed by answer) and runs the main looper while it arrives. A test can leave
     * a screen in between, with its request in flight.
     */
    public static Runnable hold(String module, String function, ApiServer.Handler answer) {
        CountDownLatch held = new CountDownLatch(1), answered = new CountDownLatch(1);
        server.on(module, function, request -> {
            try {
                held.await(30, TimeUnit.SECONDS);
                return answer.handle(request);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                answered.countDown();
            }
        });
        return () -> {
            held.countDown();
            waitUntil(() -> answered.getCount() == 0);
            settle(1000);
        };
    }
}
