/*
 * Shows a logged-in user's event tabs under a banner ad and sends every event action from the tab
 * lists and the add-event dialog to the view model. onCreate checks the session first: a
 * logged-out user gets only a login notice, while a logged-in user's id is stored in mUserId and
 * passed to the pager adapter, the dialog and every view model call. Tapping a draft row reopens
 * the add-event dialog on that draft, and tapping an interested or posted row opens
 * EventDetailsActivity. The dialog's save and post callbacks choose the view model method by
 * whether an id and an image file are present. Posting results come back through onEventPosted,
 * which hands them to the open dialog.
 */
package com.drameto.learn_ateso.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.data.network.ExploreTesoNetworkActions;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.ui.adapters.MyEventsTabsPagerAdapter;
import com.drameto.learn_ateso.ui.fragments.AddEventFragment;
import com.drameto.learn_ateso.ui.fragments.DraftEventsFragment;
import com.drameto.learn_ateso.ui.fragments.InterestedEventsFragment;
import com.drameto.learn_ateso.ui.fragments.PostedEventsFragment;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.ui.viewmodels.MainActivityViewModel;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.io.File;

/**
 * Hosts the user's event tabs and answers the callbacks of the tab fragments, of the
 * add-event dialog and of event posting.
 */
public class MyEventsActivity extends AppCompatActivity implements
        DraftEventsFragment.OnDraftEventListClickListener,
        InterestedEventsFragment.OnInterestedEventListClickListener,
        PostedEventsFragment.OnPostedEventListClickListener,
        AddEventFragment.DraftEventDialogListener,
        AddEventFragment.AddEventDialogListener,
        ExploreTesoNetworkActions.EventPostedCallBack,
        AddEventFragment.PostEventListener {

    /**
     * Log tag built from the class's simple name; the ad listener writes every ad event under it.
     */
    private static final String TAG = MyEventsActivity.class.getSimpleName();

    /**
     * Created in onCreate and read only there, for the login flag and the user id.
     */
    private SessionManager session;
    /**
     * Built through the factory from InjectorUtils, and only for a logged-in user; every draft
     * save, draft update and post in this class goes through it, with this activity as the
     * callback.
     */
    private ExploreTesoViewModel exploreTesoViewModel;
    /**
     * Obtained from the default ViewModelProvider in the logged-in branch of onCreate.
     */
    private MainActivityViewModel mainActivityViewModel;
    /**
     * Add button found in getWidgets; it stays null for a logged-out user because getWidgets is
     * never reached.
     */
    private FloatingActionButton fab;

    /**
     * Session user id, set only for a logged-in user; otherwise it keeps Java's default of 0, the
     * same value the dialog reads as a new event.
     */
    private int mUserId;
    /**
     * Holds the tab pages; the adapter must be set on it before the TabLayoutMediator is attached.
     */
    private ViewPager2 mViewPager;

    /**
     * Points to the most recently created instance. It is handed to the view model as the posting
     * callback and used by the login dialog's cancel button.
     */
    private static MyEventsActivity activityInstance;

    /**
     * Assigned only in the logged-in branch, so the listener's visibility change can only follow a
     * loadAd made from there.
     */
    private AdView mAdView;

    /**
     * Show the login notice when logged out; otherwise set up the banner ad, the tabs and the
     * add button
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events);
        setupActionBar();

        // Stored before the login check so the login dialog's cancel button can reach this
        // instance even on the logged-out path.
        activityInstance = this;

        session = new SessionManager(this);

        // check if user is logged in
        if (!session.isLoggedIn()) {
            // Nothing below is set up for a logged-out user, so the dialog ends this activity
            // either way.
            showLoginNoticeDialog();
        } else {
            // Read once here; every later call passes this stored id instead of asking the session
            // again.
            mUserId = session.getUserId();

            // The maximum ad content rating is applied before initialisation and before the first
            // ad request, so it covers every ad loaded here.
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build();
            // Replaces the global configuration with a copy of the current one that changes only
            // the maximum content rating.
            MobileAds.setRequestConfiguration(requestConfiguration);

            // Starts the Mobile Ads SDK; the completion listener is empty, and the banner request
            // below is sent without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            mAdView = findViewById(R.id.adView);

            // The listener is attached before loadAd so the result of the first load reaches it.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "Ad loaded");
                    // The banner is made visible only after a successful load.
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Joins the error's domain, numeric code and message into one log line, e.g. a
                    // code of 3 prints as "code: 3".
                    String message = String.format(
                            "domain: %s, code: %d, message: %s",
                            errorCode.getDomain(),
                            errorCode.getCode(),
                            errorCode.getMessage());
                    Log.e(TAG, "onAdFailedToLoad() with error: " + message);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    Log.e(TAG, "Ad opened");
                }

                @Override
                public void onAdClosed() {
                    Log.e(TAG, "Ad closed");
                }
            });

            // A default request with no extra targeting or keywords.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Logs whether this device counts as a test device for the ad request.
            Log.e(TAG, "is receiving ads " + adRequest.isTestDevice(this));
            // Starts the load; the outcome arrives only through the listener above.
            mAdView.loadAd(adRequest);

            // init viewmodel for accessing data
            mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

            // The factory is built from the application context rather than from this activity.
            ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(this.getApplicationContext());
            exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

            // TabLayout configuration
            mViewPager = findViewById(R.id.exp_view_pager);
            // The adapter receives the user id so each tab can show that user's own events.
            mViewPager.setAdapter(new MyEventsTabsPagerAdapter(this, mUserId));

            // Tab strip whose tabs are created by the mediator below, one per adapter page.
            TabLayout tabLayout = findViewById(R.id.my_events_tabs);

            // link tablayout to viewpager
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                            // The title is looked up by page position.
                            tab.setText(MyEventsTabsPagerAdapter.TAB_TITLES[position]);
                        }
                    });
            // attach() needs the adapter already set on the pager.
            tabLayoutMediator.attach();

            // The add button is wired last and only for a logged-in user, so the dialog it opens
            // always gets the session's user id.
            getWidgets();
        }
    }

    /**
     * Find views
     */
    private void getWidgets() {
        // Tapping the button always opens a blank dialog; editing an existing draft goes through
        // draftEventListClick instead.
        fab = findViewById(R.id.add_event_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of 0 opens the dialog for a new event.
                showAddEventDialog(0);
            }
        });
    }

    /**
     * Setup ActionBar
     */
    private void setupActionBar() {
        // May be null when the theme has no action bar, which is why both calls below are guarded.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Set the action bar back button to look like an up button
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
        // Only the home item is handled here; any other id falls through to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow acts the same as the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launch the AddEventDialog for the draft event with a specific id
     *
     * @param eventId int
     */
    @Override
    public void draftEventListClick(int eventId) {
        // A draft row reopens the same dialog used for new events, loaded with that draft's id, so
        // saving again updates the draft instead of creating another one.
        showAddEventDialog(eventId);
    }

    /**
     * Launch the event details activity
     *
     * @param eventId int
     */
    @Override
    public void interestedEventListClick(int eventId) {
        // The details screen is opened on top of this one, so back returns to the tabs.
        Intent detailsIntent = new Intent(this, EventDetailsActivity.class);
        // Interested and posted events open the same details screen with identical extras.
        detailsIntent.putExtra("eventID", eventId);
        // The "category" extra marks the id as an event for EventDetailsActivity.
        detailsIntent.putExtra("category", "event");
        startActivity(detailsIntent);
    }

    /**
     * Launch the event details activity
     *
     * @param eventId int
     */
    @Override
    public void postedEventListClick(int eventId) {
        Intent detailsIntent = new Intent(this, EventDetailsActivity.class);
        detailsIntent.putExtra("eventID", eventId);
        detailsIntent.putExtra("category", "event");
        startActivity(detailsIntent);
    }

    /**
     * Launch the add event dialog
     *
     * @param eventId event to edit. 0 if new event
     */
    public void showAddEventDialog(int eventId) {

        // Both the lookup and the dialog's show call use the same fragment manager and the same
        // tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Finds a dialog already shown under this tag, so a repeated tap can replace it instead of
        // stacking another.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("AddEventFragment");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // The tag must match the one looked up above so an earlier instance can be found.
        AddEventFragment.newInstance(mUserId, eventId).show(getSupportFragmentManager(), "AddEventFragment");
    }

    /**
     * Show required login notice dialog
     */
    private void showLoginNoticeDialog() {
        // Built on this activity, so it is shown over the empty event screen.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Back or an outside tap cannot dismiss the dialog, so the user must choose login or
        // cancel. Both choices leave this activity.
        builder.setCancelable(false);
        builder.setTitle("Login or Register");
        builder.setMessage("Login or register to be able to post your own content for others to see and also react to " +
                "content from others.");
        // Ok leaves this screen for LoginActivity; finishing here keeps the empty event screen out
        // of the back stack.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(MyEventsActivity.this, LoginActivity.class);
                // Closing all the Activities
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Add new Flag to start new Activity
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Together these flags clear the task, so the login screen becomes its root and
                // back cannot return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });

        // Cancel goes through activityInstance, which onCreate set to this activity before the
        // dialog was shown.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the activity, since nothing else was set up for a logged-out user.
                activityInstance.finish();
            }
        });

        // The only thing shown on the logged-out path; onCreate returns right after this call.
        builder.show();
    }

    /**
     * Handle post new event actions
     *
     * @param eventId      event to update, 0 if new
     * @param eventTitle   String
     * @param eventContent String
     * @param eventDate    String, as the form shows it
     * @param eventTime    String, "HH:mm"
     * @param imageFile    File
     */
    @Override
    public void newEventDetails(int eventId, String eventTitle, String eventContent, String eventDate, String eventTime, File imageFile) {
        // A positive id posts an existing draft with a new image; 0 posts a new event. The result
        // arrives in onEventPosted.
        if (eventId > 0) {
            // The draft's id goes first, so the server can match the post to the existing event;
            // the same activityInstance receives the result in onEventPosted.
            exploreTesoViewModel.postNewEvent(eventId, eventTitle, eventContent, eventDate, eventTime, imageFile, mUserId, activityInstance);
        } else {
            // Without an id the view model creates a new event from the fields and the file.
            exploreTesoViewModel.postNewEvent(eventTitle, eventContent, eventDate, eventTime, imageFile, mUserId, activityInstance);
        }
    }

    /**
     * Handle save event to draft actions
     *
     * @param eventId      draft to update, 0 if new
     * @param eventTitle   String
     * @param eventContent String
     * @param eventDate    String
     * @param eventTime    String
     * @param imageFile    File, null if no new image
     */
    @Override
    public void draftEventDetails(int eventId, String eventTitle, String eventContent, String eventDate, String eventTime, File imageFile) {
        // Without an image file only the texts are saved, with one the file is included. In each
        // case a positive id updates an existing draft and anything else creates one.
        if (imageFile == null) {
            // A positive id means the dialog was opened from a draft row; 0 comes from the add
            // button.
            if (eventId > 0) {
                exploreTesoViewModel.updateEventDraft(eventId, eventTitle, eventContent, eventDate, eventTime, mUserId, activityInstance);
            } else {
                // New draft with text only, e.g. a title and date typed but no picture chosen.
                exploreTesoViewModel.saveEventDraft(eventTitle, eventContent, eventDate, eventTime, mUserId, activityInstance);
            }
        } else {
            if (eventId > 0) {
                // Updates the draft and replaces its image with the file given.
                exploreTesoViewModel.updateEventDraft(eventId, eventTitle, eventContent, eventDate, eventTime, imageFile, mUserId, activityInstance);
            } else {
                // New draft that carries the chosen image file from the start.
                exploreTesoViewModel.saveEventDraft(eventTitle, eventContent, eventDate, eventTime, imageFile, mUserId, activityInstance);
            }
        }
    }

    /**
     * Handle event post actions for an event that keeps its stored image
     *
     * @param eventId      int
     * @param eventTitle   String
     * @param eventContent String
     * @param eventDate    String
     * @param eventTime    String
     */
    @Override
    public void postEventDetails(int eventId, String eventTitle, String eventContent, String eventDate, String eventTime) {
        // Posts with the event's id but no image file, unlike both branches of newEventDetails.
        exploreTesoViewModel.postNewEvent(eventId, eventTitle, eventContent, eventDate, eventTime, mUserId, activityInstance);
    }

    /**
     * Handle post event details complete
     *
     * @param posted   boolean
     * @param message  String
     * @param duration int
     */
    @Override
    public void onEventPosted(Boolean posted, String message, int duration) {
        // Forwards the result to the fragment held in AddEventFragment.addEventFragment, which
        // must refer to the open dialog when the post finishes.
        AddEventFragment.addEventFragment.postNewEventResponse(posted, message, duration);
    }
}
