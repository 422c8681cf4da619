/*
 * Collects name, email, password and gender, checks that each one is filled in, and asks the view
 * model to register the user. Validation marks every empty field in one pass and sends nothing
 * until all four are present; the gender error is shown on the female radio button and cleared as
 * soon as any gender is picked. The view model answers through onRegisterUser, which hides the
 * progress bar and, on success, opens LoginActivity and closes this screen.
 */
package com.drameto.learn_ateso.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.data.network.LoginRegisterUser;
import com.drameto.learn_ateso.ui.viewmodels.LoginRegisterActivityViewModel;
import com.drameto.learn_ateso.utilities.InjectorUtils;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Registers a new user with name, email, password and gender, then opens LoginActivity.
 */
public class RegisterActivity extends AppCompatActivity implements LoginRegisterUser.UserRegistrationCallBack {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Built with the factory from InjectorUtils; it carries the registration request and calls
     * back into this activity through onRegisterUser.
     */
    private LoginRegisterActivityViewModel viewModel;

    private TextInputEditText nameEt;
    private TextInputEditText emailEt;
    private TextInputEditText passwordEt;
    private RadioGroup genderGroup;
    /**
     * Holds the gender error, because a RadioGroup has no setError of its own.
     */
    private RadioButton femaleRb;
    /**
     * Shown while a registration request is out and hidden as soon as its result arrives.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupActionBar();

        viewModel = new ViewModelProvider(this,
                InjectorUtils.provideLoginRegistrationViewModelFactory(getApplicationContext()))
                .get(LoginRegisterActivityViewModel.class);

        getWidgets();
    }

    /**
     * Find views and set their listeners
     */
    private void getWidgets() {
        nameEt = findViewById(R.id.register_name_et);
        emailEt = findViewById(R.id.register_email_et);
        passwordEt = findViewById(R.id.register_password_et);
        genderGroup = findViewById(R.id.register_gender_group);
        femaleRb = findViewById(R.id.register_gender_female);
        progressBar = findViewById(R.id.register_progress);

        // Any change of the checked button clears the gender error set by attemptRegister.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                femaleRb.setError(null);
            }
        });

        Button registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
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
     * Check the fields and send the registration; an empty field shows its error and sends nothing
     */
    private void attemptRegister() {
        // Name and email are trimmed, so a field holding only spaces counts as empty; the password
        // is kept exactly as typed.
        String name = textOf(nameEt);
        String email = textOf(emailEt);
        String password = rawTextOf(passwordEt);
        String gender = selectedGender();

        // Every check runs before returning, so the user sees all missing fields together, e.g. an
        // empty name plus no gender shows two errors.
        boolean valid = true;
        if (TextUtils.isEmpty(name)) {
            nameEt.setError(getString(R.string.account_error_name_required));
            valid = false;
        }
        if (TextUtils.isEmpty(email)) {
            emailEt.setError(getString(R.string.account_error_email_required));
            valid = false;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEt.setError(getString(R.string.account_error_password_required));
            valid = false;
        }
        if (gender == null) {
            femaleRb.setError(getString(R.string.account_error_gender_required));
            valid = false;
        }
        if (!valid) {
            return;
        }

        // Shown only after validation passes; onRegisterUser hides it again.
        showBar();
        // The gender travels in the ViewModel's fourth slot
        viewModel.registerUser(name, email, password, gender, this);
    }

    /**
     * The checked gender, or null when none is checked
     */
    private String selectedGender() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither id and
        // so gives null.
        int checkedId = genderGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.register_gender_male) {
            // The value sent is the string resource's text, not the view id.
            return getString(R.string.account_gender_male);
        } else if (checkedId == R.id.register_gender_female) {
            return getString(R.string.account_gender_female);
        }
        return null;
    }

    /**
     * Handle the registration result
     *
     * @param success Boolean
     * @param user_id int, 0 on failure
     */
    @Override
    public void onRegisterUser(Boolean success, int user_id) {
        hideBar();
        // A null result counts as failure, so unboxing it cannot throw.
        if (success != null && success) {
            Log.d(TAG, "Registered user " + user_id);
            Toast.makeText(this, getString(R.string.account_registration_successful), Toast.LENGTH_LONG).show();
            // Login opens next and this screen is finished, so back does not return to the filled
            // form.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // On failure the form keeps its values so the user can try again.
            Log.e(TAG, "Registration failed");
            Toast.makeText(this, getString(R.string.account_registration_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trimmed text of a field
     */
    private String textOf(TextInputEditText editText) {
        // Treats a null Editable as empty, so callers get a string they can pass straight to
        // TextUtils.isEmpty.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Untrimmed text of a password field
     */
    private String rawTextOf(TextInputEditText editText) {
        // Same null handling as textOf but without trim, so spaces in a password are kept.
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
