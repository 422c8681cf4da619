/*
 * Sends the app's content requests for articles, events and heritage posts to the server and turns
 * each reply into a callback or a LiveData value. Every public method builds one Call on a fresh
 * Retrofit service, using the bearer token from the session manager. When an image file is given,
 * it also adds a multipart file part and a plain-text name part. It then hands the Call to one of
 * three enqueue helpers. The posted helper maps a Result to (success, message, duration), and the
 * changed helper maps a like or interest toggle to the state that results. The details helper
 * posts the chosen item, or null, to one of three LiveData held by the singleton, with replies
 * delivered through the main-thread callback executor set in LocalRetrofitApi.
 */
package com.drameto.learn_ateso.data.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drameto.learn_ateso.data.network.api.APIService;
import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.helpers.AppExecutors;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.models.ExploreResult;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.models.Result;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the content requests to the server: posting, drafts and updates of articles, events and
 * heritage, the three detail look-ups, likes, event interest and issue reports. Results go back to
 * the calling activity through the callback interfaces below, or through one shared LiveData per
 * kind for the details.
 */
public class ExploreTesoNetworkActions {
    /**
     * Tag on every log line, so messages from these requests can be filtered together.
     */
    private static final String LOG_TAG = ExploreTesoNetworkActions.class.getSimpleName();

    /**
     * The one text given to callers for any failure that carries no server message: a null body,
     * an exception while reading the reply, or a transport failure.
     */
    private static final String FAILURE_MESSAGE = "Something went wrong, please try again";

    // For Singleton instantiation
    private static final Object LOCK = new Object();
    /**
     * Shared instance built by getInstance; later calls return it and ignore their arguments.
     */
    private static ExploreTesoNetworkActions sInstance;
    /**
     * Holds the application context, because getInstance passes context.getApplicationContext(),
     * so the singleton does not hold on to an activity.
     */
    private final Context mContext;
    private final AppExecutors mExecutors;
    /**
     * Read through token() at the moment each request is built, not at construction.
     */
    private final SessionManager sessionManager;

    // One LiveData per kind, shared by every caller of the detail look-ups
    private final MutableLiveData<Article> mArticleDetails;
    /**
     * Last event fetched by getEventDetails; every observer of it sees each new fetch, including
     * the null posted by a failed one.
     */
    private final MutableLiveData<Event> mEventDetails;
    /**
     * Last heritage post fetched by getHeritageDetails, under the same sharing and null rules as
     * the event LiveData.
     */
    private final MutableLiveData<Heritage> mHeritageDetails;

    // Constructor
    private ExploreTesoNetworkActions(Context context, AppExecutors executors) {
        // Stored as given; the only call of this private constructor, in getInstance, already
        // passes the application context.
        mContext = context;
        mExecutors = executors;
        // Created empty, so an observer sees nothing until the first details reply posts a value.
        mArticleDetails = new MutableLiveData<>();
        mEventDetails = new MutableLiveData<>();
        mHeritageDetails = new MutableLiveData<>();
        // The session manager supplies the token used in the "Bearer " header of every
        // authenticated request below.
        this.sessionManager = new SessionManager(mContext.getApplicationContext());
    }

