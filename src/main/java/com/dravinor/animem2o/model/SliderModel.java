package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SliderModel {

    @SerializedName("Error")
    @Expose
    public String error;
    @SerializedName("response")
    @Expose
    public List<Response> response = null;

    public String getError() {
        return error;
    }

    public List<Response> getResponse() {
        return response;
    }

    /**
     * One slide: its picture, a title, and what a tap opens ("anime", "news", "episode" with the
     * post id in ID, or "url" with the address in link).
     */
    public static class Response {

        @SerializedName("ID")
        @Expose
        public String iD;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("image")
        @Expose
        public String image;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("link")
        @Expose
        public String link;

        public String getID() {
            return iD;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }
    }
}
