/*
 * Gson maps the news replies onto these classes: a list of entries, each pairing a Post with its
 * MetaFields. Keys missing from a reply leave their fields null. There is no error field here,
 * unlike ModelEpisode.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelNews {

    /**
     * Null rather than empty when the reply has no response key.
     */
    @SerializedName("response")
    @Expose
    public List<Response> response = null;

    public List<Response> getResponse() {
        return response;
    }

    /**
     * One list entry, built from its Post and Meta_fields objects.
     */
    public static class Response {

        @SerializedName("Post")
        @Expose
        public Post post;
        @SerializedName("Meta_fields")
        @Expose
        public MetaFields metaFields;

        public Post getPost() {
            return post;
        }

        public MetaFields getMetaFields() {
            return metaFields;
        }
    }

    /**
     * Values arrive as text; the id is a string, ready for ApiService.getPostNews.
     */
    public static class Post {

        @SerializedName("ID")
        @Expose
        public String iD;
        @SerializedName("post_title")
        @Expose
        public String postTitle;
        @SerializedName("post_date")
        @Expose
        public String postDate;
        /**
         * Passed through as sent; this class does not interpret it.
         */
        @SerializedName("post_type")
        @Expose
        public String postType;
        /** URL-encoded address of the post. */
        @SerializedName("post_link")
        @Expose
        public String postLink;
        /** HTML body. */
        @SerializedName("post_content")
        @Expose
        public String postContent;
        /** Trailer page address, or absent. */
        @SerializedName("post_trailer")
        @Expose
        public String postTrailer;

        public String getID() {
            return iD;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public String getPostDate() {
            return postDate;
        }

        public String getPostType() {
            return postType;
        }

        public String getPostLink() {
            return postLink;
        }

        public String getPostContent() {
            return postContent;
        }

        public String getPostTrailer() {
            return postTrailer;
        }
    }

    /**
     * Only the thumbnail address is read from Meta_fields; other keys there are ignored by Gson.
     */
    public static class MetaFields {

        @SerializedName("thumb")
        @Expose
        public String thumb;

        public String getThumb() {
            return thumb;
        }
    }
}
