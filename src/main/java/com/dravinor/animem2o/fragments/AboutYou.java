/*
 * Provides one step of a stepstone StepperLayout wizard that holds four text fields and checks the
 * length of two of them. onCreateView inflates the layout and binds the fields. verifyStep then
 * checks the first and fourth fields, and the first one that fails is shaken, marked and focused.
 * The back, next and complete callbacks simply pass control on to the stepper.
 */
package com.dravinor.animem2o.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import support.shared.fragment.util.FragmentHelper;

public class AboutYou extends Fragment implements BlockingStep {

    /**
     * These fields are public and stay null until onCreateView binds them to the inflated layout.
     */
    public EditText firstInput;
    public EditText secondInput , thirdInput , fourthInput;

    /**
     * A simple {@link Fragment} subclass.
     */
    public AboutYou() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_you, container, false);

        // verifyStep() reads these fields, so it must not run before onCreateView has set them.
        firstInput = view.findViewById(R.id.input_first);
        secondInput = view.findViewById(R.id.input_seconde);
        thirdInput = view.findViewById(R.id.input_third);
        fourthInput = view.findViewById(R.id.input_fourth);
        return view;
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
            callback.goToNextStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        callback.complete();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onError(VerificationError result) {

    }

    @Override
    public void onSelected() {

    }

    @Override
    public VerificationError verifyStep() {

        // Only the first and fourth fields are read here, and the text is checked exactly as
        // typed, without trimming.
        String realName = firstInput.getText().toString();
        String jobYou = fourthInput.getText().toString();

        // An empty name skips the check, so the field is optional. When text is present its length
        // must be 4 to 20: "Ali" (3) fails, "Ahmad" (5) passes, and a 21-character name fails.
        if (!realName.isEmpty()){
            // التحقق من الاسم كحد أقصى من 4 حتى 20 حرف
            if (realName.length() < 4 || realName.length() > 20){
                FragmentHelper.startAnimation(AboutYou.this, R.anim.shake_input, firstInput);
                firstInput.setError("يجب أن يتراوح بين 4 و 20 حرف.");
                firstInput.requestFocus();
                return new VerificationError("FAILURE");
            }
        }

        // This clears any mark left by an earlier failed attempt, and runs both when the name is
        // empty and when it is in range.
        firstInput.setError(null);

        // The job check is reached only after the name has passed, so at most one field is flagged
        // per call. Its range is 3 to 20, so "Dev" passes and "IT" fails.
        if (!jobYou.isEmpty()){
            // التحقق من المهنه والمجال كحد أقصى من 3 حتى 20 حرف
            if (jobYou.length() < 3 || jobYou.length() > 20){
                FragmentHelper.startAnimation(AboutYou.this, R.anim.shake_input, fourthInput);
                fourthInput.setError("يجب أن يتراوح بين 3 و 20 حرف.");
                fourthInput.requestFocus();
                return new VerificationError("FAILURE");
            }
        }

        fourthInput.setError(null);


        // Returning null reports the step as valid.
        return null;
    }
}
