/*
 * Models a JSON reply that carries an optional error text and a list of entries, each pairing a
 * Post of text fields with a MetaFields of per-entry values. Gson fills each field from the JSON
 * key named in its @SerializedName. Every field also carries @Expose, which matters only when the
 * Gson instance excludes unmarked fields. Response equality and hashing depend only on the post
 * ID, so two entries with the same ID count as duplicates in lists and hash sets. The toString
 * methods print most fields through ToStringBuilder.
 */
package com.dravinor.animem2o.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

public class ModelAnime {

    /**
     * Filled from the capitalized JSON key "Error"; it stays null when the key is absent.
     */
    @SerializedName("Error")
    @Expose
    public String error;
    /**
     * Stays null, not an empty list, when the reply has no "response" key, so callers must check
     * for null before iterating.
     */
    @SerializedName("response")
    @Expose
    public List<Response> response = null;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the list itself, so any change a caller makes to it also changes this object.
     */
    public List<Response> getResponse() {
        return response;
    }

    public void setResponse(List<Response> response) {
        this.response = response;
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        // each call appends a field name and its value to the builder's buffer
        builder.append("error", error);
        builder.append("response", response);
        return builder.toString();
    }

    /**
     * Inner, non-static class, so Java code that creates one needs an enclosing ModelAnime, as in
     * modelAnime.new Response().
     */
    public class Response {

        /**
         * The post and the meta fields are read from the "Post" and "Meta_fields" objects of the
         * same array element; either one is null if its key is missing.
         */
        @SerializedName("Post")
        @Expose
        public Post post;
        @SerializedName("Meta_fields")
        @Expose
        public MetaFields metaFields;

        public Post getPost() {
            return post;
        }

        public void setPost(Post post) {
            this.post = post;
        }

        public MetaFields getMetaFields() {
            return metaFields;
        }

        public void setMetaFields(MetaFields metaFields) {
            this.metaFields = metaFields;
        }

        @Override
        public boolean equals(Object object) {
            boolean equal;
            // Two Response objects are equal when their post IDs are equal strings, even if their
            // meta fields differ; for example, IDs "12" and "12" give true. Both must hold a post
            // with a non-null ID, or a NullPointerException is thrown.
            if (object instanceof Response) {
                equal = getPost().getID().equals(((Response) object).getPost().getID());
            }
            else
                equal = super.equals(object);
            return equal;
        }

        @Override
        public int hashCode() {
            // Seed 7, multiplier 31. Example: ID "1" (hash 49) gives 31*7+49 = 266. Only the post ID
            // counts, as in equals.
            int result = 7;
            result = 31 * result + getPost().getID().hashCode();
            return result;
        }

        @Override
        public String toString() {
            ToStringBuilder builder = new ToStringBuilder(this);
            // each call appends a field name and its value to the builder's buffer
            builder.append("post", post);
            builder.append("metaFields", metaFields);
            return builder.toString();
        }

    }

    /**
     * Holds the data of one entry, read from the "Post" object; every field is text except the tag
     * list.
     */
    public class Post {

        /**
         * The only field that Response.equals and hashCode read. Because it is a String, "012" and
         * "12" count as different entries.
         */
        @SerializedName("ID")
        @Expose
        public String iD;
        @SerializedName("post_title")
        @Expose
        public String postTitle;
        @SerializedName("post_wallpaper")
        @Expose
        public String postWallpaper;
        @SerializedName("post_title_english")
        @Expose
        public String postTitleEnglish;
        @SerializedName("post_author")
        @Expose
        public String postAuthor;
        @SerializedName("anime_type")
        @Expose
        public String animeType;
        /**
         * Null when "anime_tags" is absent; a JSON array of strings becomes this list in the same
         * order.
         */
        @SerializedName("anime_tags")
        @Expose
        public List<String> animeTags = null;
        /**
         * Kept as raw text; no date parsing happens in this class.
         */
        @SerializedName("anime_date")
        @Expose
        public String animeDate;
        @SerializedName("anime_studio")
        @Expose
        public String animeStudio;
        @SerializedName("anime_season")
        @Expose
        public String animeSeason;
        /**
         * Kept as text. Gson also accepts a JSON number here and stores its string form, so "24"
         * and 24 both load, and the value must be parsed before any arithmetic.
         */
        @SerializedName("anime_episodes")
        @Expose
        public String animeEpisodes;
        @SerializedName("anime_story")
        @Expose
        public String animeStory;

