/*
 * Sends every account, content, like, interest and issue-report action from the screens to one of
 * three data sources through one shared instance, built from whatever dependencies the first
 * getInstance call passes in. Most methods forward their arguments unchanged together with the
 * calling activity, so replies come back through that activity rather than through return values.
 * Only the detail getters and getUserStats hand back LiveData. Two steps add logic on the way:
 * event date and time strings are merged by toEventDate and parse, and issue reports get a target
 * type and a combined comment. User-table writes run later on the disk executor.
 */
package com.drameto.learn_ateso.data;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.drameto.learn_ateso.data.database.UsersDao;
import com.drameto.learn_ateso.data.network.ExploreTesoNetworkActions;
import com.drameto.learn_ateso.data.network.LoginRegisterUser;
import com.drameto.learn_ateso.helpers.AppExecutors;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.ui.activities.ArticleDetailsActivity;
import com.drameto.learn_ateso.ui.activities.EventDetailsActivity;
import com.drameto.learn_ateso.ui.activities.HeritageDetailsActivity;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.MyArticlesActivity;
import com.drameto.learn_ateso.ui.activities.MyEventsActivity;
import com.drameto.learn_ateso.ui.activities.MyHeritageActivity;
import com.drameto.learn_ateso.ui.activities.RegisterActivity;
import com.drameto.learn_ateso.ui.activities.UserProfileActivity;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one place the ViewModels get data from. Account calls go to LoginRegisterUser, content calls
 * to ExploreTesoNetworkActions, and user-table writes to UsersDao on the disk thread.
 */
public class AtesoRepository {
    private static final String LOG_TAG = AtesoRepository.class.getSimpleName();

    /**
     * The formats the event form writes its date and time in; the API takes one event_date
     * "yyyy-MM-dd HH:mm:ss" built from them.
     */
    private static final String FORM_DATE_FORMAT = "MMM dd, yyyy";
    private static final String FORM_TIME_FORMAT = "HH:mm";

    // For Singleton instantiation
    private static final Object LOCK = new Object();
    /**
     * Set only in getInstance and never cleared, so the dependencies of the first call stay in use
     * for the life of the process.
     */
    private static AtesoRepository sInstance;

    private final UsersDao mUsersDao;
    private final LoginRegisterUser mLoginRegisterUser;
    private final ExploreTesoNetworkActions mNetworkActions;
    private final AppExecutors mExecutors;
    /**
     * Read only by changePassword, for the email of the signed-in user.
     */
    private final SessionManager mSessionManager;

    // Constructor
    private AtesoRepository(UsersDao usersDao, LoginRegisterUser loginRegisterUser,
                            ExploreTesoNetworkActions networkActions, AppExecutors executors,
                            SessionManager sessionManager) {
        // Private, so getInstance is the only way to make one; the references are stored as given,
        // with no null checks.
        mUsersDao = usersDao;
        mLoginRegisterUser = loginRegisterUser;
        mNetworkActions = networkActions;
        mExecutors = executors;
        mSessionManager = sessionManager;
    }

