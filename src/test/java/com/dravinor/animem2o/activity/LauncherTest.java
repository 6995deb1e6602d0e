/*
 * Drives the Launcher activity under Robolectric against the stub API from TestApi.rule() and
 * checks which screen it hands off to. The start helper builds and sets up a Launcher, takes the
 * intent it fires, and asserts that Launcher finished itself. Each test then inspects that intent
 * and, for home and the intro, launches the target to check its content. Routing depends on the
 * first-launch flag in default shared preferences and on the versionCode in the stub store, so
 * tests set these before calling start. The last test drives the lifecycle by hand to check the
 * delayed hand-off.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /** Starts Launcher as the host does; returns the screen it asks for, once it has finished itself. */
    private static Intent start() {
        // setup() runs create, start and resume, so Launcher begins its hand-off as it would on a
        // real start.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = TestApi.awaitStarted();
        assertTrue(launcher.isFinishing());
        return next;
    }

    @Test
    public void laterRunReachesHomeWithContentFromTheApi() {
        // Marks the intro as already seen. commit() writes synchronously, so the value is stored
        // before Launcher reads it. Without it, fresh preferences send Launcher to the intro
        // instead, as in the next test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(FirstLaunchActivity.firstLaunchKey, true).commit();
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = TestApi.launch(next);
        // Polls until the seasons grid has an adapter with at least one item, which proves data
        // from the API reached the list. The null checks cover the time before the view or its
        // adapter exist.
        TestApi.waitUntil(() -> {
            RecyclerView episodes = home.findViewById(R.id.grid_items_seasons);
            return episodes != null && episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0;
        });
        assertTrue(home.viewPager.getAdapter().getCount() >= 3);
    }

    @Test
    public void firstRunShowsSixSlidesWhoseDoneStoresTheFlagAndOpensHome() {
        // No flag has been stored in this test, so Launcher must route to FirstLaunchActivity.
        Intent next = start();
        assertEquals(FirstLaunchActivity.class.getName(), next.getComponent().getClassName());

        FirstLaunchActivity intro = TestApi.launch(next);
        ViewPager pager = intro.findViewById(R.id.appIntroPager);
        assertEquals(6, pager.getAdapter().getCount());
        // Jumps to the sixth and last slide (index 5) without animation. settle gives pending
        // fragment work time to run, so that slide can become the resumed one.
        pager.setCurrentItem(5, false);
        TestApi.settle(200);
        TextView title = null;
        // Keeps the title of the resumed slide fragment, which the assertion below expects to be
        // the rating slide. If no fragment is resumed, title stays null and the assertion fails.
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            if (slide.isResumed()) title = slide.requireView().findViewById(R.id.title);
        }
        assertEquals(intro.getString(R.string.intro_rating), title.getText().toString());

        // The Done button is found by its text in the pager's parent, because it sits beside the
        // pager rather than inside it.
        TestApi.find((View) pager.getParent(), "Done").performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(intro)
                .getBoolean(FirstLaunchActivity.firstLaunchKey, false));
        // nextStarted is read without waiting, so the click itself must start home, after the flag
        // has been stored as true.
        assertEquals(MainActivity.class.getName(), TestApi.nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void remoteVersionAbove20OpensVersionErrorAndZeroOrNoAnswerOpensConnectivityError() {
        // 21 is the smallest versionCode above 20, the bound this test checks, and it must send
        // Launcher to the version error screen.
        TestApi.server.store().versionCode = 21;
        assertEquals(Version_Error.class.getName(), start().getComponent().getClassName());

        // A version of zero is handled like no answer at all. It opens the connectivity error,
        // with the "activity" extra naming Launcher as the screen that sent it there.
        TestApi.server.store().versionCode = 0;
        Intent zero = start();
        assertEquals(Connectivity_Error.class.getName(), zero.getComponent().getClassName());
        assertEquals(Launcher.class.getName(), zero.getStringExtra("activity"));

        // Stopping the stub server makes the request fail outright, and that must route the same
        // way as a zero version.
        TestApi.stop();
        assertEquals(Connectivity_Error.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheDelayOpensNothingAndEachReturnOpensTheNextScreenOnce() {
        // Pauses Launcher right after setup, so it sits in the background while its delay runs.
        // Three seconds of idle time then pass, and nothing may be started.
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup().pause();
        TestApi.settle(3000);
        assertNull(TestApi.nextStarted());
        // Resuming, pausing and resuming again must still start the intro exactly once. The empty
        // queue after three more seconds proves there was no second start.
        launcher.resume().pause().resume();
        assertEquals(FirstLaunchActivity.class.getName(), TestApi.awaitStarted().getComponent().getClassName());
        TestApi.settle(3000);
        assertNull(TestApi.nextStarted());
    }
}
