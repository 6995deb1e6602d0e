/*
 * Shows a six-slide intro and records that it has been completed. onCreate builds each slide from
 * a title string, a description string, a background color and an image, in a fixed order, then
 * sets up the pager's buttons and animation. Pressing done writes the firstLaunchKey flag to the
 * default shared preferences, opens MainActivity and closes the intro.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.fragments.AppIntroPage;
import com.github.paolorotolo.appintro.AppIntro2;

public class FirstLaunchActivity extends AppIntro2 {

    /**
     * Preference key that Launcher reads: when it is missing or false, Launcher opens this intro
     * instead of MainActivity. Changing the string makes every existing install see the intro
     * again, because old values remain stored under the old key.
     */
    public static String firstLaunchKey = "FirstLunchv3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added, each built from a title, a description, a
        // background color read with no theme, and an image.
        addSlide(AppIntroPage.newInstance(getResources().getString(R.string.intro_homepage),getResources().getString(R.string.intro_homepage_description), ResourcesCompat.getColor(getResources(), R.color.dark_mode,null), R.drawable.welcome));
        addSlide(AppIntroPage.newInstance(getResources().getString(R.string.intro_contactus),getResources().getString(R.string.intro_contactus_description), ResourcesCompat.getColor(getResources(), R.color.appintro_contactun_bg,null), R.drawable.ic_helpme3));
        addSlide(AppIntroPage.newInstance(getResources().getString(R.string.intro_members),getResources().getString(R.string.intro_members_description), ResourcesCompat.getColor(getResources(), R.color.appintro_members_system_bg,null), R.drawable.ic_members_system));
        addSlide(AppIntroPage.newInstance(getResources().getString(R.string.intro_profile),getResources().getString(R.string.intro_profile_description), ResourcesCompat.getColor(getResources(), R.color.appintro_profile_bg,null), R.drawable.ic_cloud));
        addSlide(AppIntroPage.newInstance(getResources().getString(R.string.intro_our_app),getResources().getString(R.string.intro_our_app_description), ResourcesCompat.getColor(getResources(), R.color.appintro_our_app_bg,null), R.drawable.ic_updates));
        addSlide(AppIntroPage.newInstance(getResources().getString(R.string.intro_rating),getResources().getString(R.string.intro_rating_description), ResourcesCompat.getColor(getResources(), R.color.appintro_rating_bg,null), R.drawable.ic_members_system2));
        showSkipButton(false);

        setBackButtonVisibilityWithDone(true);
        setFlowAnimation();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {

        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // Launcher sees true if it reads the key later in this process.
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putBoolean(firstLaunchKey, true);
        prefsEditor.apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here means back from MainActivity does not return to the intro.
        this.finish();
    }

}
