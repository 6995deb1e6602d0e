/*
 * Gson maps the weekly release schedule: the root "response" object has one field per weekday,
 * each day holds an "episodes" array, and each Episode carries a thumbnail, next-episode label,
 * title and release timestamp, all as strings. Any day, list or value the reply omits stays null.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseModel {

    @SerializedName("response")
    @Expose
    public Response response;

    public Response getResponse() {
        return response;
    }

    /** The weekly schedule, one entry per day. */
    public static class Response {

        /**
         * Days are separate fields rather than a list, so callers pick a day by name, e.g.
         * getMonday(), and must null-check each one on its own.
         */
        @SerializedName("monday")
        @Expose
        public Day monday;
        @SerializedName("tuesday")
        @Expose
        public Day tuesday;
        @SerializedName("wednesday")
        @Expose
        public Day wednesday;
        @SerializedName("thursday")
        @Expose
        public Day thursday;
        @SerializedName("friday")
        @Expose
        public Day friday;
        @SerializedName("saturday")
        @Expose
        public Day saturday;
        @SerializedName("sunday")
        @Expose
        public Day sunday;

        public Day getMonday() {
            return monday;
        }

        public Day getTuesday() {
            return tuesday;
        }

        public Day getWednesday() {
            return wednesday;
        }

        public Day getThursday() {
            return thursday;
        }

        public Day getFriday() {
            return friday;
        }

        public Day getSaturday() {
            return saturday;
        }

        public Day getSunday() {
            return sunday;
        }
    }

    public static class Day {

        /**
         * Null, not an empty list, when a day's object has no "episodes" key.
         */
        @SerializedName("episodes")
        @Expose
        public List<Episode> episodes = null;

        public List<Episode> getEpisodes() {
            return episodes;
        }
    }

    public static class Episode {

        @SerializedName("thumb")
        @Expose
        public String thumb;
        @SerializedName("next_episode")
        @Expose
        public String nextEpisode;
        @SerializedName("title")
        @Expose
        public String title;
        /** Unix time in seconds of the next release. */
        @SerializedName("timestamp")
        @Expose
        public String timestamp;

        public String getThumb() {
            return thumb;
        }

        public String getNextEpisode() {
            return nextEpisode;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returned as the raw string, so callers parse it themselves: "1700000000" gives
         * Long.parseLong → 1700000000 s, times 1000 for milliseconds.
         */
        public String getTimestamp() {
            return timestamp;
        }
    }
}
