/*
 * Robolectric tests for the update-required screen. tap() launches Version_Error, presses one of
 * its dialog's buttons and returns the screen, which each tested button finishes. The tests then
 * check which view intent, if any, was started.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dravinor.animem2o.TestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Version_ErrorTest {

    /** Opens the update screen and taps one of its dialog's buttons. */
    private static Version_Error tap(int button) {
        Version_Error screen = TestApi.launch(Version_Error.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestApi.settle(100);
        return screen;
    }

    @Test
    public void updateOpensTheStorePageOnlyWhenTheStoreIsInstalled() {
        // With no store app installed, the update button finishes the screen and starts nothing.
        assertTrue(tap(DialogInterface.BUTTON_POSITIVE).isFinishing());
        assertNull(TestApi.nextStarted());

        // Once the store package is installed, the update button opens the app's store page
        // through a market URI.
        TestApi.install("com.android.vending");
        assertTrue(tap(DialogInterface.BUTTON_POSITIVE).isFinishing());
        Intent update = TestApi.nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.dravinor.animem2o", update.getDataString());
    }

    @Test
    public void helpOpensTheAppPageAndCancelOnlyCloses() {
        // The negative button opens the app's help page as a view intent.
        assertTrue(tap(DialogInterface.BUTTON_NEGATIVE).isFinishing());
        Intent help = TestApi.nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.streaming-site.example/our-app", help.getDataString());

        assertTrue(tap(DialogInterface.BUTTON_NEUTRAL).isFinishing());
        assertNull(TestApi.nextStarted());
    }
}
