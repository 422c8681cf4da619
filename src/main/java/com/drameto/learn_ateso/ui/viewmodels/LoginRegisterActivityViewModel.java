package com.drameto.learn_ateso.ui.viewmodels;

import android.database.Cursor;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.RegisterActivity;
import com.drameto.learn_ateso.ui.activities.UserProfileActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Forwards login, registration and profile calls to the repository. The calling activity is passed
 * through unchanged with each call.
 */
public class LoginRegisterActivityViewModel extends ViewModel {
    private static final String TAG = LoginRegisterActivityViewModel.class.getSimpleName();
    private AtesoRepository mRepository;
    private Cursor userDetailsCursor;
    private HashMap<String,String> mUser;

    public LoginRegisterActivityViewModel(AtesoRepository repository){
        this.mRepository = repository;
    }

    /**
     * Log user in
     *
     * @param email
     * @param password
     * @param activity
     */
    public void loginUser(String email, String password, LoginActivity activity){
        // Logs the activity and repository instances at error level on every login call, before
        // delegating.
        Log.e(TAG, "Instance "+ activity);
        Log.e(TAG, "Repo "+ mRepository);
        mRepository.loginUser(email, password, activity);
    }

    /**
     * Register a new user
     *
     * @param fullname
     * @param email
     * @param password
     * @param gender
     * @param activity
     */
    public void registerUser(String fullname, String email, String password, String gender, RegisterActivity activity){
        mRepository.registerUser(fullname, email, password, gender, activity);
    }

    /**
     * Change password
     *
     * @param oldPWD
     * @param newPWD
     * @param confirmPWD
     * @param activity
     */
    public void changePassword(String oldPWD, String newPWD, String confirmPWD, UserProfileActivity activity){
        // The confirmation is passed through as given. This ViewModel does not compare newPWD with
        // confirmPWD, so any such check happens in the repository.
        mRepository.changePassword(oldPWD, newPWD, confirmPWD, activity);
    }


    /**
     * Update Fcm against user
     * @param mUserId
     * @param mFcmToken
     * @param activity
     */
    public void updateFCM(int mUserId, String mFcmToken, LoginActivity activity) {
        // The method here is named updateFCM, while the repository method is updateFcmId.
        mRepository.updateFcmId(mUserId, mFcmToken, activity);
    }
    /**
     * Insert user
     */
    public void insert(User user){
        mRepository.insertUser(user);
    }

    /**
     * Delete user
     */

    public void delete(){
        // Takes no user id, so which stored user is removed is decided by the repository.
        mRepository.deleteUser();
    }

    /**
     * Update user
     * @param mUser
     */
    public void updateUser(User mUser){
        mRepository.updateUser(mUser);
    }

    /**
     * The only profile save here, and it always passes an image file along with the name, email
     * and gender.
     */
    public void saveProfileDetails(int mUserId,String mName, String mEmail, String mGender, File mImage, UserProfileActivity activity){
        mRepository.saveProfileDetails(mUserId, mName, mEmail, mGender, mImage, activity);
    }

    /**
     * Get user stats
     * @param mUserId
     * @return
     */
    public LiveData<User> getUserStats(int mUserId){
        // Delegates on every call; nothing is cached in this ViewModel.
        return mRepository.getUserStats(mUserId);
    }

}