        public String getID() {
            return iD;
        }

        public void setID(String iD) {
            this.iD = iD;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public void setPostTitle(String postTitle) {
            this.postTitle = postTitle;
        }

        public String getPostWallpaper() {
            return postWallpaper;
        }

        public void setPostWallpaper(String postWallpaper) {
            this.postWallpaper = postWallpaper;
        }

        public String getPostTitleEnglish() {
            return postTitleEnglish;
        }

        public void setPostTitleEnglish(String postTitleEnglish) {
            this.postTitleEnglish = postTitleEnglish;
        }

        public String getPostAuthor() {
            return postAuthor;
        }

        public void setPostAuthor(String postAuthor) {
            this.postAuthor = postAuthor;
        }

        public String getAnimeType() {
            return animeType;
        }

        public void setAnimeType(String animeType) {
            this.animeType = animeType;
        }

        public List<String> getAnimeTags() {
            return animeTags;
        }

        public void setAnimeTags(List<String> animeTags) {
            this.animeTags = animeTags;
        }

        public String getAnimeDate() {
            return animeDate;
        }

        public void setAnimeDate(String animeDate) {
            this.animeDate = animeDate;
        }

        public String getAnimeStudio() {
            return animeStudio;
        }

        public void setAnimeStudio(String animeStudio) {
            this.animeStudio = animeStudio;
        }

        public String getAnimeSeason() {
            return animeSeason;
        }

        public void setAnimeSeason(String animeSeason) {
            this.animeSeason = animeSeason;
        }

        public String getAnimeEpisodes() {
            return animeEpisodes;
        }

        public void setAnimeEpisodes(String animeEpisodes) {
            this.animeEpisodes = animeEpisodes;
        }

        public String getAnimeStory() {
            return animeStory;
        }

        public void setAnimeStory(String animeStory) {
            this.animeStory = animeStory;
        }

        @Override
        public String toString() {
            // Leaves out postWallpaper and postTitleEnglish, so those two never appear in the
            // printed form.
            ToStringBuilder builder = new ToStringBuilder(this);
            // each call appends a field name and its value to the builder's buffer
            builder.append("iD", iD);
            builder.append("postTitle", postTitle);
            builder.append("postAuthor", postAuthor);
            builder.append("animeStory", animeStory);
            builder.append("animeTags", animeTags);
            builder.append("animeType", animeType);
            builder.append("animeDate", animeDate);
            builder.append("animeStudio", animeStudio);
            builder.append("animeSeason", animeSeason);
            builder.append("animeEpisodes", animeEpisodes);
            return builder.toString();
        }

    }

    /**
     * Holds the per-entry values read from the "Meta_fields" object: mostly text, with one Integer
     * and three Boolean fields.
     */
    public class MetaFields {

