/*
 * Sends the app's account requests to the server through Retrofit: registration, login, password
 * change, FCM token update, profile save with a picture upload, and a fetch of the user's posting
 * counts. Each method builds its call from a new LocalRetrofitApi service and enqueues it, so the
 * method returns before the reply arrives. Replies go back to the activity passed in, or to the
 * interface field that activity was stored in. The stats fetch instead posts its result to a
 * LiveData exposed by getUserStats. Calls that need authentication read the token from
 * SessionManager when the call is built and send it after "Bearer ". One shared instance is handed
 * out by getInstance.
 */
package com.drameto.learn_ateso.data.network;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.helpers.AppExecutors;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.RegisterActivity;
import com.drameto.learn_ateso.ui.activities.UserProfileActivity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRegisterUser {
    /**
     * Tag for every Log call in this class.
     */
    private static final String LOG_TAG = LoginRegisterUser.class.getSimpleName();

    // For Singleton instantiation
    private static final Object LOCK = new Object();
    /**
     * The one instance that getInstance creates on its first call and returns after that.
     */
    private static LoginRegisterUser sInstance;
    /**
     * Always the application context, because getInstance passes context.getApplicationContext()
     * to the constructor.
     */
    private final Context mContext;
    private final AppExecutors mExecutors;
    /**
     * Holds the last User built here. Login fills it with profile fields and the access token. A
     * stats reply replaces it with a User that holds only the three counts.
     */
    private User mUser;
    /**
     * Backs getUserStats. It is written only by GetUserStats, and it keeps its previous value when
     * a stats request fails.
     */
    private final MutableLiveData<User> mUserStats;
    /**
     * Source of the bearer token for the password, FCM, profile and stats requests.
     */
    private SessionManager sessionManager;

    // Callback to allow return of the users result
    UserRegistrationCallBack userRegistrationCallBack;
    /**
     * These fields are read when the reply arrives, not when the call is sent. If a second request
     * starts before the first reply, both replies go to the newer receiver.
     */
    SuccessfulLoginCallBack successfulLoginCallBack;
    ProfileUpdatedCallBack profileUpdatedCallBack;

    // Constructor
    public LoginRegisterUser(Context context, AppExecutors executors) {
        mContext = context;
        mExecutors = executors;
        mUserStats = new MutableLiveData<>();
        // Built on the application context, even if a caller gives the constructor an activity
        // context directly.
        this.sessionManager = new SessionManager(mContext.getApplicationContext());
    }

    // For Singleton instantiation
    public static LoginRegisterUser getInstance(Context context, AppExecutors executors) {
        Log.d(LOG_TAG, "Getting the network data source");
        // The instance is created only while sInstance is null. On later calls the context and
        // executors passed in are ignored and the existing instance is returned.
        if(sInstance == null) {
            synchronized (LOCK) {
                // Stores the application context rather than the caller's, so the instance does
                // not keep a reference to an activity.
                sInstance = new LoginRegisterUser(context.getApplicationContext(), executors);
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    /**
     * Observers get the counts once GetUserStats has posted them. Until then the value is unset.
     */
    public LiveData<User> getUserStats() {
        return mUserStats;
    }

    /*
     **********************************************************************************************
     * API Logic
     **********************************************************************************************
     */

    /*
     ************************************ Register User *******************************************
     */


    public interface UserRegistrationCallBack{
        /**
         * success is true only when the server reports no error. user_id is then the new account's
         * id; otherwise it is 0.
         */
        void onRegisterUser(Boolean success, int user_id);
    }

    /**
     * Reports (true, id) on success, and (false, 0) on a server error, a reply that can't be read
     * (for example a null body) or a transport failure.
     */
    public void RegisterUser(String name, String email, String password, String gender, final RegisterActivity userRegistrationCallBack){
        // Keeps the activity so the anonymous Callback below can reach it through
        // LoginRegisterUser.this when the reply comes.
        this.userRegistrationCallBack = userRegistrationCallBack;
        Log.d(LOG_TAG, "Register user started");

        // The service method takes its arguments in the order name, gender, email, password. This
        // is not the order of this method's parameters, so keep the two orders matched when
        // changing either.
        Call<Result> createUserCall = new LocalRetrofitApi().getRetrofitService().createUser(name, gender, email, password);
        createUserCall.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    // body() is null for non-2xx replies. The resulting exception is caught below
                    // and reported as a failed registration.
                    if(!response.body().getError()){
                        Log.d(LOG_TAG, response.body().getMessage());
                        // The new id is read from the nested user object in the reply. If that
                        // object is missing, the exception goes to the catch below.
                        int user_id = response.body().getUser().getUser_id();
                        LoginRegisterUser.this.userRegistrationCallBack.onRegisterUser(true, user_id);
                        Log.d(LOG_TAG, "Successful registration");

                    } else {
                        Log.e(LOG_TAG, response.body().getMessage());
                        LoginRegisterUser.this.userRegistrationCallBack.onRegisterUser(false, 0);
                        Log.e(LOG_TAG, "Failed registration");
                    }
                } catch (Exception e){
                    Log.e(LOG_TAG, "Error: Registration failed");
                    e.printStackTrace();
                    LoginRegisterUser.this.userRegistrationCallBack.onRegisterUser(false, 0);
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                // Network or conversion failure: the request got no usable reply, and it is
                // reported the same way as a refused registration.
                LoginRegisterUser.this.userRegistrationCallBack.onRegisterUser(false, 0);
            }
        });
    }

    /*
     ************************************ Change Password *****************************************
     */

    public void ChangePassword(String email, String password, String newPassword, final UserProfileActivity activityInstance){
        // Needs a stored session token, because the request is sent with "Bearer " plus
        // SessionManager's token.
        Log.d(LOG_TAG, "Verify user password started");

        // The server's message is passed to the activity on both success and error. A reply that
        // can't be read (for example a null body) and a transport failure use the fixed text.
        Call<Result> changePassword = new LocalRetrofitApi().getRetrofitService().changePassword("Bearer " + sessionManager.getUserToken(), email, password, newPassword);
        changePassword.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    // The server decides whether the current password is correct. Its error flag
                    // alone picks the branch, and its message goes to the activity either way.
                    if (!response.body().getError()){
                        Log.d(LOG_TAG, response.body().getMessage());
                        activityInstance.changePasswordResult(true, response.body().getMessage());
                        Log.d(LOG_TAG, "Passwords match");

                    } else {
                        Log.e(LOG_TAG, response.body().getMessage());
                        activityInstance.changePasswordResult(false, response.body().getMessage());
                        Log.e(LOG_TAG, "Passwords do not match");
                    }

                } catch (Exception e){
                    Log.e(LOG_TAG, "Error: Password verification failed");
                    e.printStackTrace();
                    activityInstance.changePasswordResult(false, "Error occurred. Please try again");
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                activityInstance.changePasswordResult(false, "Error occurred. Please try again");
            }
        });
    }

    /*
     ************************************ User login **********************************************
     */

    public interface SuccessfulLoginCallBack{
        /**
         * user is filled only when success is true; on every failure path it is null, and message
         * explains why.
         */
        void onLoginSuccessful(Boolean success, User user, String message);
    }

    /**
     * No token is sent. This request is what yields the access_token copied into the returned
     * User.
     */
    public void UserLogIn(String email, String password, final LoginActivity successfulLoginCallBack){
        this.successfulLoginCallBack = successfulLoginCallBack;
        Log.d(LOG_TAG, "User login started");

        Call<Result> getUser = new LocalRetrofitApi().getRetrofitService().userLogin(email, password);
        getUser.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    // A missing body, as on a non-2xx reply, is checked here rather than left to
                    // throw. The activity then gets the fixed message "Null response received".
                    if (response.body() != null) {
                        if (!response.body().getError()) {
                            Log.d(LOG_TAG, response.body().getMessage());
                            Log.d(LOG_TAG, "Successful login");
                            // Copies fields one by one into a fresh User. Every field except the
                            // token comes from the nested user object; the token comes from the
                            // top level of the Result.
                            mUser = new User();
                            mUser.setUser_id(response.body().getUser().getUser_id());
                            mUser.setName(response.body().getUser().getName());
                            mUser.setEmail(response.body().getUser().getEmail());
                            mUser.setCreated_on(response.body().getUser().getCreated_on());
                            mUser.setProfile_pic(response.body().getUser().getProfile_pic());
                            mUser.setGender(response.body().getUser().getGender());
                            mUser.setAccess_token(response.body().getAccess_token());
                            // Passes a fixed message on success rather than the server's message.
                            LoginRegisterUser.this.successfulLoginCallBack.onLoginSuccessful(true, mUser, "successful login");


                        } else {
                            Log.e(LOG_TAG, "we have an error logging in");
                            // The server's own message tells the activity why login was refused.
                            LoginRegisterUser.this.successfulLoginCallBack.onLoginSuccessful(false, null, response.body().getMessage());
                        }
                    } else {
                        Log.e(LOG_TAG, "response.body() is null");
                        LoginRegisterUser.this.successfulLoginCallBack.onLoginSuccessful(false, null, "Null response received");
                    }
                } catch (Exception e){
                    // An exception while reading the reply is only logged and printed here. No
                    // callback follows.
                    Log.e(LOG_TAG, "Error: log in failed");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                // A transport failure gives the fixed text "Login failure" with a null user.
                LoginRegisterUser.this.successfulLoginCallBack.onLoginSuccessful(false, null, "Login failure");
            }
        });
    }

    /*
     ************************************ updating fcm token for notifications *******************
     */

    public void updateFcm(int user_id, String fcm_token, final LoginActivity instance){
        // Sends the device's FCM token for user_id, authenticated with the stored session token.
        Log.d(LOG_TAG, "User device registration for fcm started");

        Call<Result> updateFcm = new LocalRetrofitApi().getRetrofitService().updateFcm("Bearer " + sessionManager.getUserToken(), user_id, fcm_token);
        updateFcm.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    if(!response.body().getError()){
                        instance.updateUIAfterFcmUpdate(true, response.body().getMessage());
                    } else {
                        instance.updateUIAfterFcmUpdate(false, response.body().getMessage());
                    }
                }catch (Exception e){
                    Log.e(LOG_TAG, "" + e.getMessage());
                    e.printStackTrace();
                    // The exception's message is passed on as the text, so what the activity shows
                    // depends on what was thrown.
                    instance.updateUIAfterFcmUpdate(false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                instance.updateUIAfterFcmUpdate(false, e.getMessage());
            }
        });

    }

    /*
     ************************************ Save profile details *******************************
     */

    public interface ProfileUpdatedCallBack{
        /**
         * message is the server's text on a reply, the exception's message if reading the reply
         * threw, and a fixed text on transport failure.
         */
        void onProfilePosted(Boolean success, String message);
    }

    /**
     * profile_pic must not be null. Its name is read while the request is built, before anything
     * is enqueued, so a null file throws in the caller's thread.
     */
    public void saveProfileDetails(int user_id, String user_name,
                                   String user_email, String user_gender,
                                  File profile_pic, final UserProfileActivity profileUpdatedCallBack){

        this.profileUpdatedCallBack = profileUpdatedCallBack;

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"),
                profile_pic);

        // Sent as a multipart part under the form field name "file", carrying the file's own name
        // as the filename.
        MultipartBody.Part picture = MultipartBody.Part.createFormData("file",
                profile_pic.getName(), requestFile);

        // The same file name is also sent as a separate plain-text part alongside the picture.
        RequestBody pic_name = RequestBody.create(MediaType.parse("text/plain"),
                profile_pic.getName());

        Call<Result> saveProfile = new LocalRetrofitApi().getRetrofitService().saveProfile("Bearer " + sessionManager.getUserToken(),
                                                                user_id, user_name, user_email, user_gender,
                                                                picture, pic_name);
        saveProfile.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    if (!response.body().getError()){

                        Log.d(LOG_TAG, response.body().getMessage());

                        LoginRegisterUser.this.profileUpdatedCallBack.onProfilePosted(true, response.body().getMessage());

                    } else {
                        Log.e(LOG_TAG, response.body().getMessage());
                        Log.e(LOG_TAG, "Error: Profile not saved at saveProfileDetails()");

                        LoginRegisterUser.this.profileUpdatedCallBack.onProfilePosted(false, response.body().getMessage());
                    }
                } catch (Exception e){
                    Log.d(LOG_TAG, "Error: Profile not saved at saveProfileDetails()");
                    e.printStackTrace();
                    // The exception's message is passed on as the text, so what the activity
                    // receives depends on what was thrown.
                    LoginRegisterUser.this.profileUpdatedCallBack.onProfilePosted(false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                LoginRegisterUser.this.profileUpdatedCallBack.onProfilePosted(false, "Something went wrong, details not saved");
            }
        });
    }

    /*
     ************************************ Get User Stats *************************************
     */

    public void GetUserStats(int user_id){

        // No callback is involved. The only result is a post to mUserStats, and error replies,
        // missing bodies and failures are just logged.
        Log.d(LOG_TAG, "Fetch user stats started");

        Call<Result> fetchUserStats = new LocalRetrofitApi().getRetrofitService().getUserStats("Bearer " + sessionManager.getUserToken(), user_id);
        fetchUserStats.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    if (response.body() != null) {
                        // An error reply falls through without logging or posting, so observers
                        // keep the earlier value.
                        if (!response.body().getError()) {
                            Log.d(LOG_TAG, "JSON not null");

                            // The new User carries only articles, heritage and events counts. Its
                            // other fields are left at their defaults, and it replaces any User
                            // that login stored in mUser.
                            mUser = new User();
                            mUser.setArticles_posted(response.body().getUserStats().getArticles_posted());
                            mUser.setHeritage_posted(response.body().getUserStats().getHeritage_posted());
                            mUser.setEvents_posted(response.body().getUserStats().getEvents_posted());

                            // postValue hands the value to the main thread, so the update works
                            // whichever thread runs this callback.
                            mUserStats.postValue(mUser);

                            Log.d(LOG_TAG, "Successfully got user stats");
                        }
                    } else {
                        Log.e(LOG_TAG, "response.body() is null");
                    }
                } catch (Exception e){
                    Log.e(LOG_TAG, "Could not get user stats");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
            }
        });
    }
}
