/*
 * Gson maps the profile reply onto these nested public classes. The root holds an "Error" string
 * and a "response" object, Response carries a type string and the member's Content, and Content
 * nests the Questions answers. Each @SerializedName string, not the Java field name, decides which
 * JSON key fills a field, and @Expose only has an effect when the Gson instance is built to
 * exclude fields lacking it. A key missing from the reply leaves its field at the Java default
 * (null for objects and Strings, 0 for ints), since no field here has an initializer. Getters
 * return the fields unchanged, while the setters on Content and Questions edit the parsed object
 * in place.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Both fields are public, so code may read them directly or through the getters, and neither route
 * checks for null.
 */
public class ModelProfile {

    /**
     * The key is "Error" with a capital E, and Gson matches names case-sensitively, so a reply
     * sending "error" would leave this field null.
     */
    @SerializedName("Error")
    @Expose
    public String error;
    /**
     * Null when the reply has no "response" key, so check it before calling getType() or
     * getContent() on it.
     */
    @SerializedName("response")
    @Expose
    public Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        /** "success" when content holds the member. */
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("content")
        @Expose
        public Content content;

        /**
         * Compare with "success".equals(getType()) rather than the reverse, because type is null
         * when the key is missing.
         */
        public String getType() {
            return type;
        }

        /**
         * Returns null if the reply has no "content" key, because Gson creates nested objects only
         * for keys it actually reads.
         */
        public Content getContent() {
            return content;
        }
    }

    /**
     * The member's account. The String fields are always sent ("" when unset); sex is "male",
     * "female" or "".
     */
    public static class Content {

        @SerializedName("mail")
        @Expose
        public String mail;
        @SerializedName("username")
        @Expose
        public String username;
        /**
         * An absent key leaves userID at 0, so 0 can't be told apart from a missing ID. A number
         * outside int range makes Gson fail the whole parse rather than just this field.
         */
        @SerializedName("userID")
        @Expose
        public int userID;
        /**
         * Unlike mail, username and userID, which only have getters, the token can be replaced on
         * this object through setToken.
         */
        @SerializedName("token")
        @Expose
        public String token;
        @SerializedName("picture")
        @Expose
        public String picture;
        @SerializedName("cover")
        @Expose
        public String cover;
        /**
         * The JSON key "show_name" binds to showName through the annotation. Renaming the Java
         * field is harmless, but changing the string breaks binding and leaves the field null.
         */
        @SerializedName("show_name")
        @Expose
        public String showName;
        @SerializedName("fullname")
        @Expose
        public String fullname;
        @SerializedName("birth_date")
        @Expose
        public String birthDate;
        @SerializedName("sex")
        @Expose
        public String sex;
        @SerializedName("last_active")
        @Expose
        public String lastActive;
        @SerializedName("rank")
        @Expose
        public String rank;
        @SerializedName("joined_us")
        @Expose
        public String joindeUs;
        /**
         * Like userID, these counts fall back to 0 when their keys are absent.
         */
        @SerializedName("acount_points")
        @Expose
        public int acountPoints;
        @SerializedName("number_favorites")
        @Expose
        public int numberFavorites;
        @SerializedName("number_done")
        @Expose
        public int numberDone;
        @SerializedName("number_rating")
        @Expose
        public int numberRating;
        @SerializedName("about_you")
        @Expose
        public String aboutYou;
        /**
         * Null when the reply has no "questions" object, so check it before calling any
         * getQuestionN().
         */
        @SerializedName("questions")
        @Expose
        public Questions questions;

        public String getMail() {
            return mail;
        }

        public String getUsername() {
            return username;
        }

        public int getUserID() {
            return userID;
        }

        public String getToken() {
            return token;
        }

        /**
         * setToken, setPicture, setCover, setShowName and setAboutYou change this Content in
         * place, so every holder of the same object sees the new value.
         */
        public void setToken(String token) {
            this.token = token;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public String getFullname() {
            return fullname;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getSex() {
            return sex;
        }

        public String getLastActive() {
            return lastActive;
        }

        public String getRank() {
            return rank;
        }

        public String getJoindeUs() {
            return joindeUs;
        }

        public int getAcountPoints() {
            return acountPoints;
        }

        public int getNumberFavorites() {
            return numberFavorites;
        }

        public int getNumberDone() {
            return numberDone;
        }

        public int getNumberRating() {
            return numberRating;
        }

        public String getAboutYou() {
            return aboutYou;
        }

        public void setAboutYou(String aboutYou) {
            this.aboutYou = aboutYou;
        }

        public Questions getQuestions() {
            return questions;
        }
    }

    /** Answers to the sixteen profile questions. */
    public static class Questions {

        /**
         * question1 to question16 map one to one onto the keys "question1" to "question16", and
         * each stays null if its key is absent.
         */
        @SerializedName("question1")
        @Expose
        public String question1;
        @SerializedName("question2")
        @Expose
        public String question2;
        @SerializedName("question3")
        @Expose
        public String question3;
        @SerializedName("question4")
        @Expose
        public String question4;
        @SerializedName("question5")
        @Expose
        public String question5;
        @SerializedName("question6")
        @Expose
        public String question6;
        @SerializedName("question7")
        @Expose
        public String question7;
        @SerializedName("question8")
        @Expose
        public String question8;
        @SerializedName("question9")
        @Expose
        public String question9;
        @SerializedName("question10")
        @Expose
        public String question10;
        @SerializedName("question11")
        @Expose
        public String question11;
        @SerializedName("question12")
        @Expose
        public String question12;
        @SerializedName("question13")
        @Expose
        public String question13;
        @SerializedName("question14")
        @Expose
        public String question14;
        @SerializedName("question15")
        @Expose
        public String question15;
        @SerializedName("question16")
        @Expose
        public String question16;

        /**
         * Each answer has a matching getter and setter, and the setters accept any String, null
         * included, without checks.
         */
        public String getQuestion1() {
            return question1;
        }

        public void setQuestion1(String question1) {
            this.question1 = question1;
        }

        public String getQuestion2() {
            return question2;
        }

        public void setQuestion2(String question2) {
            this.question2 = question2;
        }

        public String getQuestion3() {
            return question3;
        }

        public void setQuestion3(String question3) {
            this.question3 = question3;
        }

        public String getQuestion4() {
            return question4;
        }

        public void setQuestion4(String question4) {
            this.question4 = question4;
        }

        public String getQuestion5() {
            return question5;
        }

        public void setQuestion5(String question5) {
            this.question5 = question5;
        }

        public String getQuestion6() {
            return question6;
        }

        public void setQuestion6(String question6) {
            this.question6 = question6;
        }

        public String getQuestion7() {
            return question7;
        }

        public void setQuestion7(String question7) {
            this.question7 = question7;
        }

        public String getQuestion8() {
            return question8;
        }

        public void setQuestion8(String question8) {
            this.question8 = question8;
        }

        public String getQuestion9() {
            return question9;
        }

        public void setQuestion9(String question9) {
            this.question9 = question9;
        }

        public String getQuestion10() {
            return question10;
        }

        public void setQuestion10(String question10) {
            this.question10 = question10;
        }

        public String getQuestion11() {
            return question11;
        }

        public void setQuestion11(String question11) {
            this.question11 = question11;
        }

        public String getQuestion12() {
            return question12;
        }

        public void setQuestion12(String question12) {
            this.question12 = question12;
        }

        public String getQuestion13() {
            return question13;
        }

        public void setQuestion13(String question13) {
            this.question13 = question13;
        }

        public String getQuestion14() {
            return question14;
        }

        public void setQuestion14(String question14) {
            this.question14 = question14;
        }

        public String getQuestion15() {
            return question15;
        }

        public void setQuestion15(String question15) {
            this.question15 = question15;
        }

        public String getQuestion16() {
            return question16;
        }

        public void setQuestion16(String question16) {
            this.question16 = question16;
        }
    }
}
