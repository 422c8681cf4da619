/*
 * Collects an email and password, checks that neither is empty and hands them to the view model's
 * loginUser with this activity as the callback. The result comes back in onLoginSuccessful. A
 * failure hides the progress bar and shows the returned message. A success writes the session,
 * swaps the stored user and passes this activity to updateFCM. updateUIAfterFcmUpdate is the last
 * step of the flow, and the progress bar stays visible from sending the request until one of these
 * ends.
 */
package com.drameto.learn_ateso.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.data.network.LoginRegisterUser;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.ui.viewmodels.LoginRegisterActivityViewModel;
import com.drameto.learn_ateso.utilities.InjectorUtils;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Logs the user in: saves the session, replaces the local user row and sends this installation's
 * registration id before opening MainActivity.
 */
public class LoginActivity extends AppCompatActivity implements LoginRegisterUser.SuccessfulLoginCallBack {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Created in onCreate and read in both result callbacks, so those callbacks rely on onCreate
     * having run first.
     */
    private SessionManager session;
    private LoginRegisterActivityViewModel viewModel;

    private TextInputEditText emailEt;
    private TextInputEditText passwordEt;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new SessionManager(this);
        // The provider scopes the view model to this activity, so a rotation while the request is
        // pending keeps the same instance.
        viewModel = new ViewModelProvider(this,
                InjectorUtils.provideLoginRegistrationViewModelFactory(getApplicationContext()))
                .get(LoginRegisterActivityViewModel.class);

        getWidgets();
    }

    /**
     * Find views and set their listeners
     */
    private void getWidgets() {
        emailEt = findViewById(R.id.login_email_et);
        passwordEt = findViewById(R.id.login_password_et);
        progressBar = findViewById(R.id.login_progress);

        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button registerLink = findViewById(R.id.login_register_link);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    /**
     * Check the fields and send the login request; an empty field shows its error and sends nothing
     */
    private void attemptLogin() {
        String email = textOf(emailEt);
        String password = rawTextOf(passwordEt);

        // Both fields are checked before returning, so with both empty the user sees two errors at
        // once rather than one per tap.
        boolean valid = true;
        if (TextUtils.isEmpty(email)) {
            emailEt.setError(getString(R.string.account_error_email_required));
            valid = false;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEt.setError(getString(R.string.account_error_password_required));
            valid = false;
        }
        if (!valid) {
            return;
        }

        // Shown only after validation passes. It is hidden again in the failure branch of
        // onLoginSuccessful or in updateUIAfterFcmUpdate.
        showBar();
        viewModel.loginUser(email, password, this);
    }

    /**
     * Handle the login result
     *
     * @param success Boolean
     * @param user    User, null on failure
     * @param message String
     */
    @Override
    public void onLoginSuccessful(Boolean success, User user, String message) {
        // success is a boxed Boolean, so the null check keeps unboxing from throwing. A true
        // success with a null user still takes the failure branch.
        if (success != null && success && user != null) {
            Log.d(TAG, "Login successful for user " + user.getUser_id());
            // The session is written before MainActivity is opened, so MainActivity, which reads
            // the session in onCreate, starts logged in.
            session.createLoginSession(user.getUser_id(), user.getAccess_token(), user.getEmail());
            // Keep a single user row: the one just logged in
            viewModel.delete();
            viewModel.insert(user);
            // The bar stays up here. The flow continues only when updateUIAfterFcmUpdate is
            // invoked with the outcome.
            viewModel.updateFCM(user.getUser_id(), session.getRegistrationId(), this);
        } else {
            hideBar();
            Log.e(TAG, "Login failed: " + message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Open MainActivity once the registration id has been sent
     *
     * @param success boolean
     * @param message String
     */
    public void updateUIAfterFcmUpdate(boolean success, String message) {
        hideBar();
        // A failed registration-id update is only logged. The user still gets the login-success
        // toast and moves on.
        if (!success) {
            Log.e(TAG, "Registration id not updated: " + message);
        }
        Toast.makeText(this, getString(R.string.account_login_successful), Toast.LENGTH_SHORT).show();
        // MainActivity comes back as the task's only screen: the one below is recreated, logged
        // in, or a new one is started where the login notice cleared the task
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // finish removes the login screen, so back from MainActivity does not return to it.
        finish();
    }

    /**
     * Trimmed text of a field
     */
    private String textOf(TextInputEditText editText) {
        // A null Editable yields an empty string, which attemptLogin then reports as a missing
        // field.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Untrimmed text of a password field
     */
    private String rawTextOf(TextInputEditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * Show the progress bar
     */
    private void showBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar
     */
    private void hideBar() {
        progressBar.setVisibility(View.GONE);
    }
}
