/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation from these
 * annotations: each method returns a Call<JsonObject> that runs only when executed or enqueued,
 * leaving the raw JSON body for the caller to read. Paths have no leading slash, so they resolve
 * against the base URL given when Retrofit is built. Most requests are form-encoded POSTs, one is
 * multipart and a few are GETs with query parameters.
 */
package cyvora.com.diya.Utils;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface APICall {

    /*** Auth **/

    @FormUrlEncoded
    @POST("customer/login")
    Call<JsonObject> login(@Field("email") String email,
                           @Field("password") String password,
                           @Field("fcm_token") String token,
                           @Field("device_type") String type);

    @FormUrlEncoded
    @POST("register")
    Call<JsonObject> register(@Field("first_name") String first_name,
                              @Field("last_name") String last_name,
                              @Field("email") String email,
                              @Field("password") String password,
                              @Field("conform_password") String confirm_password,
                              @Field("phone") String phone,
                              @Field("location") String location,
                              @Field("dob") String dob,
                              @Field("gender") String gender,
                              @Field("device_id") String device_id,
                              @Field("device_type") String device_type,
                              @Field("fcm_token") String fcm_token,
                              @Field("fb_id") String fb_id,
                              @Field("registration_type") String registration_type);


    /**
     * Multipart upload: each text value must already be wrapped in a RequestBody, and the unnamed
     * files argument must be a MultipartBody.Part that carries its own form name and filename.
     */
    @Multipart
    @POST("update_profile")
    Call<JsonObject> update_profile(@Part("first_name") RequestBody first_name,
                                    @Part("last_name") RequestBody last_name,
                                    @Part("phone") RequestBody phone,
                                    @Part("location") RequestBody location,
                                    @Part("dob") RequestBody dob,
                                    @Part("gender") RequestBody gender,
                                    @Part("device_type") RequestBody deviceType,
                                    @Part("fcm_token") RequestBody token,
                                    @Part MultipartBody.Part files);


    @FormUrlEncoded
    @POST("forgot_password")
    Call<JsonObject> forgot_password(@Field("email") String email);

    @FormUrlEncoded
    @POST("facebook/login")
    Call<JsonObject> facebookLogin(@Field("fb_id") String fb_id,
                                   @Field("email") String email,
                                   @Field("fcm_token") String token,
                                   @Field("device_type") String type);

    @FormUrlEncoded
    @POST("change_user_password")
    Call<JsonObject> change_user_password(@Field("old_password") String old_password,
                                          @Field("new_password") String new_password,
                                          @Field("confirm_new_password") String confirm_new_password);

    @FormUrlEncoded
    @POST("logout")
    Call<JsonObject> logout(@Field("user_id") String user_id,
                            @Field("password") String password,
                            @Field("fcm_token") String fcm_token,
                            @Field("device_type") String device_type);


    /** user profile data **/
    @FormUrlEncoded
    @POST("get_user_profile")
    Call<JsonObject> get_user_profile(@Field("oauth_token") String oauth_token);


    /*** Mantra **/

    @FormUrlEncoded
    @POST("get_my_category_and_goal_problems")
    Call<JsonObject> get_my_category_and_goal_problems(@Field("oauth_token") String oauth_token);

    /**
     * Int fields are sent as their decimal text, for example 12 becomes category_id=12 in the
     * body.
     */
    @FormUrlEncoded
    @POST("get_mantra")
    Call<JsonObject> get_mantra(@Field("category_id") int category_id);

    /**
     * GET request: the four values go into the URL query string rather than a body, and Retrofit
     * drops any that are null.
     */
    @GET("get_category_goal_problems")
    Call<JsonObject> get_category_goal_problems(@Query("fb_id") String fb_id,
                                                @Query("email") String email,
                                                @Query("fcm_token") String fcm_token,
                                                @Query("device_type") String device_type);

    @FormUrlEncoded
    @POST("get_mantra_details")
    Call<JsonObject> get_mantra_details(@Field("mantra_id") int mantra_id);

    /**
     * Two overloads post to the same add_mantra path; this one sends only mantra_id, while the
     * next also sends reminder_time.
     */
    @FormUrlEncoded
    @POST("add_mantra")
    Call<JsonObject> add_mantra(@Field("mantra_id") int mantra_id);

    @FormUrlEncoded
    @POST("add_mantra")
    Call<JsonObject> add_mantra(@Field("mantra_id") int mantra_id,
                                @Field("reminder_time") String reminder_time);

    /**
     * play_duration is sent as a string, matching how MyAddedMantra stores playDuration.
     */
    @FormUrlEncoded
    @POST("play_mantra")
    Call<JsonObject> play_mantra(@Field("mantra_id") int mantra_id,
                                 @Field("play_duration") String play_duration);

    @FormUrlEncoded
    @POST("remove_mantra")
    Call<JsonObject> remove_mantra(@Field("mantra_id") int mantra_id);

    @GET("get_badges")
    Call<JsonObject> get_badges();

    @GET("get_my_badges")
    Call<JsonObject> get_my_badges();

    @FormUrlEncoded
    @POST("get_user_mantra_count")
    Call<JsonObject> get_user_mantra_count(@Field("mantra_id") int mantra_id);

    /*** Purchase **/

    @GET("get_plan")
    Call<JsonObject> get_plan();

    /**
     * plan_id is a String here, while category and mantra ids elsewhere are ints.
     */
    @FormUrlEncoded
    @POST("generate_purchase_plan_url")
    Call<JsonObject> generate_purchase_plan_url(@Field("plan_id") String plan_id);

    /**
     * Sends the chosen plan together with a token under the stripe_token field.
     */
    @FormUrlEncoded
    @POST("add_plan")
    Call<JsonObject> add_plan(@Field("plan_id") String plan_id,
                              @Field("stripe_token") String stripe_token);

    @POST("subscriptions_remaining")
    Call<JsonObject> subscriptions_remaining();

    /*** Reminder **/

    @FormUrlEncoded
    @POST("get_all_reminder")
    Call<JsonObject> get_all_reminder(@Field("oauth_token") String oauth_token);

    /** Feedback **/

    @FormUrlEncoded
    @POST("add_feedback")
    Call<JsonObject> add_feedback(@Field("rating") float rating,
                                  @Field("review") String review);

    /**
     * Overload that also sends mantra_id; the float rating is sent as text, for example 4.5
     * becomes rating=4.5.
     */
    @FormUrlEncoded
    @POST("add_feedback")
    Call<JsonObject> add_feedback(@Field("rating") float rating,
                                  @Field("mantra_id") int mantra_id,
                                  @Field("review") String review);

    /** Other page **/

    @FormUrlEncoded
    @POST("get_pages")
    Call<JsonObject> get_pages(@Field("page_name") String page_name);
}
