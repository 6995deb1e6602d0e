/*
 * Supplies the three tabs of a view pager: a seasons list, a latest-animes list and a latest-news
 * list. getItem builds each fragment fresh with a "method" and "type" argument pair, and
 * getPageTitle labels the tabs. getItemPosition maps an existing fragment back to its slot by
 * class. Pages that leave the pager are destroyed, then rebuilt through getItem with their saved
 * state.
 */
package com.dravinor.animem2o.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.dravinor.animem2o.fragments.Animes_list;
import com.dravinor.animem2o.fragments.News_list;
import com.dravinor.animem2o.fragments.Seasons_list;

public class PagerAdapter extends FragmentStatePagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        // Only the visible page reaches the resumed state; neighbouring pages the pager keeps stay
        // merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return Seasons_list.newInstance("getSeasons", "normal");

            case 1:
                Fragment animesList = new Animes_list();
                Bundle animesArgs = new Bundle();
                animesArgs.putString("method", "getLatestAnimes");
                animesArgs.putString("type", "normal");
                animesList.setArguments(animesArgs);
                return animesList;

            case 2:
                Fragment newsList = new News_list();
                Bundle newsArgs = new Bundle();
                newsArgs.putString("method", "getLatestNews");
                newsArgs.putString("type", "normal");
                newsList.setArguments(newsArgs);
                return newsList;

            // An index past 2 falls back to a seasons list, so getItem never returns null.
            default:
                return Seasons_list.newInstance("getSeasons", "normal");
        }
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Seasons_list) return 0;
        if (object instanceof Animes_list) return 1;
        if (object instanceof News_list) return 2;
        return 0;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "حلقات";
            case 1:
                return "أنميات";
            case 2:
                return "أخبار الأنمي";
        }
        // Positions outside 0 to 2 have no title.
        return null;
    }

}
