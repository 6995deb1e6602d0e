package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestApi.start();
    }

    @After
    public void tearDown() {
        TestApi.stop();
    }

    @Test
    public void laterRunReachesHomeWithContentFromTheApi() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(FirstLaunchActivity.firstLaunchKey, true).commit();
        Robolectric.buildActivity(Launcher.class).setup();
        Intent next = TestApi.awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = TestApi.launch(next);
        TestApi.waitUntil(() -> {
            RecyclerView episodes = home.findViewById(R.id.grid_items_seasons);
            return episodes != null && episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0;
        });
        assertTrue(home.viewPager.getAdapter().getCount() >= 3);
    }
}
