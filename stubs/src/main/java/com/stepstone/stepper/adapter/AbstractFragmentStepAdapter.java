// Stand-in for the material-stepper library (com.stepstone.stepper): an adapter that serves each step as a Fragment.
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.stepstone.stepper.Step;

public abstract class AbstractFragmentStepAdapter extends FragmentPagerAdapter {

    private final SparseArray<Step> shownSteps = new SparseArray<>();

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** The step at the position; it must be a Fragment. */
    public abstract Step createStep(int position);

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) createStep(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        shownSteps.put(position, (Step) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        shownSteps.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The step instance the pager holds at the position, or null while it is not created. */
    public Step findStep(int position) {
        return shownSteps.get(position);
    }
}
