// Stand-in for the material-stepper library (com.stepstone.stepper): a step that decides itself when the stepper moves on.
package com.stepstone.stepper;

public interface BlockingStep extends Step {

    /** Called on Next once verifyStep() passed; the stepper moves only when the callback's goToNextStep() runs. */
    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    /** Called on Complete once verifyStep() passed; the flow ends only when the callback's complete() runs. */
    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    /** Called on Back; the stepper goes back only when the callback's goToPrevStep() runs. */
    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
