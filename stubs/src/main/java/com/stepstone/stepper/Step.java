// Stand-in for the material-stepper library (com.stepstone.stepper): one page of a StepperLayout.
package com.stepstone.stepper;

public interface Step {

    /** Returns null when the step's input is valid, else the error that keeps the stepper on this step. */
    VerificationError verifyStep();

    /** Called when the step becomes the current one. */
    void onSelected();

    /** Called with the error verifyStep() returned. */
    void onError(VerificationError error);
}
