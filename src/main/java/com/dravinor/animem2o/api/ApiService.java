/*
 * Declares the backend calls as Retrofit methods. ApiClient builds the implementation with a Gson
 * converter, so each Call's type parameter is the model the JSON reply is parsed into;
 * ResponseBody leaves the reply unparsed, and Void discards it. The methods differ only in how
 * arguments are attached: single @Field values for fixed positions, an @FieldMap whose keys the
 * caller names, or multipart parts for the upload. A Call sends nothing until execute or enqueue
 * runs it, and enqueued callbacks arrive on the main thread as ApiClient sets up.
 */
package com.dravinor.animem2o.api;

import com.dravinor.animem2o.model.ModelAnime;
import com.dravinor.animem2o.model.ModelEpisode;
import com.dravinor.animem2o.model.ModelNews;
import com.dravinor.animem2o.model.ModelProfile;
import com.dravinor.animem2o.model.ModelRequest;
import com.dravinor.animem2o.model.ReleaseModel;
import com.dravinor.animem2o.model.SliderModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Backend API. Every call posts "module" and "function" plus the arguments as "args[i]" to "api".
 * A list after a map of args[0..n-1] travels as repeated "args[n][]" fields.
 */
public interface ApiService {

    // ---- site ----

    @FormUrlEncoded
    @POST("api")
    Call<SliderModel> getAllSlider(@Field("module") String module, @Field("function") String function);

    /** Info pages: the page name travels as module, the function is empty. */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> getInfo(@Field("module") String module, @Field("function") String function);

