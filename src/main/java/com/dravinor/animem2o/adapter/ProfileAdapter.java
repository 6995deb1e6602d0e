package com.dravinor.animem2o.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.m.a.E;
import b.m.a.o;
import b.p.e_2;

import com.dravinor.animem2o.fragments.Animes_list;
import com.dravinor.animem2o.fragments.Profile_Account_Settings;
import com.dravinor.animem2o.fragments.Profile_Personal_Information;
import com.dravinor.animem2o.fragments.Seasons_list;

/**
 * Two profile tabs. Positions other than 0 and 1 throw from getItem and getPageTitle.
 */
public class ProfileAdapter extends E {
    /**
     * Live fragments by position. Entries are added in getItem and instantiateItem and removed in
     * destroyItem.
     */
    public SparseArray<Fragment> fragments  = new SparseArray<>();

    public ProfileAdapter(o fm) {
        super(fm, 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cached entry is dropped first, so a later getItem for this position builds a fresh
        // fragment.
        if(fragments.get(position)!=null){
            fragments.remove(position);
        }

        super.destroyItem(container, position, object);

    }

    @Override
    public Fragment getItem(int position) {
        // Returns the cached fragment for this position when there is one, otherwise creates one
        // and caches it.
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
        // Reuses the entry at this position in e when one exists. Only otherwise is a fragment
        // fetched through getItem and set up below.
        if( e.size()>position && e.get(position)!=null) {
            fragment = e.get(position);
        }else{
            if( c==null )
                c = a.a();

            fragment = getItem(position);

            if( d_4.size() > position) {
                final Fragment.c_2 savedState = d_4.get(position);
                if (savedState != null) {
                    fragment.setInitialSavedState(savedState);
                }
            }

            // Grows e with null entries up to index position so the set below stays in range. For
            // example, position 1 on an empty e adds two nulls.
            while( e.size() <= position) {
                e.add(null);
            }
            // A newly attached page starts with its menu hidden.
            fragment.setMenuVisibility(false);
            if (b_4 == 0) {
                fragment.setUserVisibleHint(false);
            }

            e.set(position, fragment);
            c.a(container.getId(), fragment);

            if (b_4 == 1) {
                c.a(fragment, e_2.b_2.STARTED);
            }
        }

        // Recorded on both paths, reused or new, so fragments holds every attached page until
        // destroyItem.
        fragments.put(position,fragment);

        return fragment;
    }

}
