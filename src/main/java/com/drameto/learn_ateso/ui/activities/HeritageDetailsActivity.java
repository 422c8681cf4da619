/*
 * Shows one heritage item, a picture with its caption, loaded through ExploreTesoViewModel, and
 * lets a logged-in user like or unlike it and report an issue on it. onCreate reads the heritage
 * id from the intent and the user id from SessionManager. fetchHeritageDetails observes the
 * ViewModel's LiveData and showHeritage fills the views whenever a value arrives. Like and report
 * taps go to the ViewModel with this activity as the callback, and onHeritageLikeChanged updates
 * the button and asks for the details again. mUserId, mIsLiked and heritageDetails are the shared
 * state, and onResume fetches again when the logged-in user has changed, for example after
 * LoginActivity was opened from the login dialog.
 */
package com.drameto.learn_ateso.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.data.network.ExploreTesoNetworkActions;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

/**
 * Shows one heritage picture and its caption, with a like / unlike button and an issue report, both answered through the
 * network callbacks. Started with the "heritageID" extra.
 */
public class HeritageDetailsActivity extends AppCompatActivity implements
        ExploreTesoNetworkActions.HeritageLikeCallBack,
        ExploreTesoNetworkActions.IssueReportedCallBack {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = HeritageDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key the starting screen must use for the heritage id; it is read as an int.
     */
    private static final String HERITAGE_ID = "heritageID";

    /**
     * Asked again on every tap and every resume, so a login or logout elsewhere takes effect
     * without recreating this screen.
     */
    private SessionManager session;
    private ExploreTesoViewModel exploreTesoViewModel;
    /**
     * The LiveData instance now being observed; fetchHeritageDetails checks a new one against it
     * by identity before observing again.
     */
    private LiveData<Heritage> heritageDetails;

    /**
     * Zero when the intent carries no "heritageID" extra.
     */
    private int mHeritageId;
    /**
     * 0 stands for a logged-out reader; onResume compares the session's current id with this.
     */
    private int mUserId;
    /**
     * Last known like state for this user, set from the loaded item and from the like callback; a
     * tap reads it to pick like or unlike.
     */
    private boolean mIsLiked;

    private ImageView heritageImage;
    private TextView captionView, postedByView, postedOnView, likesView;
    private Button likeButton, reportButton;
    private ProgressBar progressBar;

    /**
     * Reads the heritage id, finds the views and asks for the heritage details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupActionBar and getWidgets, since the action bar and the views all
        // come from this layout.
        setContentView(R.layout.activity_heritage_details);
        setupActionBar();

        session = new SessionManager(this);
        // A logged-out user reads with user id 0.
        mUserId = session.isLoggedIn() ? session.getUserId() : 0;
        // getIntExtra yields 0 for a missing extra, and that 0 is used for the request and for the
        // id check in showHeritage.
        mHeritageId = getIntent().getIntExtra(HERITAGE_ID, 0);

        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(this.getApplicationContext());
        // The same ViewModel is handed back for this activity across configuration changes; the
        // factory supplies what it needs.
        exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

        // Views are found first because showHeritage writes into them as soon as the LiveData
        // delivers.
        getWidgets();
        fetchHeritageDetails();
    }

    /**
     * A login made while this screen was in the background is picked up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the screen opens logged out with mUserId 0, then the user logs in as user 3 and
        // returns; 3 differs from 0, so mUserId becomes 3 and the item is fetched again with that
        // user's like state. The first resume after onCreate sees equal ids and fetches nothing.
        int userId = session.isLoggedIn() ? session.getUserId() : 0;
        if (userId != mUserId) {
            mUserId = userId;
            fetchHeritageDetails();
        }
    }

    /**
     * Find views
     */
    private void getWidgets() {
        heritageImage = findViewById(R.id.heritage_details_image);
        captionView = findViewById(R.id.heritage_details_caption);
        postedByView = findViewById(R.id.heritage_details_posted_by);
        postedOnView = findViewById(R.id.heritage_details_posted_on);
        likesView = findViewById(R.id.heritage_details_likes);
        progressBar = findViewById(R.id.heritage_details_progress_bar);

        likeButton = findViewById(R.id.heritage_details_like_button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out tap only shows the login notice; no request goes out.
                if (!session.isLoggedIn()) {
                    showLoginNoticeDialog();
                } else {
                    // The button waits for the backend's answer before it can be tapped again.
                    likeButton.setEnabled(false);
                    // An item already liked is unliked, otherwise it is liked; the new state
                    // returns through onHeritageLikeChanged.
                    if (mIsLiked) {
                        exploreTesoViewModel.unLikeHeritage(mHeritageId, mUserId, HeritageDetailsActivity.this);
                    } else {
                        exploreTesoViewModel.likeHeritage(mHeritageId, mUserId, HeritageDetailsActivity.this);
                    }
                }
            }
        });

        reportButton = findViewById(R.id.heritage_details_report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting needs a login too, so the same notice is shown.
                if (!session.isLoggedIn()) {
                    showLoginNoticeDialog();
                } else {
                    showReportIssueDialog();
                }
            }
        });
    }

    /**
     * Setup ActionBar
     */
    private void setupActionBar() {
        // Null when the theme gives this activity no action bar, and then the title and up arrow
        // are skipped.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Set the action bar back button to look like an up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.details_heritage_title);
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
            // The up arrow acts the same as the back button.
            onBackPressed();
            // Returning true marks the up tap as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the heritage details and observes them. The details LiveData is shared, so it is
     * observed only once however often the details are asked for.
     */
    private void fetchHeritageDetails() {
        LiveData<Heritage> details = exploreTesoViewModel.getHeritageDetails(mHeritageId, mUserId);
        // The same instance is already observed, so nothing is added and showHeritage runs once
        // per change. For a new instance this activity's observers on the old one are removed
        // first, so the old stream can no longer overwrite the screen.
        if (details != heritageDetails) {
            if (heritageDetails != null) heritageDetails.removeObservers(this);
            heritageDetails = details;
            // Bound to this activity's lifecycle, so values arrive only while it is started and
            // the observer is dropped on destroy.
            heritageDetails.observe(this, new Observer<Heritage>() {
                @Override
                public void onChanged(Heritage heritage) {
                    showHeritage(heritage);
                }
            });
        }
    }

    /**
     * Fills the views from the heritage item; an item of another id (left from an earlier screen)
     * is skipped.
     *
     * @param heritage Heritage or null when the details could not be had
     */
    private void showHeritage(Heritage heritage) {
        // An item of another id returns before the progress bar is hidden, so the spinner stays
        // until the matching item or null arrives.
        if (heritage != null && heritage.getHeritage_id() != mHeritageId) return;
        progressBar.setVisibility(View.INVISIBLE);
        // On null the spinner is hidden while the caption, the other text and the button keep what
        // they showed before.
        if (heritage == null) {
            Log.e(TAG, "No details for heritage " + mHeritageId);
            Toast.makeText(this, R.string.details_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }

        captionView.setText(heritage.getCaption());
        postedByView.setText(getString(R.string.details_posted_by, heritage.getUser_name()));
        postedOnView.setText(getString(R.string.details_posted_on, heritage.getPosted_on()));
        likesView.setText(getString(R.string.details_likes_count, heritage.getLikes_number()));

        // The label follows the loaded state, and enabling here also frees a button disabled by a
        // tap.
        mIsLiked = heritage.getIs_liked();
        likeButton.setText(mIsLiked ? R.string.details_unlike : R.string.details_like);
        likeButton.setEnabled(true);

        // isEmpty is true for null and for "", so an item without an image name leaves the image
        // view unchanged.
        if (!TextUtils.isEmpty(heritage.getImage())) {
            try {
                // thumbnail(0.5F) shows a half-size version while the full picture loads; the
                // catch covers only errors thrown while the request is built, not a download
                // failing later.
                Glide.with(this)
                        .load("https://assets.example/learn_ateso/assets/images/heritage_pics/" + heritage.getImage())
                        .thumbnail(0.5F)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().fitCenter())
                        .into(heritageImage);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Couldn't load heritage pic");
            }
        }
    }

    /**
     * Show the report issue dialog, which sends the issue title and details.
     */
    private void showReportIssueDialog() {
        // Inflated with no parent, as the dialog supplies the container.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_report_issue, null);
        final EditText issueTitle = dialogView.findViewById(R.id.report_issue_title);
        final EditText issueDetails = dialogView.findViewById(R.id.report_issue_details);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.details_report_issue);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.details_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields are trimmed, so text of only spaces is sent as an empty string.
                String title = issueTitle.getText().toString().trim();
                String details = issueDetails.getText().toString().trim();
                // The heritage id goes first and the user id third; the answer comes back through
                // onIssueReported.
                exploreTesoViewModel.reportIssue(mHeritageId, title, mUserId, details, HeritageDetailsActivity.this);
            }
        });
        builder.setNegativeButton(R.string.details_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Show required login notice dialog
     */
    private void showLoginNoticeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Login or Register");
        builder.setMessage("Login or register to be able to post your own content for others to see and also react to " +
                "content from others.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This activity stays on the back stack, so coming back from login runs onResume,
                // which sees the new user and fetches again.
                startActivity(new Intent(HeritageDetailsActivity.this, LoginActivity.class));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the dialog closes; the heritage item stays on screen.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Handle like / unlike result: show the message and read the heritage item again, so the button and
     * the count follow the backend.
     *
     * @param success boolean
     * @param liked   the state after the call
     * @param message String
     */
    @Override
    public void onHeritageLikeChanged(Boolean success, Boolean liked, String message) {
        // The backend's message is shown whatever the outcome.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The button follows the returned state at once, before any fresh details arrive, and is
        // re-enabled for the next tap.
        mIsLiked = liked;
        likeButton.setText(mIsLiked ? R.string.details_unlike : R.string.details_like);
        likeButton.setEnabled(true);
        // No observer is added when the ViewModel returns the same LiveData, so a new value still
        // reaches showHeritage only once.
        fetchHeritageDetails();
    }

    /**
     * Handle report issue result
     *
     * @param success boolean
     * @param message String
     */
    @Override
    public void onIssueReported(Boolean success, String message) {
        // The backend's message is the only feedback a report gives.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
