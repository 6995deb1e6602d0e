// Stand-in for the material-stepper library (com.stepstone.stepper): a layout that hosts the adapter's steps
// and moves through them with Back / Next / Complete, verifying each step before it leaves it.
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.internal.widget.RightNavigationButton;

public class StepperLayout extends LinearLayout {

    /** What the host hears from the stepper. */
    public interface StepperListener {

        /** The Complete button of the last step was accepted. */
        void onCompleted(View completeButton);

        /** A step's verifyStep() returned this error. */
        void onError(VerificationError verificationError);

        /** The step at this position became the current one. */
        void onStepSelected(int newStepPosition);

        /** Back was pressed on the first step. */
        void onReturn();
    }

    /** Handed to BlockingStep.onNextClicked; goToNextStep() moves the stepper on. */
    public class OnNextClickedCallback {

        OnNextClickedCallback() {
        }

        public void goToNextStep() {
            selectStep(currentStep + forward());
        }

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    /** Handed to BlockingStep.onCompleteClicked; complete() ends the flow. */
    public class OnCompleteClickedCallback {

        OnCompleteClickedCallback() {
        }

        public void complete() {
            listener.onCompleted(completeButton);
        }
    }

    /** Handed to BlockingStep.onBackClicked; goToPrevStep() moves the stepper back. */
    public class OnBackClickedCallback {

        OnBackClickedCallback() {
        }

        public void goToPrevStep() {
            if (currentStep == firstStep()) {
                listener.onReturn();
            } else {
                selectStep(currentStep - forward());
            }
        }
    }

    private static final StepperListener NO_LISTENER = new StepperListener() {
        @Override
        public void onCompleted(View completeButton) {
        }

        @Override
        public void onError(VerificationError verificationError) {
        }

        @Override
        public void onStepSelected(int newStepPosition) {
        }

        @Override
        public void onReturn() {
        }
    };

    private final StepPager pager;
    private final Button backButton;
    private final RightNavigationButton nextButton;
    private final RightNavigationButton completeButton;
    private final TextView positionText;
    private final LinearLayout progressPanel;
    private final TextView progressMessage;

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener = NO_LISTENER;
    private int currentStep;

    /**
     * The attrs only reach LinearLayout here, so ms_* layout attributes such as ms_stepperType or
     * ms_showBackButtonOnFirstStep have no effect, unlike the library, which reads them.
     */
    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout content = new FrameLayout(context);
        pager = new StepPager(context);
        pager.setId(libraryId("ms_stepPager"));
        // The current step is this layout's own state, set again with every setAdapter.
        pager.setSaveEnabled(false);
        content.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressPanel = new LinearLayout(context);
        progressPanel.setOrientation(VERTICAL);
        progressPanel.setGravity(Gravity.CENTER);
        progressPanel.setBackgroundColor(Color.argb(200, 0, 0, 0));
        progressPanel.setClickable(true);
        progressPanel.addView(new ProgressBar(context));
        progressMessage = new TextView(context);
        progressMessage.setTextColor(Color.WHITE);
        progressMessage.setGravity(Gravity.CENTER);
        progressPanel.addView(progressMessage);
        progressPanel.setVisibility(GONE);
        content.addView(progressPanel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        bar.setPadding(pad, pad, pad, pad);

        // Back shows on every step here, the first included, while the library hides it on the
        // first step unless ms_showBackButtonOnFirstStep is set.
        backButton = new Button(context);
        backButton.setId(libraryId("ms_stepPrevButton"));
        // The button labels are fixed here, while the library also takes them from ms_* attributes
        // and from the adapter's per-step view models.
        backButton.setText("Back");
        backButton.setOnClickListener(v -> onBackClicked());
        bar.addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        positionText = new TextView(context);
        positionText.setGravity(Gravity.CENTER);
        bar.addView(positionText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        nextButton = new RightNavigationButton(context);
        nextButton.setId(libraryId("ms_stepNextButton"));
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> onNextClicked());
        bar.addView(nextButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        completeButton = new RightNavigationButton(context);
        completeButton.setId(libraryId("ms_stepCompleteButton"));
        completeButton.setText("Complete");
        completeButton.setOnClickListener(v -> onCompleteClicked());
        bar.addView(completeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateNavigation();
    }

    public void setAdapter(AbstractFragmentStepAdapter stepAdapter) {
        adapter = stepAdapter;
        currentStep = firstStep();
        pager.setAdapter(stepAdapter);
        pager.setCurrentItem(currentStep, false);
        updateNavigation();
        if (stepAdapter != null && stepAdapter.getCount() > 0) {
            // The first step's fragment is created by the pager's next layout pass.
            post(() -> announceStep(currentStep));
        }
    }

    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void setListener(StepperListener stepperListener) {
        listener = stepperListener != null ? stepperListener : NO_LISTENER;
    }

    /** Covers the steps with a progress message and locks the navigation until hideProgress(). */
    public void showProgress(String message) {
        progressMessage.setText(message);
        progressPanel.setVisibility(VISIBLE);
        setNavigationEnabled(false);
    }

    public void hideProgress() {
        progressPanel.setVisibility(GONE);
        setNavigationEnabled(true);
    }

    private void onNextClicked() {
        Step step = verifyCurrentStep();
        if (step == null) {
            return;
        }
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onNextClicked(new OnNextClickedCallback());
        } else {
            selectStep(currentStep + forward());
        }
    }

    private void onCompleteClicked() {
        Step step = verifyCurrentStep();
        if (step == null) {
            return;
        }
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onCompleteClicked(new OnCompleteClickedCallback());
        } else {
            listener.onCompleted(completeButton);
        }
    }

    private void onBackClicked() {
        Step step = currentStepInstance();
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onBackClicked(callback);
        } else {
            callback.goToPrevStep();
        }
    }

    /** The current step when it verifies, else null after reporting its error. */
    private Step verifyCurrentStep() {
        Step step = currentStepInstance();
        if (step == null) {
            return null;
        }
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            listener.onError(error);
            return null;
        }
        return step;
    }

    private Step currentStepInstance() {
        return adapter == null ? null : adapter.findStep(currentStep);
    }

    private void selectStep(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount() || position == currentStep) {
            return;
        }
        currentStep = position;
        pager.setCurrentItem(position, true);
        updateNavigation();
        announceStep(position);
    }

    private void announceStep(int position) {
        if (position != currentStep) {
            return;
        }
        Step step = currentStepInstance();
        if (step != null) {
            step.onSelected();
        }
        listener.onStepSelected(position);
    }

    private void updateNavigation() {
        int count = adapter == null ? 0 : adapter.getCount();
        boolean last = count == 0 || currentStep == firstStep() + forward() * (count - 1);
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);
        // The library shows the position as tabs, dots or a progress bar chosen by ms_stepperType,
        // but here it is only this text, so step 2 of 5 reads "2 / 5".
        positionText.setText(count == 0 ? "" : (forward() * (currentStep - firstStep()) + 1) + " / " + count);
    }

    /** Right to left, the steps run from the last page (on the right) towards the first. */
    private int forward() {
        return getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -1 : 1;
    }

    private int firstStep() {
        return forward() > 0 || adapter == null ? 0 : adapter.getCount() - 1;
    }

    private void setNavigationEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        completeButton.setEnabled(enabled);
    }

    /** The ids this library declares in its resources (res/values/ids_stubs.xml), as merged into the app. */
    private int libraryId(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /** The steps move only through the buttons, never by swiping, so none is left unverified. */
    private static final class StepPager extends ViewPager {

        StepPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }
}
