/*
 * Feeds a two-page pager for one anime: page 0 is an info tab and page 1 an episodes tab, and both
 * are given the same response object when they are created. The response is held through a weak
 * reference, so a page created after it has been collected receives null. getItemPosition reports
 * each fragment's fixed page from its type, and getPageTitle supplies each page's label.
 */
package com.dravinor.animem2o.adapter;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.dravinor.animem2o.fragments.Anime_Episodes_Tab;
import com.dravinor.animem2o.fragments.Anime_Info_Tab;
import com.dravinor.animem2o.model.ModelAnime;

import java.lang.ref.WeakReference;

public class InformationTabsAdapter extends FragmentStatePagerAdapter {

    public WeakReference<ModelAnime.Response> responseRef;

    public InformationTabsAdapter(FragmentManager supportFragmentManager, ModelAnime.Response response) {
        // With this behavior only the current page is resumed, while the other pages stay started.
        super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.responseRef = new WeakReference<>(response);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                ModelAnime.Response response = responseRef.get();
                Anime_Info_Tab infoTab = new Anime_Info_Tab();
                infoTab.setResponse(response);
                return infoTab;
            }
            case 1:{
                ModelAnime.Response response = responseRef.get();
                Anime_Episodes_Tab episodesTab = new Anime_Episodes_Tab();
                episodesTab.anime = response;
                return episodesTab;
            }
            default:
                // Not reached while getCount returns 2.
                return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Any other object also reports 0, the same value as the info tab.
        if(object instanceof Anime_Info_Tab){
            return 0;
        }else if(object instanceof Anime_Episodes_Tab){
            return 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {

            case 0:
                return "معلومات الأنمي";
            case 1:
                return "حلقات الأنمي";
            default:
                return null;
        }
    }
}