    /**
     * Map keys are sent as field names exactly as given, so callers name them args[0], args[1] and
     * so on; a null key or value makes Retrofit throw when the request is built.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> addContact(@Field("module") String module, @Field("function") String function,
                                  @FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> addRequest(@Field("module") String module, @Field("function") String function,
                                  @FieldMap Map<String, String> args);

    /**
     * Same form as addRequest, but the reply is parsed into ModelRequest.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelRequest> getRequests(@Field("module") String module, @Field("function") String function,
                                   @FieldMap Map<String, String> args);

    /**
     * Takes no arguments beyond module and function.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ReleaseModel> getReleases(@Field("module") String module, @Field("function") String function);

    // ---- anime ----

    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getAnime(@Field("module") String module, @Field("function") String function,
                              @Field("args[0]") String id);

    /**
     * Same module and function as the one-argument form, with the member id added as args[1].
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getAnime(@Field("module") String module, @Field("function") String function,
                              @Field("args[0]") String id, @Field("args[1]") String userId);

    /**
     * Arguments come only from the map; no tag list is attached.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getLatestAnimes(@Field("module") String module, @Field("function") String function,
                                     @FieldMap Map<String, String> args);

    /**
     * The map holds args[0] to args[6], and the tag ids follow as repeated args[7][] fields; tags
     * [3, 8] post args[7][]=3&args[7][]=8, and an empty list adds no tag field at all.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getPageAllAnimesOnly(@Field("module") String module, @Field("function") String function,
                                          @FieldMap Map<String, String> args, @Field("args[7][]") List<Integer> tags);

    /**
     * Same argument layout as getPageAllAnimesOnly, with tags again at position 7.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getPageAllMoviesOnly(@Field("module") String module, @Field("function") String function,
                                          @FieldMap Map<String, String> args, @Field("args[7][]") List<Integer> tags);

    /**
     * Member lists take only the map, with no tag field.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getPageAllFavoritesOnly(@Field("module") String module, @Field("function") String function,
                                             @FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getPageAllDoneOnly(@Field("module") String module, @Field("function") String function,
                                        @FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("api")
    Call<ModelAnime> getPageAllRatingOnly(@Field("module") String module, @Field("function") String function,
                                          @FieldMap Map<String, String> args);

    /**
     * The reply is left as raw text for the caller to read and interpret.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> love_anime(@Field("module") String module, @Field("function") String function,
                                  @FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> done_anime(@Field("module") String module, @Field("function") String function,
                                  @FieldMap Map<String, String> args);

    /**
     * Same map-only form as love_anime and done_anime.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> rating_anime(@Field("module") String module, @Field("function") String function,
                                    @FieldMap Map<String, String> args);

    /**
     * The map holds args[0] to args[2], and each reason is sent as a repeated args[3][] field.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> send_rapport(@Field("module") String module, @Field("function") String function,
                                    @FieldMap Map<String, String> args, @Field("args[3][]") List<String> reasons);

    // ---- episodes ----

    @FormUrlEncoded
    @POST("api")
    Call<ModelEpisode> getEpisode(@Field("module") String module, @Field("function") String function,
                                  @Field("args[0]") String id);

    /**
     * Adds the member id as args[1]; the episode's liked, disliked and reported flags are fields
     * of ModelEpisode.MetaFields.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelEpisode> getEpisode(@Field("module") String module, @Field("function") String function,
                                  @Field("args[0]") String id, @Field("args[1]") String userId);

    /**
     * No arguments; the reply uses the same ModelEpisode shape as single episodes.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelEpisode> getSeasons(@Field("module") String module, @Field("function") String function);

    /**
     * Page, sort and filter values all come from the caller's map keys.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelEpisode> getPageAllEpisodes(@Field("module") String module, @Field("function") String function,
                                          @FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("api")
    Call<ModelEpisode> getPageAllEpisodesLastWatched(@Field("module") String module, @Field("function") String function,
                                                     @FieldMap Map<String, String> args);

    /**
     * The map names the anime; the reply lists its entries in the ModelEpisode shape.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelEpisode> getOvasAndEpisodesByAnime(@Field("module") String module, @Field("function") String function,
                                                 @FieldMap Map<String, String> args);

    /**
     * The map carries the post and the vote; the reply is left unparsed.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> like_dislike_post(@Field("module") String module, @Field("function") String function,
                                         @FieldMap Map<String, String> args);

    // ---- news ----

    @FormUrlEncoded
    @POST("api")
    Call<ModelNews> getPostNews(@Field("module") String module, @Field("function") String function,
                                @Field("args[0]") String id);

    /**
     * No arguments beyond module and function.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelNews> getLatestNews(@Field("module") String module, @Field("function") String function);

    /**
     * Same map-driven paging as the episode lists, parsed into ModelNews.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelNews> getPageAllNews(@Field("module") String module, @Field("function") String function,
                                   @FieldMap Map<String, String> args);

    // ---- member ----

    @FormUrlEncoded
    @POST("api")
    Call<ModelProfile> login(@Field("module") String module, @Field("function") String function,
                             @Field("args[0]") String login, @Field("args[1]") String password);

    /**
     * Account fields travel in the map; the reply text is left for the caller to interpret.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> create_account(@Field("module") String module, @Field("function") String function,
                                      @FieldMap Map<String, String> args);

    /**
     * A single address as args[0]; the email checks below use the same form.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> activate_account(@Field("module") String module, @Field("function") String function,
                                        @Field("args[0]") String email);

    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> retreive_password(@Field("module") String module, @Field("function") String function,
                                         @Field("args[0]") String email);

    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> duplicate_email(@Field("module") String module, @Field("function") String function,
                                       @Field("args[0]") String email);

    /**
     * Same single-argument form, carrying the username instead of an email.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> duplicate_username(@Field("module") String module, @Field("function") String function,
                                          @Field("args[0]") String username);

    /**
     * The member id goes as args[0], and the reply is parsed into ModelProfile as login's is.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ModelProfile> getProfile(@Field("module") String module, @Field("function") String function,
                                  @Field("args[0]") String id);

    /**
     * Settings travel as map entries under args[i] keys.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> update_account_settings(@Field("module") String module, @Field("function") String function,
                                               @FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> update_personal_information(@Field("module") String module, @Field("function") String function,
                                                   @FieldMap Map<String, String> args);

    /**
     * Void drops the reply body; the caller only learns whether the exchange succeeded or failed.
     */
    @FormUrlEncoded
    @POST("api")
    Call<Void> update_account_activity(@Field("module") String module, @Field("function") String function,
                                       @FieldMap Map<String, String> args);

    @Multipart
    @POST("api")
    Call<ResponseBody> upload_picture_profile(@Part("module") RequestBody module, @Part("function") RequestBody function,
                                              @PartMap Map<String, RequestBody> args, @Part MultipartBody.Part file);
}