        @SerializedName("thumb")
        @Expose
        public String thumb;
        /**
         * The views, ratings and ranks are Strings, so they load from either a JSON string or a
         * number and no numeric range is enforced. They compare as text until parsed, so "9" sorts
         * after "10".
         */
        @SerializedName("views")
        @Expose
        public String views;
        @SerializedName("rating_members")
        @Expose
        public String ratingMembers;
        @SerializedName("rating_global")
        @Expose
        public String ratingGlobal;
        @SerializedName("rating_mal")
        @Expose
        public String ratingMal;
        @SerializedName("rank_members")
        @Expose
        public String rankMembers;
        @SerializedName("rank_global")
        @Expose
        public String rankGlobal;
        @SerializedName("rank_mal")
        @Expose
        public String rankMal;
        /**
         * A wrapper type that stays null when "my_rating" is absent; unboxing it to int then
         * throws a NullPointerException.
         */
        @SerializedName("my_rating")
        @Expose
        public Integer my_rating;
        /**
         * favorited, reported and anime_done are Boolean wrappers that stay null when their keys
         * are missing, so a check such as if (getFavorited()) throws in that case.
         */
        @SerializedName("favorited")
        @Expose
        public Boolean favorited;
        @SerializedName("reported")
        @Expose
        public Boolean reported;
        @SerializedName("trailer")
        @Expose
        public String trailer;
        @SerializedName("thumb_trailer")
        @Expose
        public String thumbTrailer;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("anime_done")
        @Expose
        public Boolean anime_done;
        /**
         * Raw text; nothing in this class checks it against any Post ID.
         */
        @SerializedName("id_first_episode")
        @Expose
        public String idFirstEpisode;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getViews() {
            return views;
        }

        public void setViews(String views) {
            this.views = views;
        }

        public String getRatingMembers() {
            return ratingMembers;
        }

        public void setRatingMembers(String ratingMembers) {
            this.ratingMembers = ratingMembers;
        }

        public String getRatingGlobal() {
            return ratingGlobal;
        }

        public void setRatingGlobal(String ratingGlobal) {
            this.ratingGlobal = ratingGlobal;
        }

        public String getRatingMal() {
            return ratingMal;
        }

        public void setRatingMal(String ratingMal) {
            this.ratingMal = ratingMal;
        }

        public String getRankMembers() {
            return rankMembers;
        }

        public void setRankMembers(String rankMembers) {
            this.rankMembers = rankMembers;
        }

        public String getRankGlobal() {
            return rankGlobal;
        }

        public void setRankGlobal(String rankGlobal) {
            this.rankGlobal = rankGlobal;
        }

        public String getRankMal() {
            return rankMal;
        }

        public void setRankMal(String rankMal) {
            this.rankMal = rankMal;
        }

        /**
         * Returns the wrapper as stored, so a missing rating comes back as null.
         */
        public Integer getMy_rating() {
            return my_rating;
        }

        public void setMy_rating(Integer my_rating) {
            this.my_rating = my_rating;
        }

        public Boolean getFavorited() {
            return favorited;
        }

        public void setFavorited(Boolean favorited) {
            this.favorited = favorited;
        }

        public Boolean getReported() {
            return reported;
        }

        public void setReported(Boolean reported) {
            this.reported = reported;
        }

        public String getTrailer() {
            return trailer;
        }

        public void setTrailer(String trailer) {
            this.trailer = trailer;
        }

        public String getThumbTrailer() {
            return thumbTrailer;
        }

        public void setThumbTrailer(String thumbTrailer) {
            this.thumbTrailer = thumbTrailer;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Boolean getAnime_done() {
            return anime_done;
        }

        public void setAnime_done(Boolean anime_done) {
            this.anime_done = anime_done;
        }

        public String getIdFirstEpisode() {
            return idFirstEpisode;
        }

        public void setIdFirstEpisode(String idFirstEpisode) {
            this.idFirstEpisode = idFirstEpisode;
        }

        @Override
        public String toString() {
            // Prints only the String fields; my_rating, favorited, reported and anime_done are
            // left out.
            ToStringBuilder builder = new ToStringBuilder(this);
            // each call appends a field name and its value to the builder's buffer
            builder.append("thumb", thumb);
            builder.append("views", views);
            builder.append("ratingMembers", ratingMembers);
            builder.append("ratingGlobal", ratingGlobal);
            builder.append("ratingMal", ratingMal);
            builder.append("rankMembers", rankMembers);
            builder.append("rankGlobal", rankGlobal);
            builder.append("rankMal", rankMal);
            builder.append("trailer", trailer);
            builder.append("thumbTrailer", thumbTrailer);
            builder.append("status", status);
            builder.append("idFirstEpisode", idFirstEpisode);
            return builder.toString();
        }

    }
}
