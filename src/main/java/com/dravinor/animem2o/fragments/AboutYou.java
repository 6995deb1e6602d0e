package com.dravinor.animem2o.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.stepstone.stepper.StepperLayout;

import d.h.a.p;

public class AboutYou extends Fragment implements d.h.a.a_2 {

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

        // a() reads these fields, so it must not run before onCreateView has set them.
        firstInput = view.findViewById(R.id.input_first);
        secondInput = view.findViewById(R.id.input_seconde);
        thirdInput = view.findViewById(R.id.input_third);
        fourthInput = view.findViewById(R.id.input_fourth);
        return view;
    }

    @Override
    public void a(StepperLayout.g_2 callback) {
            callback.a();
    }

    @Override
    public void a(StepperLayout.e_2 callback) {
        callback.a();
    }

    @Override
    public void a(StepperLayout.c_2 callback) {
        callback.a();
    }

    @Override
    public void a(p result) {

    }

    @Override
    public void c() {

    }

    /**
     * Both fields are optional: an empty value skips its check, and only a non-empty one must fit
     * 4–20 (name) or 3–20 (job) characters. The first failing field gets the error and focus and
     * ends the check, so the job field is never checked while the name is bad. Returns null when
     * both pass.
     */
    @Override
    public p a() {

        String imiYou = firstInput.getText().toString();
        String jobYou = fourthInput.getText().toString();

        if (!imiYou.isEmpty()){
            // التحقق من الاسم كحد أقصى من 4 حتى 20 حرف
            if (imiYou.length() < 4 || imiYou.length() > 20){
                d.a.a.a.a_2.a(AboutYou.this, R.anim.shake_input, firstInput);
                firstInput.setError("يجب أن يتراوح بين 4 و 20 حرف.");
                firstInput.requestFocus();
                return new p("FAILURE");
            }
        }

        // This is reached only once the name passes, so it clears an error left from an earlier
        // attempt.
        firstInput.setError(null);

        if (!jobYou.isEmpty()){
            // التحقق من المهنه والمجال كحد أقصى من 3 حتى 20 حرف
            if (jobYou.length() < 3 || jobYou.length() > 20){
                d.a.a.a.a_2.a(AboutYou.this, R.anim.shake_input, fourthInput);
                fourthInput.setError("يجب أن يتراوح بين 3 و 20 حرف.");
                fourthInput.requestFocus();
                return new p("FAILURE");
            }
        }

        fourthInput.setError(null);


        return null;
    }
}
