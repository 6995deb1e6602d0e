package com.dravinor.animem2o.fragments;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import d.e.d.u;
import d.e.d.x;

import j.I;
import j.b_2;
import j.d_2;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Handler for one save request. It keeps the sent values so they are copied into the cached
 * content only after the server confirms the save.
 */
public class Profile_Personal_Information$2 implements d_2<ResponseBody> {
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

    public Profile_Personal_Information$2(Profile_Personal_Information fragment, String aboutYou, String question1,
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
    public void a(b_2<ResponseBody> call, I<ResponseBody> response) {
        // Only a response passing both checks is parsed. Anything else falls through to the
        // generic message at the end.
        if (response.a() && response.b != null) {
            try {
                // Reading the body can throw IOException. That case is caught below and shown with
                // the same generic message.
                u jsonResults = new x().a(response.b.string());
                String errors = jsonResults.e().a("Error").g();
                String success = jsonResults.e().a("response").e().a("content").g();
                // Success needs both an empty "Error" and response.content equal to "success". A
                // non-empty Error still counts as a failure even if content says success.
                if (errors.isEmpty() && success.equals("success")) {
                    // Cached content is changed only on confirmed success. After a failed save it
                    // keeps the old values, while the fields still show the user's edits.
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

                    Profile_Personal_Information.getListener(this.fragment).setDoneLoadProgress();
                    // The done indicator stays up for 1000 ms before the content is shown again.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Profile_Personal_Information.getListener(Profile_Personal_Information$2.this.fragment).setContentVisibility();
                        }
                    }, 1000L);
                    return;
                }
                // The server's Error text is shown when present, otherwise the generic message. 1
                // is the value of Toast.LENGTH_LONG.
                Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
                Toast.makeText(this.fragment.getContext(), errors.isEmpty() ? "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا." : errors, 1).show();
                return;
            } catch (IOException e) {
                Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
                Toast.makeText(this.fragment.getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", 1).show();
                return;
            }
        }
        Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
        Toast.makeText(this.fragment.getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", 1).show();
    }

    /**
     * On transport failure the content is restored and the generic message shown. Cached content
     * is not touched.
     */
    @Override
    public void a(b_2<ResponseBody> call, Throwable t) {
        Profile_Personal_Information.getListener(this.fragment).setContentVisibility();
        Toast.makeText(this.fragment.getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", 1).show();
    }
}
