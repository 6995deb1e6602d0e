package com.dravinor.animem2o.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

import java.util.List;

/**
 * Hands the registration steps to the StepperLayout in the order of the list it is given (the
 * caller already reversed it for right-to-left layouts).
 */
public class StepAdapaterRegistration extends AbstractFragmentStepAdapter {
    public final List<BlockingStep> steps;

    public StepAdapaterRegistration(FragmentManager fm, Context context, List<BlockingStep> steps) {
        super(fm, context);
        this.steps = steps;
    }

    @Override
    public Step createStep(int position) {
        return steps.get(position);
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
