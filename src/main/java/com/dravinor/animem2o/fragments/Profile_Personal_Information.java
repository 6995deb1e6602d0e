/*
 * Shows an editable "about you" text and sixteen question answers, filled from the profile content
 * the host activity returns through OnFragmentInteractionListener.getData(). The save button
 * checks the about text's length, then sends the user id and all seventeen texts to the
 * update_personal_information endpoint. The nested callback keeps a copy of exactly what was sent
 * and writes it back into that same content object only when the server reports success. The
 * host's progress methods frame each save: setDataLoadProgress at the start, and
 * setContentVisibility on every outcome, after a one-second done state on success.
 */
package com.dravinor.animem2o.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.OnFragmentInteractionListener;
import com.dravinor.animem2o.model.ModelProfile;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import support.shared.fragment.util.FragmentHelper;

public class Profile_Personal_Information extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; supplies the profile content and the switches
     * between loading, done and content states.
     */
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

    /**
     * The object returned by listener.getData(); the callback mutates it in place after a
     * confirmed save, so field edits reach it only through the server round trip.
     */
    public ModelProfile.Content content;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener interface, otherwise attaching fails at
        // once with a RuntimeException naming the context.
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

        // When no listener is set, the view is returned with every field still null and no click
        // handler on the save button, so nothing can be saved from it.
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

        // Read once per view creation; the fields below start from whatever values this object
        // holds at that moment.
        content = listener.getData();

        aboutYou.setText(content.getAboutYou());

        // Each answer is read through content.getQuestions(), so that nested object must be
        // present for the view to be built.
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

        // The click passes this fragment to the static save method, which reads the field text at
        // click time rather than the values loaded above.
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
        // onCreateView checks this field to decide whether to bind the views.
        listener = null;
    }

    /**
     * Save Personal Information
     */
    public static void savePersonalInformation(final Profile_Personal_Information fragment) {
        // Progress is shown before validation, so each early return below must call
        // setContentVisibility to restore the content.
        fragment.listener.setDataLoadProgress();

        final String about_you = fragment.aboutYou.getText().toString();

        // An empty about text is accepted; otherwise it must be 30 to 500 characters inclusive, so
        // 29 or 501 characters are rejected and 30 or 500 pass.
        if (!about_you.isEmpty() && ((about_you.length() < 30) || (about_you.length() > 500))) {
            fragment.aboutYou.setError("يجب أن تختوي خانة عرف عن نفسك بين 30 حرف و 500 حرف.");
            // Besides the error text, the field gets the shake animation to draw attention to it.
            FragmentHelper.startAnimation(fragment, R.anim.shake_input, fragment.aboutYou);
            fragment.listener.setContentVisibility();
            return;
        }

        // The answers are not validated; empty answers are sent as empty strings.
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

        // Question n goes under key args[n+1], after the user id at args[0] and the about text at
        // args[1]; question 16 therefore lands at args[17].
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

        // The two fixed strings select the module and action on the server; the request runs
        // asynchronously and the UI stays in the progress state until the callback runs.
        ApiClient.getSystemService().update_personal_information("member", "update_personal_information", map)
                .enqueue(new UpdatePersonalInformationCallback(fragment, about_you, questionOne, questionTwo, questionThree,
                        questionFour, questionFive, questionSix, questionSeven, questionEight, questionNine,
                        questionTen, questionEleven, questionTwelve, questionThirteen, questionFourteen,
                        questionFifteen, questionSixteen));
    }

    /**
     * Static accessor used by the nested callback to reach the content object.
     */
    public static ModelProfile.Content getContent(Profile_Personal_Information fragment) {
        return fragment.content;
    }

    /**
     * Static accessor used by the nested callback to reach the host listener.
     */
    public static OnFragmentInteractionListener getListener(Profile_Personal_Information fragment) {
        return fragment.listener;
    }

/**
 * Holds the fragment and a snapshot of the submitted strings, so a success writes back what the
 * server accepted even if the fields were edited meanwhile.
 */
public static class UpdatePersonalInformationCallback implements Callback<ResponseBody> {
    public final Profile_Personal_Information fragment;
    public final String aboutYou;
    public final String question1;
    public final String question2;
    public final String question3;
    public final String question4;
    public final String question5;
    public final String question6;
    public final String question7;
    public final String question8;
    public final String question9;
    public final String question10;
    public final String question11;
    public final String question12;
    public final String question13;
    public final String question14;
    public final String question15;
    public final String question16;

    public UpdatePersonalInformationCallback(Profile_Personal_Information fragment, String aboutYou, String question1,
            String question2, String question3, String question4, String question5, String question6,
            String question7, String question8, String question9, String question10, String question11,
            String question12, String question13, String question14, String question15, String question16) {
        this.fragment = fragment;
        this.aboutYou = aboutYou;
        this.question1 = question1;
        this.question2 = question2;
        this.question3 = question3;
        this.question4 = question4;
        this.question5 = question5;
        this.question6 = question6;
        this.question7 = question7;
        this.question8 = question8;
        this.question9 = question9;
        this.question10 = question10;
        this.question11 = question11;
        this.question12 = question12;
        this.question13 = question13;
        this.question14 = question14;
        this.question15 = question15;
        this.question16 = question16;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A non-2xx status or a missing body skips parsing and ends with the generic message.
        if (response.isSuccessful() && response.body() != null) {
            try {
                // Reading the body can throw IOException. That case is caught below and shown with
                // the same generic message.
                // A reply that is not the expected JSON is caught there too.
                JsonElement jsonResults = new JsonParser().parse(response.body().string());
                // The reply must be a JSON object with a string "Error" and a nested
                // response.content string.
                String error = jsonResults.getAsJsonObject().get("Error").getAsString();
                String content = jsonResults.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();
                // Success needs both an empty Error and a content of exactly "success"; any other
                // combination is treated as a failure.
                if (error.isEmpty() && content.equals("success")) {
                    // The snapshot is written, not the current field text, keeping the model equal
                    // to the saved data.
                    Profile_Personal_Information.getContent(this.fragment).setAboutYou(this.aboutYou);

                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion1(this.question1);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion2(this.question2);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion3(this.question3);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion4(this.question4);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion5(this.question5);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion6(this.question6);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion7(this.question7);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion8(this.question8);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion9(this.question9);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion10(this.question10);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion11(this.question11);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion12(this.question12);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion13(this.question13);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion14(this.question14);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion15(this.question15);
                    Profile_Personal_Information.getContent(this.fragment).getQuestions().setQuestion16(this.question16);

                    // The done state stays visible for 1000 ms before the content returns, posted
                    // to the main looper.
                    Profile_Personal_Information.getListener(this.fragment).setDoneLoadProgress();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Profile_Personal_Information.getListener(UpdatePersonalInformationCallback.this.fragment).setContentVisibility();
                        }
                    }, 1000L);
                    return;
                }
                // The server's Error text is shown when present, otherwise the generic message.
                Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
                Toast.makeText(this.fragment.getContext(), error.isEmpty() ? "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا." : error, Toast.LENGTH_LONG).show();
                return;
            } catch (IOException | RuntimeException e) {
                Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
                Toast.makeText(this.fragment.getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
        Toast.makeText(this.fragment.getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Transport failures get the same treatment as an unsuccessful reply: content restored and
        // the generic message shown.
        Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
        Toast.makeText(this.fragment.getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
    }
}
}
