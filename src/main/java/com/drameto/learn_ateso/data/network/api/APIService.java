/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation at runtime and resolves each relative path, such as public/login, against the
 * base URL its builder was given. A method only builds a Call, and nothing is sent until execute
 * or enqueue runs on it; a Call is single-use, so a retry needs clone(). @Path values fill the URL
 * template, @Field values form a URL-encoded body, @Part values become multipart sections, and
 * @Header sets Authorization. Many content endpoints come as overload pairs on one URL: a
 * text-only form variant and a multipart variant that also carries an image.
 */
package com.drameto.learn_ateso.data.network.api;

import com.drameto.learn_ateso.data.network.ArticleListResult;
import com.drameto.learn_ateso.data.network.EventListResult;
import com.drameto.learn_ateso.data.network.HeritageListResult;
import com.drameto.learn_ateso.models.Categories;
import com.drameto.learn_ateso.models.ExploreResult;
import com.drameto.learn_ateso.models.Result;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface APIService {

    /**
     * The token is sent verbatim as the Authorization header value, so any scheme prefix the
     * server expects must already be part of authToken. The current email and password travel in
     * the form body alongside new_password.
     */
    @FormUrlEncoded
    @POST("public/changePassword")
    Call<Result> changePassword(@Header("Authorization") String authToken,
                                @Field("email") String email,
                                @Field("password") String password,
                                @Field("new_password") String newPassword
    );

    /**
     * Registration sends no Authorization header. Its four values go into a form body under the
     * keys name, gender, email and password, and a null argument drops its key from the body.
     */
    @FormUrlEncoded
    @POST("public/register")
    Call<Result> createUser(@Field("name") String name,
                            @Field("gender") String gender,
                            @Field("email") String email,
                            @Field("password") String password
    );

    /**
     * Takes no parameters and no token; the response body is mapped onto Categories.
     */
    @GET("public/categories")
    Call<Categories> getCategories();

    /**
     * Both ints are substituted into the path, so userId 7 and articleId 42 give GET
     * public/getArticleDetails/7/42. No token is sent, because the user id travels in the URL.
     */
    @GET("public/getArticleDetails/{user_id}/{article_id}")
    Call<ExploreResult> getArticleDetails(@Path("user_id") int userId, @Path("article_id") int articleId);

    /**
     * Paging values are path segments, not query parameters, and their order follows the template:
     * page 2, pageSize 10 and userId 5 yield public/getUserDraftArticles/2/10/5. Every per-user
     * list endpoint below shares this page/page_size/userId layout and the token header.
     */
    @GET("public/getUserDraftArticles/{page}/{page_size}/{userId}")
    Call<ArticleListResult> getUserDraftArticles(@Header("Authorization") String authToken,
                                                 @Path("page") int page,
                                                 @Path("page_size") int pageSize,
                                                 @Path("userId") int userId
    );

    /**
     * Same request shape as the draft list; only the path segment after public/ differs.
     */
    @GET("public/getUserPostedArticles/{page}/{page_size}/{userId}")
    Call<ArticleListResult> getUserPostedArticles(@Header("Authorization") String authToken,
                                                  @Path("page") int page,
                                                  @Path("page_size") int pageSize,
                                                  @Path("userId") int userId
    );

    /**
     * Returns the same ArticleListResult as the draft and posted lists, so one parser handles all
     * three.
     */
    @GET("public/getUserLikedArticles/{page}/{page_size}/{userId}")
    Call<ArticleListResult> getUserLikedArticles(@Header("Authorization") String authToken,
                                                 @Path("page") int page,
                                                 @Path("page_size") int pageSize,
                                                 @Path("userId") int userId
    );

    /**
     * The method name is singular, but it calls getUserInterestedEvents and returns an
     * EventListResult like the other event lists.
     */
    @GET("public/getUserInterestedEvents/{page}/{page_size}/{userId}")
    Call<EventListResult> getUserInterestedEvent(@Header("Authorization") String authToken,
                                                 @Path("page") int page,
                                                 @Path("page_size") int pageSize,
                                                 @Path("userId") int userId
    );

    @GET("public/getUserDraftEvents/{page}/{page_size}/{userId}")
    Call<EventListResult> getUserDraftEvents(@Header("Authorization") String authToken,
                                             @Path("page") int page,
                                             @Path("page_size") int pageSize,
                                             @Path("userId") int userId
    );

    @GET("public/getUserPostedEvents/{page}/{page_size}/{userId}")
    Call<EventListResult> getUserPostedEvents(@Header("Authorization") String authToken,
                                              @Path("page") int page,
                                              @Path("page_size") int pageSize,
                                              @Path("userId") int userId
    );

    /**
     * Shares ExploreResult with the article and heritage detail calls, so all three detail
     * requests are parsed into one type.
     */
    @GET("public/getEventDetails/{user_id}/{event_id}")
    Call<ExploreResult> getEventDetails(@Path("user_id") int userId, @Path("event_id") int eventId);

    /**
     * Sends no token either; for userId 1 and heritageId 9 the path is
     * public/getHeritageDetails/1/9.
     */
    @GET("public/getHeritageDetails/{user_id}/{heritage_id}")
    Call<ExploreResult> getHeritageDetails(@Path("user_id") int userId, @Path("heritage_id") int heritageId);

    /**
     * Unlike the detail calls, stats require the token header; the response is parsed as the
     * generic Result.
     */
    @GET("public/getUserStats/{user_id}")
    Call<Result> getUserStats(@Header("Authorization") String authToken, @Path("user_id") int userId);

    /**
     * Liking and unliking go to separate endpoints with identical form bodies (user_id,
     * article_id). The client never toggles, so calling likeArticle twice sends two identical
     * requests.
     */
    @FormUrlEncoded
    @POST("public/likeArticle")
    Call<Result> likeArticle(@Header("Authorization") String authToken,
                             @Field("user_id") int userId,
                             @Field("article_id") int articleId
    );

    @FormUrlEncoded
    @POST("public/unLikeArticle")
    Call<Result> unLikeArticle(@Header("Authorization") String authToken,
                               @Field("user_id") int userId,
                               @Field("article_id") int articleId
    );

    /**
     * Same like/unlike split as articles, with heritage_id in place of article_id.
     */
    @FormUrlEncoded
    @POST("public/likeHeritage")
    Call<Result> likeHeritage(@Header("Authorization") String authToken,
                              @Field("user_id") int userId,
                              @Field("heritage_id") int heritageId
    );

    @FormUrlEncoded
    @POST("public/unLikeHeritage")
    Call<Result> unLikeHeritage(@Header("Authorization") String authToken,
                                @Field("user_id") int userId,
                                @Field("heritage_id") int heritageId
    );

    /**
     * Interest in an event follows the same pattern: one endpoint to add it and
     * unShowInterestInEvent to remove it.
     */
    @FormUrlEncoded
    @POST("public/showInterestInEvent")
    Call<Result> showInterestInEvent(@Header("Authorization") String authToken,
                                     @Field("user_id") int userId,
                                     @Field("event_id") int eventId
    );

    @FormUrlEncoded
    @POST("public/unShowInterestInEvent")
    Call<Result> unShowInterestInEvent(@Header("Authorization") String authToken,
                                       @Field("user_id") int userId,
                                       @Field("event_id") int eventId
    );

    /**
     * Heritage lists are parsed into HeritageListResult, not the article or event list types.
     */
    @GET("public/getUserPostedHeritage/{page}/{page_size}/{userId}")
    Call<HeritageListResult> getUserPostedHeritage(@Header("Authorization") String authToken,
                                                   @Path("page") int page,
                                                   @Path("page_size") int pageSize,
                                                   @Path("userId") int userId
    );

    @GET("public/getUserDraftHeritage/{page}/{page_size}/{userId}")
    Call<HeritageListResult> getUserDraftHeritage(@Header("Authorization") String authToken,
                                                  @Path("page") int page,
                                                  @Path("page_size") int pageSize,
                                                  @Path("userId") int userId
    );

    @GET("public/getUserLikedHeritage/{page}/{page_size}/{userId}")
    Call<HeritageListResult> getUserLikedHeritage(@Header("Authorization") String authToken,
                                                  @Path("page") int page,
                                                  @Path("page_size") int pageSize,
                                                  @Path("userId") int userId
    );

    /**
     * Browse lists need no token and no user id, only page and page_size in the path; page 0 with
     * size 20 gives public/getArticlesForBrowsing/0/20.
     */
    @GET("public/getArticlesForBrowsing/{page}/{page_size}")
    Call<ArticleListResult> browseAllArticles(@Path("page") int page, @Path("page_size") int pageSize);

    @GET("public/getEventsForBrowsing/{page}/{page_size}")
    Call<EventListResult> browseAllEvents(@Path("page") int page, @Path("page_size") int pageSize);

    @GET("public/getHeritageForBrowsing/{page}/{page_size}")
    Call<HeritageListResult> browseAllHeritage(@Path("page") int page, @Path("page_size") int pageSize);

    /**
     * The user id is sent under the key reported_by rather than user_id. It goes alongside the
     * issue_category string, the numeric issue_id and a free-text comment.
     */
    @FormUrlEncoded
    @POST("public/reportIssue")
    Call<Result> reportIssue(
            @Header("Authorization") String authToken,
            @Field("reported_by") int userId,
            @Field("issue_category") String issueCategory,
            @Field("issue_id") int issueId,
            @Field("comment") String comment
    );

    /**
     * Mixes a path parameter with a form field: userId 3 posts to public/updateFcm/3, with the
     * registration id in the body as fcm_registration_id.
     */
    @FormUrlEncoded
    @POST("public/updateFcm/{user_id}")
    Call<Result> updateFcm(@Header("Authorization") String authToken,
                           @Path("user_id") int userId,
                           @Field("fcm_registration_id") String registrationId
    );

    /**
     * Like registration, login sends no Authorization header, so it can be called before any token
     * is held.
     */
    @FormUrlEncoded
    @POST("public/login")
    Call<Result> userLogin(@Field("email") String email,
                           @Field("password") String password
    );

    @Multipart
    @POST("public/updateArticle/{article_id}")
    Call<Result> postArticle(
            @Header("Authorization") String authToken,
            @Path("article_id") int articleId,
            @Part("posted_by") int userId,
            @Part("article_title") String articleTitle,
            @Part("content") String content,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Text-only counterpart of the overload above, on the same URL but with a form-encoded body.
     * Java picks between them by argument list, so passing an image and name selects the multipart
     * one.
     */
    @FormUrlEncoded
    @POST("public/updateArticle/{article_id}")
    Call<Result> postArticle(
            @Header("Authorization") String authToken,
            @Path("article_id") int articleId,
            @Field("posted_by") int userId,
            @Field("article_title") String articleTitle,
            @Field("content") String content
    );

    /**
     * Without an article id this overload posts to createArticle instead of updateArticle. Its
     * parameter list differs from the multipart update only by the missing int after the token, so
     * dropping that argument switches the endpoint.
     */
    @Multipart
    @POST("public/createArticle")
    Call<Result> postArticle(
            @Header("Authorization") String authToken,
            @Part("posted_by") int userId,
            @Part("article_title") String articleTitle,
            @Part("content") String content,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Draft saves carry no id in the path, so every call posts to the same URL. The two overloads
     * differ only in whether an image is attached.
     */
    @FormUrlEncoded
    @POST("public/saveDraftArticle")
    Call<Result> saveDraftArticle(
            @Header("Authorization") String authToken,
            @Field("posted_by") int userId,
            @Field("article_title") String articleTitle,
            @Field("content") String content
    );

    /**
     * Image-carrying draft save; the text parts match the form overload above, so posted_by,
     * article_title and content keep the same keys.
     */
    @Multipart
    @POST("public/saveDraftArticle")
    Call<Result> saveDraftArticle(
            @Header("Authorization") String authToken,
            @Part("posted_by") int userId,
            @Part("article_title") String articleTitle,
            @Part("content") String content,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    //EVENT REGION

    @FormUrlEncoded
    @POST("public/updateEvent/{event_id}")

    Call<Result> postEvent(
            @Header("Authorization") String authToken,
            @Path("event_id") int eventId,
            @Field("posted_by") int userId,
            @Field("event_title") String eventTitle,
            @Field("description") String description,
            @Field("event_date") String eventDate
    );

    /**
     * Multipart event update. event_date is a String, so its format is whatever the caller
     * produces; nothing here checks it.
     */
    @Multipart
    @POST("public/updateEvent/{event_id}")
    Call<Result> postEvent(
            @Header("Authorization") String authToken,
            @Path("event_id") int eventId,
            @Part("posted_by") int userId,
            @Part("event_title") String eventTitle,
            @Part("description") String description,
            @Part("event_date") String eventDate,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * As with postArticle, the event overload without an id targets createEvent rather than
     * updateEvent.
     */
    @Multipart
    @POST("public/createEvent")
    Call<Result> postEvent(
            @Header("Authorization") String authToken,
            @Part("posted_by") int userId,
            @Part("event_title") String eventTitle,
            @Part("description") String description,
            @Part("event_date") String eventDate,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Text-only event draft; the four fields use the same keys as the posted-event overloads.
     */
    @FormUrlEncoded
    @POST("public/saveDraftEvent")
    Call<Result> saveDraftEvent(
            @Header("Authorization") String authToken,
            @Field("posted_by") int userId,
            @Field("event_title") String eventTitle,
            @Field("description") String description,
            @Field("event_date") String eventDate
    );

    /**
     * Image-carrying event draft, posted to the same URL as the form variant above.
     */
    @Multipart
    @POST("public/saveDraftEvent")
    Call<Result> saveDraftEvent(
            @Header("Authorization") String authToken,
            @Part("posted_by") int userId,
            @Part("event_title") String eventTitle,
            @Part("description") String description,
            @Part("event_date") String eventDate,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Drafts are updated through their own endpoint, separate from updateArticle and keyed by the
     * article id in the path. Events and heritage keep the same split between draft and posted
     * updates.
     */
    @FormUrlEncoded
    @POST("public/updateDraftArticle/{article_id}")
    Call<Result> updateDraftArticle(
            @Header("Authorization") String authToken,
            @Path("article_id") int articleId,
            @Field("posted_by") int userId,
            @Field("article_title") String articleTitle,
            @Field("content") String content
    );

    @Multipart
    @POST("public/updateDraftArticle/{article_id}")
    Call<Result> updateDraftArticle(
            @Header("Authorization") String authToken,
            @Path("article_id") int articleId,
            @Part("posted_by") int userId,
            @Part("article_title") String articleTitle,
            @Part("content") String content,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Draft event update with the event id in the path and text fields in a form body.
     */
    @FormUrlEncoded
    @POST("public/updateDraftEvent/{event_id}")
    Call<Result> updateDraftEvent(
            @Header("Authorization") String authToken,
            @Path("event_id") int eventId,
            @Field("posted_by") int userId,
            @Field("event_title") String eventTitle,
            @Field("description") String description,
            @Field("event_date") String eventDate
    );

    /**
     * Multipart draft event update; the image part is unnamed and imageName is sent under the key
     * name, as in the other multipart calls.
     */
    @Multipart
    @POST("public/updateDraftEvent/{event_id}")
    Call<Result> updateDraftEvent(
            @Header("Authorization") String authToken,
            @Path("event_id") int eventId,
            @Part("posted_by") int userId,
            @Part("event_title") String eventTitle,
            @Part("description") String description,
            @Part("event_date") String eventDate,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    //HERITAGE REGION

    @Multipart
    @POST("public/postHeritage")
    Call<Result> postHeritage(
            @Header("Authorization") String authToken,
            @Part("posted_by") int userId,
            @Part("caption") String caption,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Heritage carries only a caption as text, so this form body holds just posted_by and caption.
     */
    @FormUrlEncoded
    @POST("public/saveDraftHeritage")
    Call<Result> saveDraftHeritage(
            @Header("Authorization") String authToken,
            @Field("posted_by") int userId,
            @Field("caption") String caption
    );

    /**
     * Image-carrying heritage draft on the same URL as the text-only variant.
     */
    @Multipart
    @POST("public/saveDraftHeritage")
    Call<Result> saveDraftHeritage(
            @Header("Authorization") String authToken,
            @Part("posted_by") int userId,
            @Part("caption") String caption,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Updates posted heritage, with the heritage id in the path and the caption in a form body.
     */
    @FormUrlEncoded
    @POST("public/postHeritageUpdate/{heritage_id}")
    Call<Result> postHeritageUpdate(
            @Header("Authorization") String authToken,
            @Path("heritage_id") int heritageId,
            @Field("posted_by") int userId,
            @Field("caption") String caption
    );

    /**
     * Multipart version of the posted-heritage update, adding the image part and its name.
     */
    @Multipart
    @POST("public/postHeritageUpdate/{heritage_id}")
    Call<Result> postHeritageUpdate(
            @Header("Authorization") String authToken,
            @Path("heritage_id") int heritageId,
            @Part("posted_by") int userId,
            @Part("caption") String caption,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    /**
     * Draft heritage updates use their own endpoint, distinct from postHeritageUpdate.
     */
    @FormUrlEncoded
    @POST("public/updateDraftHeritage/{heritage_id}")
    Call<Result> updateDraftHeritage(
            @Header("Authorization") String authToken,
            @Path("heritage_id") int heritageId,
            @Field("posted_by") int userId,
            @Field("caption") String caption
    );

    /**
     * Multipart draft heritage update; the path id selects the draft, and posted_by is sent as a
     * part.
     */
    @Multipart
    @POST("public/updateDraftHeritage/{heritage_id}")
    Call<Result> updateDraftHeritage(
            @Header("Authorization") String authToken,
            @Path("heritage_id") int heritageId,
            @Part("posted_by") int userId,
            @Part("caption") String caption,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );

    //PROFILE REGION

    @Multipart
    @POST("public/saveProfile")
    Call<Result> saveProfile(
            @Header("Authorization") String authToken,
            @Part("user_id") int userId,
            @Part("username") String username,
            @Part("email") String email,
            @Part("gender") String gender,
            @Part MultipartBody.Part image,
            @Part("name") RequestBody imageName
    );
}
