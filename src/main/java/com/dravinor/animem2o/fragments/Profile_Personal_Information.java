package com.dravinor.animem2o.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.OnFragmentInteractionListener;
import com.dravinor.animem2o.model.ModelProfile;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import support.shared.fragment.util.FragmentHelper;

/**
 * Fragment that edits the profile's "about you" text and sixteen answers. Fields are filled from
 * the host's data, and Save sends them back.
 */
public class Profile_Personal_Information extends Fragment {

    public OnFragmentInteractionListener listener;

    public EditText aboutYou;

    public EditText question1;
    public EditText question2;
    public EditText question3;
    public EditText question4;
    public EditText question5;
    public EditText question6;
    public EditText question7;
    public EditText question8;
    public EditText question9;
    public EditText question10;
    public EditText question11;
    public EditText question12;
    public EditText question13;
    public EditText question14;
    public EditText question15;
    public EditText question16;

    public MaterialButton saveButton;

    public ModelProfile.Content content;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener can attach. Any other host fails here, because
        // later steps call the listener without checking it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile__personal__information, container, false);

        // With no listener the fields stay unbound and no click handler is set, so
        // savePersonalInformation can't run against null views.
        if (listener == null) {
            return rootView;
        }

        aboutYou = rootView.findViewById(R.id.input_about_you);

        question1 = rootView.findViewById(R.id.input_question_1);
        question2 = rootView.findViewById(R.id.input_question_2);
        question3 = rootView.findViewById(R.id.input_question_3);
        question4 = rootView.findViewById(R.id.input_question_4);
        question5 = rootView.findViewById(R.id.input_question_5);
        question6 = rootView.findViewById(R.id.input_question_6);
        question7 = rootView.findViewById(R.id.input_question_7);
        question8 = rootView.findViewById(R.id.input_question_8);
        question9 = rootView.findViewById(R.id.input_question_9);
        question10 = rootView.findViewById(R.id.input_question_10);
        question11 = rootView.findViewById(R.id.input_question_11);
        question12 = rootView.findViewById(R.id.input_question_12);
        question13 = rootView.findViewById(R.id.input_question_13);
        question14 = rootView.findViewById(R.id.input_question_14);
        question15 = rootView.findViewById(R.id.input_question_15);
        question16 = rootView.findViewById(R.id.input_question_16);

        saveButton = rootView.findViewById(R.id.save_personal_informations);

        // The object returned here is the one the save callback updates in place after the server
        // confirms the save.
        content = listener.getData();

        aboutYou.setText(content.getAboutYou());

        question1.setText(content.getQuestions().getQuestion1());
        question2.setText(content.getQuestions().getQuestion2());
        question3.setText(content.getQuestions().getQuestion3());
        question4.setText(content.getQuestions().getQuestion4());
        question5.setText(content.getQuestions().getQuestion5());
        question6.setText(content.getQuestions().getQuestion6());
        question7.setText(content.getQuestions().getQuestion7());
        question8.setText(content.getQuestions().getQuestion8());
        question9.setText(content.getQuestions().getQuestion9());
        question10.setText(content.getQuestions().getQuestion10());
        question11.setText(content.getQuestions().getQuestion11());
        question12.setText(content.getQuestions().getQuestion12());
        question13.setText(content.getQuestions().getQuestion13());
        question14.setText(content.getQuestions().getQuestion14());
        question15.setText(content.getQuestions().getQuestion15());
        question16.setText(content.getQuestions().getQuestion16());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePersonalInformation(Profile_Personal_Information.this);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onCreateView checks this field, so a view created after detach stays inert.
        listener = null;
    }

    /**
     * Save Personal Information
     */
    public static void savePersonalInformation(final Profile_Personal_Information fragment) {
        // Progress is shown first. Every early return and every response path must call
        // setContentVisibility to undo it.
        fragment.listener.setDataLoadProgress();

        final String about_you = fragment.aboutYou.getText().toString();

        // An empty "about you" is allowed. Otherwise the length must be 30 to 500 inclusive: 29 is
        // rejected, 30 and 500 pass, 501 is rejected. Length counts UTF-16 chars, not visible
        // letters.
        if (!about_you.isEmpty() && ((about_you.length() < 30) || (about_you.length() > 500))) {
            fragment.aboutYou.setError("يجب أن تختوي خانة عرف عن نفسك بين 30 حرف و 500 حرف.");
            FragmentHelper.startAnimation(fragment, R.anim.shake_input, fragment.aboutYou);
            // Content is restored because no request is sent on this path.
            fragment.listener.setContentVisibility();
            return;
        }

        // Answers get no validation; empty answers are sent as empty strings.
        final String questionOne = fragment.question1.getText().toString();
        final String questionTwo = fragment.question2.getText().toString();
        final String questionThree = fragment.question3.getText().toString();
        final String questionFour = fragment.question4.getText().toString();
        final String questionFive = fragment.question5.getText().toString();
        final String questionSix = fragment.question6.getText().toString();
        final String questionSeven = fragment.question7.getText().toString();
        final String questionEight = fragment.question8.getText().toString();
        final String questionNine = fragment.question9.getText().toString();
        final String questionTen = fragment.question10.getText().toString();
        final String questionEleven = fragment.question11.getText().toString();
        final String questionTwelve = fragment.question12.getText().toString();
        final String questionThirteen = fragment.question13.getText().toString();
        final String questionFourteen = fragment.question14.getText().toString();
        final String questionFifteen = fragment.question15.getText().toString();
        final String questionSixteen = fragment.question16.getText().toString();

        // The server reads positional keys. args[0] is the user id, args[1] is the about text, and
        // answer n goes in args[n+1], e.g. answer 16 is args[17]. Reordering these shifts every
        // field on the server.
        Map<String, String> map = new HashMap<>();
        map.put("args[0]", String.valueOf(fragment.content.getUserID()));
        map.put("args[1]", about_you);
        map.put("args[2]", questionOne);
        map.put("args[3]", questionTwo);
        map.put("args[4]", questionThree);
        map.put("args[5]", questionFour);
        map.put("args[6]", questionFive);
        map.put("args[7]", questionSix);
        map.put("args[8]", questionSeven);
        map.put("args[9]", questionEight);
        map.put("args[10]", questionNine);
        map.put("args[11]", questionTen);
        map.put("args[12]", questionEleven);
        map.put("args[13]", questionTwelve);
        map.put("args[14]", questionThirteen);
        map.put("args[15]", questionFourteen);
        map.put("args[16]", questionFifteen);
        map.put("args[17]", questionSixteen);

        // The callback gets the same strings that were sent. On success the cached content then
        // matches what the server stored, even if the fields change meanwhile.
        ApiClient.getSystemService().update_personal_information("member", "update_personal_information", map)
                .a(new Profile_Personal_Information$2(fragment, about_you, questionOne, questionTwo, questionThree,
                        questionFour, questionFive, questionSix, questionSeven, questionEight, questionNine,
                        questionTen, questionEleven, questionTwelve, questionThirteen, questionFourteen,
                        questionFifteen, questionSixteen));
    }

    /**
     * Static accessor used by the response handler.
     */
    public static ModelProfile.Content getContent(Profile_Personal_Information fragment) {
        return fragment.content;
    }

    public static OnFragmentInteractionListener getListener(Profile_Personal_Information fragment) {
        return fragment.listener;
    }
}
