/*
 * Tests how the app reacts when the network goes down or comes back. The shadow
 * ConnectivityManager switches its active network between the one captured in setUp and null. A
 * connectivity broadcast follows, and the main looper is idled so that receivers run before the
 * test checks which activity was started. The tests cover the home screen opening the error
 * screen, and that screen's retry button staying put while offline. Once online, retry reopens the
 * screen named in the error intent's activity extra.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Connectivity_ErrorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network the shadow reports at test start; connection(true) restores it.
     */
    private NetworkInfo online;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        MyApplication.connectivityChecksEnabled = true; // as at a process start: an earlier test may have left an error screen up
        online = connectivity.getActiveNetworkInfo();
    }

    /** The device's connection changes; the system tells the app. */
    private void connection(boolean up) {
        shadowOf(connectivity).setActiveNetworkInfo(up ? online : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only queued, so idling the main looper is what runs the receivers
        // before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheConnectionOnHomeOpensTheErrorScreenWhoseRetryReturnsOnceOnline() {
        MainActivity home = TestApi.launch(MainActivity.class);
        TestApi.settle(300);
        while (TestApi.nextStarted() != null) ;
        connection(false);
        Intent error = TestApi.nextStarted();
        assertEquals(Connectivity_Error.class.getName(), error.getComponent().getClassName());
        assertTrue(home.isFinishing());

        Connectivity_Error screen = TestApi.launch(error);
        // With the error screen already up, a further loss must not start another error screen.
        connection(false);
        assertNull(TestApi.nextStarted());
        screen.findViewById(R.id.update_conn).performClick();
        assertEquals("عذرا لكن يبدوا أنك لازلت غير متصل بالأنترنت", ShadowToast.getTextOfLatestToast());
        assertNull(TestApi.nextStarted());
        assertFalse(screen.isFinishing());

        connection(true);
        screen.findViewById(R.id.update_conn).performClick();
        assertEquals(MainActivity.class.getName(), TestApi.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void retryReturnsToTheScreenNamedInTheActivityExtra() {
        connection(false);
        // A Launcher created while offline opens the error screen and names itself in the activity
        // extra.
        Robolectric.buildActivity(Launcher.class).setup();
        Intent error = TestApi.nextStarted();
        assertEquals(Launcher.class.getName(), error.getStringExtra("activity"));

        Connectivity_Error screen = TestApi.launch(error);
        connection(true);
        screen.findViewById(R.id.update_conn).performClick();
        // Retry starts the class named in that extra, not MainActivity.
        assertEquals(Launcher.class.getName(), TestApi.nextStarted().getComponent().getClassName());
    }
}
