/*
 * Gson maps the slider reply: a JSON array under "response", each element giving one slide's title
 * and image. A missing key leaves the list null rather than empty.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SliderModel {

    @SerializedName("response")
    @Expose
    public List<Response> response = null;

    public List<Response> getResponse() {
        return response;
    }

    /**
     * One slide: its picture and a title.
     */
    public static class Response {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("image")
        @Expose
        public String image;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }
    }
}
