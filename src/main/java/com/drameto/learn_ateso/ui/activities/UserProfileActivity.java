/*
 * Lets a logged-in user see how many articles, heritage items and events they have posted, edit
 * name, email, gender and picture, change the password and log out. The counts come from LiveData
 * observed for the session's user id. A picked picture is first copied into app storage, and
 * saving the profile requires that copy; the details sent are kept in pendingUser and written to
 * the local user row and the session email only when onProfilePosted reports success. Picking a
 * picture goes through a storage permission check, so the picker opens either right away or from
 * the permission result.
 */
package com.drameto.learn_ateso.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.data.network.LoginRegisterUser;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.ui.viewmodels.LoginRegisterActivityViewModel;
import com.drameto.learn_ateso.utilities.InjectorUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;

/**
 * Shows the user's counts and lets the user save the profile (with a picture), change the
 * password and log out.
 */
public class UserProfileActivity extends AppCompatActivity implements LoginRegisterUser.ProfileUpdatedCallBack {

    private static final String TAG = UserProfileActivity.class.getSimpleName();
    /**
     * Matches the picker's answer in onActivityResult.
     */
    private static final int SELECT_IMAGE_REQUEST_CODE = 25;
    /**
     * Matches the permission answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 55;

    private SessionManager session;
    private LoginRegisterActivityViewModel viewModel;
    /**
     * Session user id; used for the stats query, the saved profile and the copied image's file
     * name.
     */
    private int mUserId;

    private TextView articlesCountTv;
    private TextView heritageCountTv;
    private TextView eventsCountTv;
    private TextInputEditText nameEt;
    private TextInputEditText emailEt;
    private RadioGroup genderGroup;
    private RadioButton femaleRb;
    private ImageView imagePreview;
    private TextInputEditText currentPasswordEt;
    private TextInputEditText newPasswordEt;
    private TextInputEditText confirmPasswordEt;

    /**
     * Copy of the picked picture, sent with the profile
     */
    private File imageFile;

    /**
     * The profile details sent last, written to the local row once the backend saves them
     */
    private User pendingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setupActionBar();

        session = new SessionManager(this);
        if (!session.isLoggedIn()) {
            // The profile needs a logged in user
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Set only after the login check, so every method below can rely on a session user.
        mUserId = session.getUserId();

        viewModel = new ViewModelProvider(this,
                InjectorUtils.provideLoginRegistrationViewModelFactory(getApplicationContext()))
                .get(LoginRegisterActivityViewModel.class);

        getWidgets();

        // Observed with this activity as owner, so updates stop when it is destroyed; a null user
        // leaves the counts as they were.
        viewModel.getUserStats(mUserId).observe(this, user -> {
            if (user != null) {
                // The counts are turned into text because setText with an int would look up a
                // string resource.
                articlesCountTv.setText(String.valueOf(user.getArticles_posted()));
                heritageCountTv.setText(String.valueOf(user.getHeritage_posted()));
                eventsCountTv.setText(String.valueOf(user.getEvents_posted()));
            } else {
                Log.e(TAG, "User stats not retrieved");
            }
        });
    }

