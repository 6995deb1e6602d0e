/*
 * Checks the retry button on the data error screen. While no network is reported, the button only
 * shows a toast and the screen stays open. Once a network is back, it starts the screen whose
 * class name came in the "activity" extra, carries over the other extras, and finishes.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Data_ErrorTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Test
    public void retryReopensTheNamedScreenWithItsExtrasOnceOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the default active network before going offline, so the same object can be put
        // back later to simulate being online again.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The failed intent names News and carries ID 3001, so the retry intent is expected to
        // name News and carry that same ID.
        Intent failed = new Intent(app, Data_Error.class).putExtra("activity", News.class.getName()).putExtra("ID", "3001");
        Data_Error screen = TestApi.launch(failed);

        // A null active network is how the offline case is simulated.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.update_conn).performClick();
        assertEquals("عذرا لكن يبدوا أنك لازلت غير متصل بالأنترنت", ShadowToast.getTextOfLatestToast());
        assertNull(TestApi.nextStarted());
        assertFalse(screen.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.update_conn).performClick();
        // Starting the named screen and finishing the error screen happen on the same click.
        Intent again = TestApi.nextStarted();
        assertEquals(News.class.getName(), again.getComponent().getClassName());
        assertEquals("3001", again.getStringExtra("ID"));
        assertTrue(screen.isFinishing());
    }
}