    /**
     * Gives the one instance, made on the first call; later calls ignore their arguments.
     */
    public static AtesoRepository getInstance(UsersDao usersDao, LoginRegisterUser loginRegisterUser,
                                              ExploreTesoNetworkActions networkActions,
                                              AppExecutors executors, SessionManager sessionManager) {
        Log.d(LOG_TAG, "Getting the repository");
        // The unlocked test skips the lock once the instance exists. The second test inside the
        // lock stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AtesoRepository(usersDao, loginRegisterUser, networkActions,
                            executors, sessionManager);
                    Log.d(LOG_TAG, "Made new repository");
                }
            }
        }
        return sInstance;
    }

    /*
     ************************************ Account *************************************************
     */

    /**
     * Logs the user in; the result goes to LoginActivity.onLoginSuccessful.
     */
    public void loginUser(String email, String password, LoginActivity activity) {
        // The activity is passed through and not stored, so this class holds no screen after the
        // call returns.
        mLoginRegisterUser.UserLogIn(email, password, activity);
    }

    /**
     * Registers a user; the fourth value is the gender the API takes.
     */
    public void registerUser(String name, String email, String password, String gender, RegisterActivity activity) {
        // The arguments go through in the same order with no trimming or checks of any kind here.
        mLoginRegisterUser.RegisterUser(name, email, password, gender, activity);
    }

    /**
     * Changes the signed-in user's password. A confirmation that differs from the new password is
     * refused before any request.
     */
    public void changePassword(String oldPassword, String newPassword, String confirmPassword,
                               UserProfileActivity activity) {
        // The null test comes first so equals is never called on null; a null confirmation with a
        // non-null new password fails equals and is refused too. Example: new "abc1" with confirm
        // "abc2" calls changePasswordResult(false, ...) and sends nothing.
        if (newPassword == null || !newPassword.equals(confirmPassword)) {
            activity.changePasswordResult(false, "Passwords do not match");
            return;
        }
        // ChangePassword's three strings go out as the API's email, password and new_password.
        mLoginRegisterUser.ChangePassword(mSessionManager.getUserEmail(), oldPassword, newPassword, activity);
    }

    /**
     * Sends the push registration id for the user.
     */
    public void updateFcmId(int userId, String registrationId, LoginActivity activity) {
        // Both values are forwarded as given; the id is not recorded anywhere in this class.
        mLoginRegisterUser.updateFcm(userId, registrationId, activity);
    }

    /**
     * Saves the user's profile with a picture.
     */
    public void saveProfileDetails(int userId, String name, String email, String gender, File image,
                                   UserProfileActivity activity) {
        // Unlike the content methods, there is no overload without a picture here, so the File is
        // forwarded exactly as received.
        mLoginRegisterUser.saveProfileDetails(userId, name, email, gender, image, activity);
    }

    /**
     * Fetches the user's counts; the LiveData changes when the reply arrives.
     */
    public LiveData<User> getUserStats(int userId) {
        // The fetch is started first and the LiveData is read from mLoginRegisterUser afterwards.
        // The reply reaches observers through that LiveData, not through this return value.
        mLoginRegisterUser.GetUserStats(userId);
        return mLoginRegisterUser.getUserStats();
    }

    /**
     * Stores the signed-in user in the user table.
     */
    public void insertUser(final User user) {
        // AtesoDatabase is built without allowMainThreadQueries, so Room refuses database work on
        // the main thread; the write is queued here and this method returns before the row exists.
        mExecutors.diskIO().execute(() -> {
            try {
                mUsersDao.insertUser(user);
            } catch (Exception e) {
                // Failures are only logged; the caller has already returned and gets no signal
                // that the row was not written.
                Log.e(LOG_TAG, "Could not insert user: " + e.getMessage());
            }
        });
    }

    /**
     * Deletes every row of the user table.
     */
    public void deleteUser() {
        // Queued like insertUser, so deleteUser followed by insertUser keeps that order only if
        // the disk executor runs its tasks one at a time.
        mExecutors.diskIO().execute(() -> {
            try {
                mUsersDao.deleteUser();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not delete user: " + e.getMessage());
            }
        });
    }

    /**
     * Updates the stored user's row.
     */
    public void updateUser(final User user) {
        // The User is captured by the task and read later on the disk thread, so changing that
        // object after this call can change what gets written.
        mExecutors.diskIO().execute(() -> {
            try {
                mUsersDao.updateUser(user);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not update user: " + e.getMessage());
            }
        });
    }

    /*
     ************************************ Details *************************************************
     */

    /**
     * One article as seen by the user.
     */
    public LiveData<Article> getArticleDetails(int articleId, int userId) {
        // Each call goes straight to ExploreTesoNetworkActions; this class keeps no cache of
        // details.
        return mNetworkActions.getArticleDetails(articleId, userId);
    }

    /**
     * One event as seen by the user.
     */
    public LiveData<Event> getEventDetails(int eventId, int userId) {
        return mNetworkActions.getEventDetails(eventId, userId);
    }

    /**
     * One heritage post as seen by the user.
     */
    public LiveData<Heritage> getHeritageDetails(int heritageId, int userId) {
        return mNetworkActions.getHeritageDetails(heritageId, userId);
    }

    /*
     ************************************ Articles ************************************************
     */

    /**
     * Posts a new article with its image; userId is sent as posted_by.
     */
    public void postNewArticle(String title, String content, File image, int userId, MyArticlesActivity activity) {
        mNetworkActions.postArticle(title, content, image, userId, activity);
    }

    /**
     * Posts an edit of an article with a new image.
     */
    public void postNewArticle(int articleId, String title, String content, File image, int userId,
                               MyArticlesActivity activity) {
        // This overload and the next share the name postNewArticle with the create call above but
        // go to updateArticle; Java picks among them by whether an articleId and a File are
        // passed.
        mNetworkActions.updateArticle(articleId, title, content, image, userId, activity);
    }

    /**
     * Posts an edit of an article, keeping its image.
     */
    public void postNewArticle(int articleId, String title, String content, int userId, MyArticlesActivity activity) {
        // Passing null for the image is the only difference from the overload above; what null
        // means is left to updateArticle.
        mNetworkActions.updateArticle(articleId, title, content, null, userId, activity);
    }

    /**
     * Saves a new article draft with an image.
     */
    public void saveArticleDraft(String title, String content, File image, int userId, MyArticlesActivity activity) {
        mNetworkActions.saveArticleDraft(title, content, image, userId, activity);
    }

    /**
     * Saves a new article draft without an image.
     */
    public void saveArticleDraft(String title, String content, int userId, MyArticlesActivity activity) {
        mNetworkActions.saveArticleDraft(title, content, null, userId, activity);
    }

    /**
     * Updates an article draft with a new image.
     */
    public void updateArticleDraft(int articleId, String title, String content, File image, int userId,
                                   MyArticlesActivity activity) {
        mNetworkActions.updateArticleDraft(articleId, title, content, image, userId, activity);
    }

    /**
     * Updates an article draft without a new image.
     */
    public void updateArticleDraft(int articleId, String title, String content, int userId, MyArticlesActivity activity) {
        mNetworkActions.updateArticleDraft(articleId, title, content, null, userId, activity);
    }

    /**
     * Likes an article.
     */
    public void likeArticle(int articleId, int userId, ArticleDetailsActivity activity) {
        // Like and unlike are separate calls, and this class does not track whether the user
        // already likes the article, so the caller chooses which one to send.
        mNetworkActions.likeArticle(articleId, userId, activity);
    }

    /**
     * Withdraws a like of an article.
     */
    public void unLikeArticle(int articleId, int userId, ArticleDetailsActivity activity) {
        mNetworkActions.unLikeArticle(articleId, userId, activity);
    }

    /*
     ************************************ Events **************************************************
     */

    /**
     * Posts a new event with its image; date and time are the form's two fields.
     */
    public void postNewEvent(String title, String description, String date, String time, File image, int userId,
                             MyEventsActivity activity) {
        // The result of toEventDate is forwarded whatever it is, including the empty string it
        // gives for an unreadable date.
        mNetworkActions.postEvent(title, description, toEventDate(date, time), image, userId, activity);
    }

    /**
     * Posts an edit of an event with a new image.
     */
    public void postNewEvent(int eventId, String title, String description, String date, String time, File image,
                             int userId, MyEventsActivity activity) {
        mNetworkActions.updateEvent(eventId, title, description, toEventDate(date, time), image, userId, activity);
    }

    /**
     * Posts an edit of an event, keeping its image.
     */
    public void postNewEvent(int eventId, String title, String description, String date, String time, int userId,
                             MyEventsActivity activity) {
        mNetworkActions.updateEvent(eventId, title, description, toEventDate(date, time), null, userId, activity);
    }

    /**
     * Saves a new event draft with an image.
     */
    public void saveEventDraft(String title, String description, String date, String time, File image, int userId,
                               MyEventsActivity activity) {
        // Every event write, draft or not, goes through toEventDate, so the API always receives
        // the merged format and never the form's two strings.
        mNetworkActions.saveEventDraft(title, description, toEventDate(date, time), image, userId, activity);
    }

    /**
     * Saves a new event draft without an image.
     */
    public void saveEventDraft(String title, String description, String date, String time, int userId,
                               MyEventsActivity activity) {
        mNetworkActions.saveEventDraft(title, description, toEventDate(date, time), null, userId, activity);
    }

    /**
     * Updates an event draft with a new image.
     */
    public void updateEventDraft(int eventId, String title, String description, String date, String time, File image,
                                 int userId, MyEventsActivity activity) {
        mNetworkActions.updateEventDraft(eventId, title, description, toEventDate(date, time), image, userId, activity);
    }

    /**
     * Updates an event draft without a new image.
     */
    public void updateEventDraft(int eventId, String title, String description, String date, String time, int userId,
                                 MyEventsActivity activity) {
        mNetworkActions.updateEventDraft(eventId, title, description, toEventDate(date, time), null, userId, activity);
    }

    /**
     * Marks interest in an event.
     */
    public void showInterestInEvent(int eventId, int userId, EventDetailsActivity activity) {
        // Interest and its withdrawal are separate calls; no local state records which one was
        // sent last.
        mNetworkActions.showInterestInEvent(eventId, userId, activity);
    }

    /**
     * Withdraws interest in an event.
     */
    public void unShowInterestInEvent(int eventId, int userId, EventDetailsActivity activity) {
        mNetworkActions.unShowInterestInEvent(eventId, userId, activity);
    }

    /**
     * Joins the form's date ("MMM dd, yyyy") and time ("HH:mm") into the API's
     * "yyyy-MM-dd HH:mm:ss"; a missing time counts as midnight, a missing date gives "".
     */
    static String toEventDate(String date, String time) {
        // An unreadable day ends the conversion here, before the time is read at all.
        Date day = parse(date, FORM_DATE_FORMAT);
        if (day == null) {
            Log.e(LOG_TAG, "Event date not readable: " + date);
            return "";
        }
        // An empty or unreadable time gives null here and becomes midnight below instead of
        // failing.
        Date clock = parse(time, FORM_TIME_FORMAT);
        // Locale.US keeps the digits ASCII. A new SimpleDateFormat on each call avoids sharing
        // that class, which is not thread-safe, between threads.
        String dayText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
        // Example: time "14:30" becomes "14:30:00", and an empty time becomes "00:00:00". The
        // time-only Date falls on the epoch day in the default zone, and formatting it in that
        // same zone gives the same clock reading back.
        String clockText = (clock != null) ? new SimpleDateFormat("HH:mm:ss", Locale.US).format(clock) : "00:00:00";
        return dayText + " " + clockText;
    }

    /**
     * Reads text with the pattern, or gives null when it is empty or doesn't fit.
     */
    private static Date parse(String text, String pattern) {
        // TextUtils.isEmpty covers both null and "". A whitespace-only string passes this test but
        // trims to "", which the parse then rejects with null.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects out-of-range fields, such as an hour of 25 or day 32,
        // instead of rolling them into the next day or month.
        format.setLenient(false);
        // The ParsePosition form returns null on a mismatch instead of throwing ParseException. It
        // stops at the end of the match, so trailing text after a valid value, as in "14:30pm", is
        // ignored.
        return format.parse(text.trim(), new ParsePosition(0));
    }

    /*
     ************************************ Heritage ************************************************
     */

    /**
     * Posts a new heritage picture; the caption arrives as the title.
     */
    public void postNewHeritage(String caption, File image, int userId, MyHeritageActivity activity) {
        // The caption is the only text of a heritage post; there is no separate title argument.
        mNetworkActions.postHeritage(caption, image, userId, activity);
    }

    /**
     * Posts an edit of a heritage post with a new image.
     */
    public void postNewHeritageUpdate(int heritageId, String caption, File image, int userId,
                                      MyHeritageActivity activity) {
        // The update with a new image has its own name, postNewHeritageUpdate, while the update
        // without one is the two-int overload of postNewHeritage below.
        mNetworkActions.updateHeritage(heritageId, caption, image, userId, activity);
    }

    /**
     * Posts an edit of a heritage post, keeping its image.
     */
    public void postNewHeritage(int heritageId, String caption, int userId, MyHeritageActivity activity) {
        mNetworkActions.updateHeritage(heritageId, caption, null, userId, activity);
    }

    /**
     * Saves a new heritage draft with an image.
     */
    public void saveHeritageDraft(String caption, File image, int userId, MyHeritageActivity activity) {
        mNetworkActions.saveHeritageDraft(caption, image, userId, activity);
    }

    /**
     * Saves a new heritage draft without an image.
     */
    public void saveHeritageDraft(String caption, int userId, MyHeritageActivity activity) {
        // As with articles and events, the image-less overloads differ only by passing null for
        // the File.
        mNetworkActions.saveHeritageDraft(caption, null, userId, activity);
    }

    /**
     * Updates a heritage draft with a new image.
     */
    public void updateHeritageDraft(int heritageId, String caption, File image, int userId,
                                    MyHeritageActivity activity) {
        mNetworkActions.updateHeritageDraft(heritageId, caption, image, userId, activity);
    }

    /**
     * Updates a heritage draft without a new image.
     */
    public void updateHeritageDraft(int heritageId, String caption, int userId, MyHeritageActivity activity) {
        mNetworkActions.updateHeritageDraft(heritageId, caption, null, userId, activity);
    }

    /**
     * Likes a heritage post.
     */
    public void likeHeritage(int heritageId, int userId, HeritageDetailsActivity activity) {
        // Like and unlike are separate calls with no local record of the current state, as for
        // articles.
        mNetworkActions.likeHeritage(heritageId, userId, activity);
    }

    /**
     * Withdraws a like of a heritage post.
     */
    public void unLikeHeritage(int heritageId, int userId, HeritageDetailsActivity activity) {
        mNetworkActions.unLikeHeritage(heritageId, userId, activity);
    }

    /*
     ************************************ Report issue ********************************************
     */

    /**
     * Reports an issue with an article.
     */
    public void reportIssue(int articleId, String issueTitle, int userId, String issueDetails,
                            ArticleDetailsActivity activity) {
        // The three overloads differ only in the activity type, and Java picks one from the
        // caller's static type; that choice fixes the type string "article", "heritage" or "event"
        // sent with the id.
        mNetworkActions.reportIssue(articleId, "article", userId, issueComment(issueTitle, issueDetails), activity);
    }

    /**
     * Reports an issue with a heritage post.
     */
    public void reportIssue(int heritageId, String issueTitle, int userId, String issueDetails,
                            HeritageDetailsActivity activity) {
        mNetworkActions.reportIssue(heritageId, "heritage", userId, issueComment(issueTitle, issueDetails), activity);
    }

    /**
     * Reports an issue with an event.
     */
    public void reportIssue(int eventId, String issueTitle, int userId, String issueDetails,
                            EventDetailsActivity activity) {
        mNetworkActions.reportIssue(eventId, "event", userId, issueComment(issueTitle, issueDetails), activity);
    }

    /**
     * The comment the backend stores: the issue's title and its details.
     */
    private static String issueComment(String issueTitle, String issueDetails) {
        // Example: ("Wrong spelling", "third paragraph") gives "Wrong spelling: third paragraph".
        // Under Java string concatenation, a null part becomes the text "null".
        return issueTitle + ": " + issueDetails;
    }
}