    /**
     * Find views and set their listeners
     */
    private void getWidgets() {
        articlesCountTv = findViewById(R.id.profile_articles_count);
        heritageCountTv = findViewById(R.id.profile_heritage_count);
        eventsCountTv = findViewById(R.id.profile_events_count);
        nameEt = findViewById(R.id.profile_name_et);
        emailEt = findViewById(R.id.profile_email_et);
        genderGroup = findViewById(R.id.profile_gender_group);
        femaleRb = findViewById(R.id.profile_gender_female);
        imagePreview = findViewById(R.id.profile_image_preview);
        currentPasswordEt = findViewById(R.id.profile_current_password_et);
        newPasswordEt = findViewById(R.id.profile_new_password_et);
        confirmPasswordEt = findViewById(R.id.profile_confirm_password_et);

        // Only the email is filled in here, from the session.
        emailEt.setText(session.getUserEmail());

        // Clears the gender error that saveProfile sets on the female button.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                femaleRb.setError(null);
            }
        });

        Button pickImageButton = findViewById(R.id.profile_pick_image_button);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permissions are missing, the request goes out and the picker opens later
                // from onRequestPermissionsResult instead.
                if (checkAndRequestPermissions()) {
                    selectProfileImage();
                }
            }
        });

        Button saveProfileButton = findViewById(R.id.profile_save_button);
        saveProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        Button changePasswordButton = findViewById(R.id.profile_change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        Button logoutButton = findViewById(R.id.profile_logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * Setup ActionBar
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Handle results of menu options tapped
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Check the profile fields and picture, then send the profile
     */
    private void saveProfile() {
        // Trimmed like the register form, so spaces alone count as empty.
        String name = textOf(nameEt);
        String email = textOf(emailEt);
        String gender = selectedGender();

        // All three fields are checked before returning, so every missing one is marked at once.
        boolean valid = true;
        if (TextUtils.isEmpty(name)) {
            nameEt.setError(getString(R.string.account_error_name_required));
            valid = false;
        }
        if (TextUtils.isEmpty(email)) {
            emailEt.setError(getString(R.string.account_error_email_required));
            valid = false;
        }
        if (gender == null) {
            femaleRb.setError(getString(R.string.account_error_gender_required));
            valid = false;
        }
        if (!valid) {
            return;
        }
        // Checked after the fields, so this toast shows only once the form is complete; imageFile
        // is set only by copyImage, so a picture must be picked after this screen opens.
        if (imageFile == null) {
            Toast.makeText(this, getString(R.string.account_error_picture_required), Toast.LENGTH_LONG).show();
            return;
        }

        // Holds the details sent, until onProfilePosted decides whether to store them; each save
        // replaces the previous one.
        pendingUser = new User();
        pendingUser.setUser_id(mUserId);
        pendingUser.setName(name);
        pendingUser.setEmail(email);
        pendingUser.setGender(gender);
        // Only the copy's file name goes into the local row; the file itself is handed to the view
        // model.
        pendingUser.setProfile_pic(imageFile.getName());
        // The session token is carried into the local row along with the new details.
        pendingUser.setAccess_token(session.getUserToken());

        // The result comes back through onProfilePosted on this activity.
        viewModel.saveProfileDetails(mUserId, name, email, gender, imageFile, this);
    }

    /**
     * Handle the profile save result
     *
     * @param success Boolean
     * @param message String
     */
    @Override
    public void onProfilePosted(Boolean success, String message) {
        // A null result counts as failure; on success both the local row and the session email
        // take the new values, and the message is shown either way.
        if (success != null && success && pendingUser != null) {
            viewModel.updateUser(pendingUser);
            session.setUserEmail(pendingUser.getEmail());
            Log.d(TAG, "Profile saved for user " + mUserId);
        } else {
            Log.e(TAG, "Profile not saved: " + message);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Check the password fields and send the change
     */
    private void changePassword() {
        // Passwords are read untrimmed, so leading or trailing spaces are part of them.
        String current = rawTextOf(currentPasswordEt);
        String newPassword = rawTextOf(newPasswordEt);
        String confirm = rawTextOf(confirmPasswordEt);

        // Each empty field gets its own error before the method returns.
        boolean valid = true;
        if (TextUtils.isEmpty(current)) {
            currentPasswordEt.setError(getString(R.string.account_error_password_required));
            valid = false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordEt.setError(getString(R.string.account_error_password_required));
            valid = false;
        }
        if (TextUtils.isEmpty(confirm)) {
            confirmPasswordEt.setError(getString(R.string.account_error_password_required));
            valid = false;
        }
        if (!valid) {
            return;
        }

        // All three values are passed on exactly as typed.
        viewModel.changePassword(current, newPassword, confirm, this);
    }

    /**
     * Show the result of a password change; on success the fields are cleared
     *
     * @param success boolean
     * @param message String
     */
    public void changePasswordResult(boolean success, String message) {
        // On success all three fields are emptied, so no password stays in the form.
        if (success) {
            currentPasswordEt.setText("");
            newPasswordEt.setText("");
            confirmPasswordEt.setText("");
        } else {
            Log.e(TAG, "Password not changed: " + message);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Clear the session and the local user row, then return to MainActivity
     */
    private void logout() {
        // The session is cleared and the local user row deleted before MainActivity starts.
        session.logoutUser();
        viewModel.delete();
        Toast.makeText(this, getString(R.string.account_logged_out), Toast.LENGTH_SHORT).show();
        Intent i = new Intent(this, MainActivity.class);
        // Together these flags start MainActivity as the root of a new task, so back cannot return
        // to the profile.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * The checked gender, or null when none is checked
     */
    private String selectedGender() {
        // -1 for no selection matches neither id, giving null.
        int checkedId = genderGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.profile_gender_male) {
            return getString(R.string.account_gender_male);
        } else if (checkedId == R.id.profile_gender_female) {
            return getString(R.string.account_gender_female);
        }
        return null;
    }

    /**
     * Open the image picker
     */
    private void selectProfileImage() {
        Intent chooseIntent = new Intent();
        chooseIntent.setType("image/*");
        chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The answer arrives in onActivityResult under SELECT_IMAGE_REQUEST_CODE.
        startActivityForResult(chooseIntent, SELECT_IMAGE_REQUEST_CODE);
    }

    /**
     * Receive the picked image; with several, the last one is kept
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data leaves the current picture and
        // imageFile as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE_REQUEST_CODE && data != null) {
            Uri imageUri = null;
            // With several items in ClipData the loop ends on the last one, e.g. three items keep
            // the third.
            if (data.getClipData() != null) {
                ClipData clipImageData = data.getClipData();
                for (int i = 0; i < clipImageData.getItemCount(); i++) {
                    imageUri = clipImageData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                imageUri = data.getData();
            }
            if (imageUri != null) {
                Log.d(TAG, "Picked image " + imageUri);
                // The preview shows the picked Uri directly, before and apart from the copy below.
                imagePreview.setImageURI(imageUri);
                copyImage(imageUri);
            }
        }
    }

    /**
     * Copy the picked image into this app's pictures directory, named "LAIMG_" date "_U" user id
     */
    private void copyImage(Uri uri) {
        // yyyyMMdd gives eight digits with no separators; the US locale keeps them ASCII digits.
        String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Falls back to internal files when external storage is not available.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = getFilesDir();
        }
        // try-with-resources closes the input stream on every path, including the early return.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                Log.e(TAG, "Could not open " + uri);
                return;
            }
            // createTempFile adds a unique part between prefix and suffix, so two copies on the
            // same day by the same user get different names.
            File newImageFile = File.createTempFile("LAIMG_" + timeStamp + "_U" + mUserId + "_", ".jpg", storageDir);
            BufferedSink sink = Okio.buffer(Okio.sink(newImageFile));
            sink.writeAll(Okio.source(in));
            sink.close();
            // Set only after the whole copy is written, so a failed copy keeps the previous
            // imageFile.
            imageFile = newImageFile;
            Log.d(TAG, "Image file added = " + newImageFile);
        } catch (IOException e) {
            Log.e(TAG, "Image not copied", e);
            Toast.makeText(this, getString(R.string.account_error_picture_copy), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check and request the storage permissions; true when the picker may open now
     */
    private boolean checkAndRequestPermissions() {
        // Before API 23 permissions are granted at install time, so the method returns true at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested, e.g. only READ when WRITE is already
            // granted.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                // false stops the click handler; the picker is opened from the permission callback
                // instead.
                return false;
            }
        }
        return true;
    }

    /**
     * Open the picker once the storage permissions are granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // An empty result array counts as denied, and any single denial turns the whole answer
            // into denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                selectProfileImage();
            } else {
                Toast.makeText(this, "Please go to settings and enable required permissions", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Trimmed text of a field
     */
    private String textOf(TextInputEditText editText) {
        // Treats a null Editable as empty; spaces alone also count as empty after trim.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Untrimmed text of a password field
     */
    private String rawTextOf(TextInputEditText editText) {
        // Keeps the text untrimmed, so spaces typed in a password field are kept.
        return editText.getText() == null ? "" : editText.getText().toString();
    }
}
