/*
 * Gson maps the episode replies onto these classes. The top level holds an optional error text and
 * a list of entries, each pairing a Post with its MetaFields. Fields bind by their @SerializedName
 * keys, so any key missing from a reply leaves its field null, including the list, the counters
 * and the flags.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelEpisode {

    /**
     * Filled only when the reply has an "Error" key; Gson matches the capital E exactly.
     */
    @SerializedName("Error")
    @Expose
    public String error;
    /**
     * Stays null, not empty, when the reply has no response key, so callers must check before
     * iterating.
     */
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
     * One list entry, built from that entry's separate Post and Meta_fields objects.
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
     * Ids arrive as strings, so they can go straight into the String args of
     * ApiService.getEpisode.
     */
    public static class Post {

        @SerializedName("ID")
        @Expose
        public String iD;
        @SerializedName("post_title")
        @Expose
        public String postTitle;
        /** URL-encoded slug source. */
        @SerializedName("post_name")
        @Expose
        public String postName;
        /**
         * Kept as the server's text; nothing here parses it as a date.
         */
        @SerializedName("post_date")
        @Expose
        public String postDate;
        /** Id of the next episode of the same anime, absent for the last one. */
        @SerializedName("next_episode")
        @Expose
        public String nextEpisode;
        /** Id of the previous episode, absent for the first one. */
        @SerializedName("prev_episode")
        @Expose
        public String prevEpisode;

        public String getID() {
            return iD;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public String getPostName() {
            return postName;
        }

        public String getPostDate() {
            return postDate;
        }

        public String getNextEpisode() {
            return nextEpisode;
        }

        public String getPrevEpisode() {
            return prevEpisode;
        }
    }

    /**
     * Per-episode extras, including the current member's flags when a user id was sent.
     */
    public static class MetaFields {

        @SerializedName("thumb")
        @Expose
        public String thumb;
        @SerializedName("episode_screenshoot")
        @Expose
        public String episodeScreenshoot;
        @SerializedName("anime_name")
        @Expose
        public String animeName;
        @SerializedName("episode_number")
        @Expose
        public String episodeNumber;
        /** Id of the anime the episode belongs to. */
        @SerializedName("source_id")
        @Expose
        public String sourceId;
        /**
         * Boxed counts: an absent value stays null, and unboxing it into an int throws
         * NullPointerException.
         */
        @SerializedName("like_size")
        @Expose
        public Integer like_size;
        @SerializedName("dislike_size")
        @Expose
        public Integer dislike_size;
        @SerializedName("reported")
        @Expose
        public Boolean reported;
        /**
         * Boxed flags, null when absent; treating null as false needs Boolean.TRUE.equals rather
         * than unboxing.
         */
        @SerializedName("liked")
        @Expose
        public Boolean liked;
        @SerializedName("disliked")
        @Expose
        public Boolean disliked;
        /** Absolute addresses of the video servers. */
        @SerializedName("servers_watching")
        @Expose
        public List<String> serversWatching = null;

        public String getThumb() {
            return thumb;
        }

        public String getEpisodeScreenshoot() {
            return episodeScreenshoot;
        }

        public String getAnimeName() {
            return animeName;
        }

        public String getEpisodeNumber() {
            return episodeNumber;
        }

        public String getSourceId() {
            return sourceId;
        }

        public Integer getLike_size() {
            return like_size;
        }

        public Integer getDislike_size() {
            return dislike_size;
        }

        public Boolean getReported() {
            return reported;
        }

        public Boolean getLiked() {
            return liked;
        }

        public Boolean getDisliked() {
            return disliked;
        }

        public List<String> getServersWatching() {
            return serversWatching;
        }
    }
}
