/*
 * Backs a two-page profile pager, with account settings at position 0 and personal information at
 * position 1, and mirrors its fragments in the public fragments map keyed by position.
 * instantiateItem records whatever the base class returns. getItem reuses a recorded fragment or
 * creates and records a new one. destroyItem drops the entry before the base class tears the page
 * down, so a destroyed page is rebuilt rather than handed back stale.
 */
package com.dravinor.animem2o.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.dravinor.animem2o.fragments.Animes_list;
import com.dravinor.animem2o.fragments.Profile_Account_Settings;
import com.dravinor.animem2o.fragments.Profile_Personal_Information;
import com.dravinor.animem2o.fragments.Seasons_list;

public class ProfileAdapter extends FragmentStatePagerAdapter {
    /**
     * Position-to-fragment map, filled by getItem and instantiateItem and emptied one slot at a
     * time by destroyItem; being public, it lets callers reach a page's fragment directly.
     */
    public SparseArray<Fragment> fragments  = new SparseArray<>();

    public ProfileAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry first stops a later getItem at this position from returning the
        // fragment whose page is being destroyed.
        if(fragments.get(position)!=null){
            fragments.remove(position);
        }

        super.destroyItem(container, position, object);

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if(fragments.get(position)!=null){
                    return fragments.get(position);
                }else {
                    Profile_Account_Settings profileAccountSettings = new Profile_Account_Settings();
                    fragments.put(position, profileAccountSettings);
                    return profileAccountSettings;
                }
            case 1:
                if(fragments.get(position)!=null){
                    return fragments.get(position);
                }else {
                    Profile_Personal_Information profilePersonalInformation = new Profile_Personal_Information();
                    fragments.put(position, profilePersonalInformation);
                    return profilePersonalInformation;
                }

            // Any position other than 0 or 1 throws, matching the count of 2 from getCount.
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Seasons_list) {
            return 0;
        }
        if (object instanceof Animes_list) {
            return 1;
        }

        throw new IllegalArgumentException("Unsupported position");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "معلومات الحساب";
            case 1:
                return "معلومات شخصية";
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Fragment fragment;
        // The base class reuses the fragment it already holds at this position. Only otherwise is
        // a fragment fetched through getItem, given its saved state and added.
        fragment = (Fragment) super.instantiateItem(container, position);

        // Recording here also captures fragments the base class restored from saved state, which
        // it returns without calling getItem.
        fragments.put(position,fragment);

        return fragment;
    }

}
