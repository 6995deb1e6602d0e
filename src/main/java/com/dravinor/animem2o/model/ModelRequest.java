/*
 * Gson maps the request-list reply: a JSON array under "response" whose elements each wrap one
 * "Post" object with a title and a type. The list has no default beyond null, so a reply without
 * the key leaves getResponse() null and callers must check it before iterating.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelRequest {

    @SerializedName("response")
    @Expose
    public List<Response> response = null;

    public List<Response> getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("Post")
        @Expose
        public Post post;

        public Post getPost() {
            return post;
        }
    }

    public static class Post {

        @SerializedName("title")
        @Expose
        public String title;
        /** "queue" while waiting, "done" once added. */
        @SerializedName("type")
        @Expose
        public String type;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