    /**
     * Gives the one instance, made on the first call with the application context.
     */
    public static ExploreTesoNetworkActions getInstance(Context context, AppExecutors executors) {
        Log.d(LOG_TAG, "Getting the network data source");
        // The first check runs without the lock, so calls after the instance exists return without
        // synchronizing.
        if (sInstance == null) {
            synchronized (LOCK) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building an instance.
                if (sInstance == null) {
                    // Calling getApplicationContext here means an activity passed in as context is
                    // not the object retained.
                    sInstance = new ExploreTesoNetworkActions(context.getApplicationContext(), executors);
                    Log.d(LOG_TAG, "Made new network data source");
                }
            }
        }
        return sInstance;
    }

    /*
     **********************************************************************************************
     * Callback interfaces
     **********************************************************************************************
     */

    public interface HeritagePostedCallBack {
        /**
         * Result of posting, updating or saving a heritage draft.
         */
        void onHeritagePosted(Boolean posted, String message, int duration);
    }

    /**
     * Implemented by callers of the article post, update and draft methods and invoked once per
     * request. duration is always Toast.LENGTH_SHORT in this class, so it can go straight to
     * Toast.makeText.
     */
    public interface ArticlePostedCallBack {
        /**
         * Result of posting, updating or saving an article draft.
         */
        void onArticlePosted(Boolean posted, String message, int duration);
    }

    /**
     * Invoked once per event post, update or draft request, with the same duration rule as the
     * article callback.
     */
    public interface EventPostedCallBack {
        /**
         * Result of posting, updating or saving an event draft.
         */
        void onEventPosted(Boolean posted, String message, int duration);
    }

    /**
     * Invoked once per likeArticle or unLikeArticle call; a failed like reports liked=false, and a
     * failed unlike reports liked=true.
     */
    public interface ArticleLikeCallBack {
        /**
         * liked is the state after the call, or the old state on failure.
         */
        void onArticleLikeChanged(Boolean success, Boolean liked, String message);
    }

    public interface HeritageLikeCallBack {
        /**
         * liked is the state after the call, or the old state on failure.
         */
        void onHeritageLikeChanged(Boolean success, Boolean liked, String message);
    }

    /**
     * Invoked once per interest or withdrawal call; for example, a failed showInterestInEvent
     * reports interested=false.
     */
    public interface EventInterestCallBack {
        /**
         * interested is the state after the call, or the old state on failure.
         */
        void onEventInterestChanged(Boolean success, Boolean interested, String message);
    }

    /**
     * Invoked once per reportIssue call; the duration produced by enqueuePosted is dropped before
     * this method is reached.
     */
    public interface IssueReportedCallBack {
        /**
         * Result of reporting an issue with an article, event or heritage post.
         */
        void onIssueReported(Boolean success, String message);
    }

    /**
     * Common shape of the three posted callbacks and the report callback, so one enqueue serves
     * them all.
     */
    private interface PostedResult {
        /**
         * Method references such as callBack::onArticlePosted fit this shape, so each public
         * method passes its own callback without an adapter class.
         */
        void onPosted(Boolean posted, String message, int duration);
    }

    /**
     * Common shape of the like and interest callbacks.
     */
    private interface ChangedResult {
        /**
         * callBack::onArticleLikeChanged, onHeritageLikeChanged and onEventInterestChanged all fit
         * this shape, so enqueueChanged serves likes and interest alike.
         */
        void onChanged(Boolean success, Boolean state, String message);
    }

    /*
     **********************************************************************************************
     * API Logic
     **********************************************************************************************
     */

    /**
     * The Retrofit service for one request.
     */
    private APIService api() {
        // A new Retrofit and service are built for every request, so a change to the base-URL
        // system property takes effect on the next call, while the OkHttp client underneath is
        // shared.
        return new LocalRetrofitApi().getRetrofitService();
    }

    /**
     * The Authorization header value for the signed-in user.
     */
    private String token() {
        return "Bearer " + sessionManager.getUserToken();
    }

    /**
     * The image as the multipart "file" part, under the file's own name.
     */
    private MultipartBody.Part imagePart(File image) {
        // image must be non-null, because image.getName() below dereferences it; this is why the
        // update and draft methods call this only when an image is given.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), image);
        // The form field is named "file", and the file's own name, for example photo.jpg, is used
        // as its filename.
        return MultipartBody.Part.createFormData("file", image.getName(), requestFile);
    }

    /**
     * The image's file name as the plain-text "name" part.
     */
    private RequestBody imageName(File image) {
        // Sent alongside imagePart, so the server also receives the same file name as a separate
        // text field.
        return RequestBody.create(MediaType.parse("text/plain"), image.getName());
    }

    /**
     * Sends a post, update, draft or report request and reports (!error, message, LENGTH_SHORT),
     * or a failure message when there is no body or the request fails.
     */
    private void enqueuePosted(Call<Result> call, final String what, final PostedResult callBack) {
        Log.d(LOG_TAG, what + " started");
        // enqueue returns at once and the callback runs later, so no result is available when the
        // public method returns.
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    // Retrofit gives a null body for a non-2xx status, so such a reply is reported
                    // as a failure with the fixed message.
                    if (response.body() != null) {
                        // The server signals failure through its error field, so a successful HTTP
                        // reply with error set still reports posted=false, together with the
                        // server's own message.
                        final boolean posted = !response.body().getError();
                        final String message = response.body().getMessage();
                        if (posted) {
                            Log.d(LOG_TAG, what + ": " + message);
                        } else {
                            Log.e(LOG_TAG, what + " failed: " + message);
                        }
                        // The server message is passed through unchanged for both outcomes, so the
                        // caller can show it directly.
                        callBack.onPosted(posted, message, Toast.LENGTH_SHORT);
                    } else {
                        Log.e(LOG_TAG, "response.body() is null");
                        callBack.onPosted(false, FAILURE_MESSAGE, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // An exception while reading the body is reported as a failure with the fixed
                    // message rather than the server's.
                    Log.e(LOG_TAG, "Error: " + what + " failed");
                    e.printStackTrace();
                    callBack.onPosted(false, FAILURE_MESSAGE, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                // Transport failures such as no connection, a timeout or a body that cannot be
                // converted arrive here instead of in onResponse.
                Log.e(LOG_TAG, what + " failed: " + e.getMessage());
                callBack.onPosted(false, FAILURE_MESSAGE, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends a like or interest request. On success the state becomes newState; on any failure the
     * old state (!newState) is reported.
     */
    private void enqueueChanged(Call<Result> call, final String what, final boolean newState,
                                final ChangedResult callBack) {
        Log.d(LOG_TAG, what + " started");
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    if (response.body() != null) {
                        // Unlike enqueuePosted, both outcomes are logged at debug level.
                        final boolean success = !response.body().getError();
                        final String message = response.body().getMessage();
                        Log.d(LOG_TAG, what + ": " + message);
                        // Trace for a like (newState true): error=false gives (true, true, msg),
                        // and error=true gives (false, false, msg). The caller can therefore set
                        // its button from the second argument alone.
                        callBack.onChanged(success, success ? newState : !newState, message);
                    } else {
                        Log.e(LOG_TAG, "response.body() is null");
                        // With no body, the state reported is the one before the request,
                        // !newState; for example, false after a failed like.
                        callBack.onChanged(false, !newState, FAILURE_MESSAGE);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error: " + what + " failed");
                    e.printStackTrace();
                    callBack.onChanged(false, !newState, FAILURE_MESSAGE);
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                Log.e(LOG_TAG, what + " failed: " + e.getMessage());
                // A transport failure also reports the state from before the request and the fixed
                // message, never the server's.
                callBack.onChanged(false, !newState, FAILURE_MESSAGE);
            }
        });
    }

    /**
     * Fetches one detail reply and posts its item, or null on an error or failure.
     */
    private <T> void enqueueDetails(Call<ExploreResult> call, final String what,
                                    final MutableLiveData<T> target, final DetailItem<T> item) {
        Log.d(LOG_TAG, what + " started");
        call.enqueue(new Callback<ExploreResult>() {
            @Override
            public void onResponse(Call<ExploreResult> call, Response<ExploreResult> response) {
                try {
                    // An error reply is treated the same as a missing body, so the LiveData gets
                    // null rather than keeping an older item.
                    if (response.body() != null && !response.body().getError()) {
                        // postValue works from any thread; several quick posts may be merged, so
                        // observers may see only the last value.
                        target.postValue(item.from(response.body()));
                        Log.d(LOG_TAG, "Successfully got " + what);
                    } else {
                        Log.e(LOG_TAG, "No " + what + " in the reply");
                        // Observers must handle null, because it is how every failure of a detail
                        // fetch is signalled.
                        target.postValue(null);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not get " + what);
                    e.printStackTrace();
                    target.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<ExploreResult> call, Throwable e) {
                Log.e(LOG_TAG, what + " failed: " + e.getMessage());
                target.postValue(null);
            }
        });
    }

    /**
     * Picks the item of one kind out of a detail reply.
     */
    private interface DetailItem<T> {
        /**
         * Implemented by ExploreResult::getArticle, getEvent or getHeritage, so one helper serves
         * all three kinds.
         */
        T from(ExploreResult result);
    }

    /*
     ************************************ Articles ************************************************
     */

    /**
     * Posts a new article.
     */
    public void postArticle(String title, String content, File image, int userId,
                            final ArticlePostedCallBack callBack) {
        // image must be non-null here, because imagePart and imageName are called unconditionally,
        // unlike in the update and draft methods.
        enqueuePosted(api().postArticle(token(), userId, title, content, imagePart(image), imageName(image)),
                "Post article", callBack::onArticlePosted);
    }

    /**
     * Posts an edit of an existing article, with a new image when one is given.
     */
    public void updateArticle(int articleId, String title, String content, File image, int userId,
                              final ArticlePostedCallBack callBack) {
        // With no image, the shorter overload is used and no multipart file part is sent. New
        // posts and edits share the postArticle name and are told apart by the extra articleId
        // argument.
        Call<Result> call = (image != null)
                ? api().postArticle(token(), articleId, userId, title, content, imagePart(image), imageName(image))
                : api().postArticle(token(), articleId, userId, title, content);
        enqueuePosted(call, "Update article", callBack::onArticlePosted);
    }

    /**
     * Saves a new article draft, with an image when one is given.
     */
    public void saveArticleDraft(String title, String content, File image, int userId,
                                 final ArticlePostedCallBack callBack) {
        Call<Result> call = (image != null)
                ? api().saveDraftArticle(token(), userId, title, content, imagePart(image), imageName(image))
                : api().saveDraftArticle(token(), userId, title, content);
        enqueuePosted(call, "Save article draft", callBack::onArticlePosted);
    }

    /**
     * Updates an existing article draft, with a new image when one is given.
     */
    public void updateArticleDraft(int articleId, String title, String content, File image, int userId,
                                   final ArticlePostedCallBack callBack) {
        // Draft edits go through updateDraftArticle with the article id, whereas saveArticleDraft
        // creates a draft without one.
        Call<Result> call = (image != null)
                ? api().updateDraftArticle(token(), articleId, userId, title, content, imagePart(image), imageName(image))
                : api().updateDraftArticle(token(), articleId, userId, title, content);
        enqueuePosted(call, "Update article draft", callBack::onArticlePosted);
    }

    /**
     * Fetches one article as seen by the user into the shared article LiveData.
     */
    public LiveData<Article> getArticleDetails(int articleId, int userId) {
        // The service takes userId before articleId, the reverse of this method's parameters. The
        // returned LiveData is the same object on every call, so a new fetch replaces what an
        // earlier caller is observing.
        enqueueDetails(api().getArticleDetails(userId, articleId), "article details",
                mArticleDetails, ExploreResult::getArticle);
        return mArticleDetails;
    }

    /**
     * Likes an article for the user.
     */
    public void likeArticle(int articleId, int userId, final ArticleLikeCallBack callBack) {
        // newState true: a successful reply reports liked=true, and a failed one reports
        // liked=false.
        enqueueChanged(api().likeArticle(token(), userId, articleId), "Like article", true,
                callBack::onArticleLikeChanged);
    }

    /**
     * Withdraws the user's like of an article.
     */
    public void unLikeArticle(int articleId, int userId, final ArticleLikeCallBack callBack) {
        // newState false: success reports liked=false, and failure reports liked=true, the state
        // the caller had before unliking.
        enqueueChanged(api().unLikeArticle(token(), userId, articleId), "Unlike article", false,
                callBack::onArticleLikeChanged);
    }

    /*
     ************************************ Events **************************************************
     */

    /**
     * Posts a new event. eventDate is "yyyy-MM-dd HH:mm:ss".
     */
    public void postEvent(String title, String description, String eventDate, File image, int userId,
                          final EventPostedCallBack callBack) {
        // eventDate is sent as given, with nothing here checking its format; image must be
        // non-null, as in postArticle.
        enqueuePosted(api().postEvent(token(), userId, title, description, eventDate, imagePart(image), imageName(image)),
                "Post event", callBack::onEventPosted);
    }

    /**
     * Posts an edit of an existing event, with a new image when one is given.
     */
    public void updateEvent(int eventId, String title, String description, String eventDate, File image,
                            int userId, final EventPostedCallBack callBack) {
        // The overload choice follows updateArticle: eventId marks the request as an edit, and the
        // image parts are added only when an image is given.
        Call<Result> call = (image != null)
                ? api().postEvent(token(), eventId, userId, title, description, eventDate, imagePart(image), imageName(image))
                : api().postEvent(token(), eventId, userId, title, description, eventDate);
        enqueuePosted(call, "Update event", callBack::onEventPosted);
    }

    /**
     * Saves a new event draft, with an image when one is given.
     */
    public void saveEventDraft(String title, String description, String eventDate, File image, int userId,
                               final EventPostedCallBack callBack) {
        Call<Result> call = (image != null)
                ? api().saveDraftEvent(token(), userId, title, description, eventDate, imagePart(image), imageName(image))
                : api().saveDraftEvent(token(), userId, title, description, eventDate);
        enqueuePosted(call, "Save event draft", callBack::onEventPosted);
    }

    /**
     * Updates an existing event draft, with a new image when one is given.
     */
    public void updateEventDraft(int eventId, String title, String description, String eventDate, File image,
                                 int userId, final EventPostedCallBack callBack) {
        Call<Result> call = (image != null)
                ? api().updateDraftEvent(token(), eventId, userId, title, description, eventDate, imagePart(image), imageName(image))
                : api().updateDraftEvent(token(), eventId, userId, title, description, eventDate);
        enqueuePosted(call, "Update event draft", callBack::onEventPosted);
    }

    /**
     * Fetches one event as seen by the user into the shared event LiveData.
     */
    public LiveData<Event> getEventDetails(int eventId, int userId) {
        // The same shared-LiveData rule as getArticleDetails applies: one object per kind, with
        // userId passed before eventId.
        enqueueDetails(api().getEventDetails(userId, eventId), "event details",
                mEventDetails, ExploreResult::getEvent);
        return mEventDetails;
    }

    /**
     * Marks the user as interested in an event.
     */
    public void showInterestInEvent(int eventId, int userId, final EventInterestCallBack callBack) {
        // Reports interested=true on success and interested=false on any failure.
        enqueueChanged(api().showInterestInEvent(token(), userId, eventId), "Show interest in event", true,
                callBack::onEventInterestChanged);
    }

    /**
     * Withdraws the user's interest in an event.
     */
    public void unShowInterestInEvent(int eventId, int userId, final EventInterestCallBack callBack) {
        // newState false: success reports interested=false, and failure reports interested=true.
        enqueueChanged(api().unShowInterestInEvent(token(), userId, eventId), "Withdraw interest in event", false,
                callBack::onEventInterestChanged);
    }

    /*
     ************************************ Heritage ************************************************
     */

    /**
     * Posts a new heritage picture.
     */
    public void postHeritage(String caption, File image, int userId, final HeritagePostedCallBack callBack) {
        // image must be non-null, because a new heritage post is always sent with its picture
        // parts.
        enqueuePosted(api().postHeritage(token(), userId, caption, imagePart(image), imageName(image)),
                "Post heritage", callBack::onHeritagePosted);
    }

    /**
     * Posts an edit of an existing heritage post, with a new image when one is given.
     */
    public void updateHeritage(int heritageId, String caption, File image, int userId,
                               final HeritagePostedCallBack callBack) {
        // Edits go to postHeritageUpdate, a separate service method, rather than to an overload of
        // postHeritage as with articles and events.
        Call<Result> call = (image != null)
                ? api().postHeritageUpdate(token(), heritageId, userId, caption, imagePart(image), imageName(image))
                : api().postHeritageUpdate(token(), heritageId, userId, caption);
        enqueuePosted(call, "Update heritage", callBack::onHeritagePosted);
    }

    /**
     * Saves a new heritage draft, with an image when one is given.
     */
    public void saveHeritageDraft(String caption, File image, int userId, final HeritagePostedCallBack callBack) {
        Call<Result> call = (image != null)
                ? api().saveDraftHeritage(token(), userId, caption, imagePart(image), imageName(image))
                : api().saveDraftHeritage(token(), userId, caption);
        enqueuePosted(call, "Save heritage draft", callBack::onHeritagePosted);
    }

    /**
     * Updates an existing heritage draft, with a new image when one is given.
     */
    public void updateHeritageDraft(int heritageId, String caption, File image, int userId,
                                    final HeritagePostedCallBack callBack) {
        Call<Result> call = (image != null)
                ? api().updateDraftHeritage(token(), heritageId, userId, caption, imagePart(image), imageName(image))
                : api().updateDraftHeritage(token(), heritageId, userId, caption);
        enqueuePosted(call, "Update heritage draft", callBack::onHeritagePosted);
    }

    /**
     * Fetches one heritage post as seen by the user into the shared heritage LiveData.
     */
    public LiveData<Heritage> getHeritageDetails(int heritageId, int userId) {
        // This is the shared heritage LiveData, so a fetch for one post replaces what any other
        // observer of it is showing.
        enqueueDetails(api().getHeritageDetails(userId, heritageId), "heritage details",
                mHeritageDetails, ExploreResult::getHeritage);
        return mHeritageDetails;
    }

    /**
     * Likes a heritage post for the user.
     */
    public void likeHeritage(int heritageId, int userId, final HeritageLikeCallBack callBack) {
        enqueueChanged(api().likeHeritage(token(), userId, heritageId), "Like heritage", true,
                callBack::onHeritageLikeChanged);
    }

    /**
     * Withdraws the user's like of a heritage post.
     */
    public void unLikeHeritage(int heritageId, int userId, final HeritageLikeCallBack callBack) {
        // newState false: success reports liked=false, and failure reports liked=true.
        enqueueChanged(api().unLikeHeritage(token(), userId, heritageId), "Unlike heritage", false,
                callBack::onHeritageLikeChanged);
    }

    /*
     ************************************ Report issue ********************************************
     */

    /**
     * Reports an issue with an item; issueCategory is "article", "heritage" or "event".
     */
    public void reportIssue(int itemId, String issueCategory, int userId, String comment,
                            final IssueReportedCallBack callBack) {
        // The lambda drops the duration, because IssueReportedCallBack takes only success and
        // message; failures still arrive with the fixed message from enqueuePosted.
        enqueuePosted(api().reportIssue(token(), userId, issueCategory, itemId, comment), "Report issue",
                (reported, message, duration) -> callBack.onIssueReported(reported, message));
    }
}
