/*
 * Shows one event loaded through ExploreTesoViewModel, and lets a logged-in user mark or unmark
 * interest in it and report an issue on it. onCreate reads the event id from the intent and the
 * user id from SessionManager. fetchEventDetails then observes the ViewModel's LiveData, and
 * showEvent fills the views each time a value arrives. Interest and report taps go to the
 * ViewModel with this activity as the callback, and onEventInterestChanged updates the button and
 * asks for the details again. mUserId, mIsInterested and eventDetails are the shared state, and
 * onResume fetches again when the logged-in user has changed, such as after the login dialog
 * opened LoginActivity.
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
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

/**
 * Shows one event, with an interested / not interested button and an issue report, both answered through the
 * network callbacks. Started with the "eventID" extra.
 */
public class EventDetailsActivity extends AppCompatActivity implements
        ExploreTesoNetworkActions.EventInterestCallBack,
        ExploreTesoNetworkActions.IssueReportedCallBack {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = EventDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key the starting screen must use for the event id; it is read as an int.
     */
    private static final String EVENT_ID = "eventID";

    /**
     * Asked again on each tap and on each resume, so a login or logout made elsewhere takes effect
     * without recreating the screen.
     */
    private SessionManager session;
    private ExploreTesoViewModel exploreTesoViewModel;
    /**
     * The LiveData instance now being observed; fetchEventDetails compares a new one with it by
     * identity before observing again.
     */
    private LiveData<Event> eventDetails;

    /**
     * Zero when the intent has no "eventID" extra.
     */
    private int mEventId;
    /**
     * 0 stands for a logged-out reader; onResume compares the session's current id with this
     * value.
     */
    private int mUserId;
    /**
     * Last known interest state for this user, set from the loaded event and from the interest
     * callback; a tap reads it to choose which request to send.
     */
    private boolean mIsInterested;

    private ImageView eventImage;
    private TextView titleView, postedByView, dateView, descriptionView, interestedView;
    private Button interestButton, reportButton;
    private ProgressBar progressBar;

    /**
     * Reads the event id, finds the views and asks for the event's details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupActionBar and getWidgets, since the action bar and all the views come
        // from this layout.
        setContentView(R.layout.activity_event_details);
        setupActionBar();

        session = new SessionManager(this);
        // A logged-out user reads with user id 0.
        mUserId = session.isLoggedIn() ? session.getUserId() : 0;
        // A missing extra gives 0, which is then used both for the request and for the id check in
        // showEvent.
        mEventId = getIntent().getIntExtra(EVENT_ID, 0);

        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(this.getApplicationContext());
        // ViewModelProvider hands back the same ViewModel for this activity across configuration
        // changes; the factory supplies what it needs.
        exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

        // Views must be found before the fetch, as showEvent writes into them once the LiveData
        // delivers.
        getWidgets();
        fetchEventDetails();
    }

    /**
     * A login made while this screen was in the background is picked up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the screen opens logged out with mUserId 0, the user logs in as user 12 and
        // returns, 12 is not 0, so mUserId becomes 12 and the event is fetched again with that
        // user's interest state. The first resume after onCreate finds equal ids and fetches
        // nothing.
        int userId = session.isLoggedIn() ? session.getUserId() : 0;
        if (userId != mUserId) {
            mUserId = userId;
            fetchEventDetails();
        }
    }

    /**
     * Find views
     */
    private void getWidgets() {
        eventImage = findViewById(R.id.event_details_image);
        titleView = findViewById(R.id.event_details_title);
        postedByView = findViewById(R.id.event_details_posted_by);
        dateView = findViewById(R.id.event_details_date);
        descriptionView = findViewById(R.id.event_details_description);
        interestedView = findViewById(R.id.event_details_interested);
        progressBar = findViewById(R.id.event_details_progress_bar);

        interestButton = findViewById(R.id.event_details_interest_button);
        interestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out tap only shows the login notice; nothing is sent.
                if (!session.isLoggedIn()) {
                    showLoginNoticeDialog();
                } else {
                    // The button waits for the backend's answer before it can be tapped again.
                    interestButton.setEnabled(false);
                    // An event the user is already interested in is unmarked, otherwise it is
                    // marked; the result comes back through onEventInterestChanged.
                    if (mIsInterested) {
                        exploreTesoViewModel.unShowInterestInEvent(mEventId, mUserId, EventDetailsActivity.this);
                    } else {
                        exploreTesoViewModel.showInterestInEvent(mEventId, mUserId, EventDetailsActivity.this);
                    }
                }
            }
        });

        reportButton = findViewById(R.id.event_details_report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A report also needs a login, so the same notice is shown.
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
        // Null when the theme gives this activity no action bar; the title and up arrow are then
        // skipped.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Set the action bar back button to look like an up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.details_event_title);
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
     * Asks for the event's details and observes them. The details LiveData is shared, so it is
     * observed only once however often the details are asked for.
     */
    private void fetchEventDetails() {
        LiveData<Event> details = exploreTesoViewModel.getEventDetails(mEventId, mUserId);
        // An identical instance is already observed, so nothing is added and showEvent runs once
        // per change. A new instance first has this activity's observers removed from the old one,
        // so the old stream cannot overwrite the screen.
        if (details != eventDetails) {
            if (eventDetails != null) eventDetails.removeObservers(this);
            eventDetails = details;
            // Bound to the activity's lifecycle: values arrive only while it is started, and the
            // observer is dropped on destroy.
            eventDetails.observe(this, new Observer<Event>() {
                @Override
                public void onChanged(Event event) {
                    showEvent(event);
                }
            });
        }
    }

    /**
     * Fills the views from the event; an event of another id (left from an earlier screen) is
     * skipped.
     *
     * @param event Event or null when the details could not be had
     */
    private void showEvent(Event event) {
        // An event of another id returns before the spinner is hidden, so it keeps spinning until
        // the matching event or null arrives.
        if (event != null && event.getEvent_id() != mEventId) return;
        progressBar.setVisibility(View.INVISIBLE);
        // On null the spinner is hidden while the text views and the button keep what they showed
        // before.
        if (event == null) {
            Log.e(TAG, "No details for event " + mEventId);
            Toast.makeText(this, R.string.details_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }

        titleView.setText(event.getName());
        postedByView.setText(getString(R.string.details_posted_by, event.getUser_name()));
        dateView.setText(getString(R.string.details_event_date, event.getEvent_date()));
        descriptionView.setText(event.getDescription());
        interestedView.setText(getString(R.string.details_interested_count, event.getInterested_number()));

        // The label follows the loaded state, and enabling here also frees a button a tap had
        // disabled.
        mIsInterested = event.getIs_interested();
        interestButton.setText(mIsInterested ? R.string.details_not_interested : R.string.details_interested);
        interestButton.setEnabled(true);

        // isEmpty treats null like "", so an event without an image name leaves the image view as
        // it was.
        if (!TextUtils.isEmpty(event.getImage())) {
            try {
                // thumbnail(0.5F) shows a half-size version while the full image loads; the catch
                // only covers errors thrown while the request is built, not a download failing
                // later.
                Glide.with(this)
                        .load("https://appserver.example/learn_ateso/assets/images/event_pics/" + event.getImage())
                        .thumbnail(0.5F)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().fitCenter())
                        .into(eventImage);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Couldn't load event pic");
            }
        }
    }

    /**
     * Show the report issue dialog, which sends the issue title and details.
     */
    private void showReportIssueDialog() {
        // Inflated without a parent because the dialog provides the container.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_report_issue, null);
        final EditText issueTitle = dialogView.findViewById(R.id.report_issue_title);
        final EditText issueDetails = dialogView.findViewById(R.id.report_issue_details);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.details_report_issue);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.details_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming means a field holding only spaces is sent as an empty string.
                String title = issueTitle.getText().toString().trim();
                String details = issueDetails.getText().toString().trim();
                // The event id goes first and the user id third; the answer arrives through
                // onIssueReported.
                exploreTesoViewModel.reportIssue(mEventId, title, mUserId, details, EventDetailsActivity.this);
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
                // This activity remains on the back stack, so returning from login runs onResume,
                // which notices the new user and fetches again.
                startActivity(new Intent(EventDetailsActivity.this, LoginActivity.class));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the dialog closes; the event stays on screen.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Handle interest result: show the message and read the event again, so the button and the
     * count follow the backend.
     *
     * @param success    boolean
     * @param interested the state after the call
     * @param message    String
     */
    @Override
    public void onEventInterestChanged(Boolean success, Boolean interested, String message) {
        // The backend's message is shown for success and failure alike.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The button follows the returned state at once, before fresh details arrive, and is
        // re-enabled so it can be tapped again.
        mIsInterested = interested;
        interestButton.setText(mIsInterested ? R.string.details_not_interested : R.string.details_interested);
        interestButton.setEnabled(true);
        // When the ViewModel hands back the same LiveData no observer is added, so a new value
        // still reaches showEvent only once.
        fetchEventDetails();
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
