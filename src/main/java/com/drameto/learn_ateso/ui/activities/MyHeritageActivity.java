/*
 * Shows a signed-in user's heritage items in tabs, loads a banner ad and routes the callbacks of
 * its fragments and of the network layer. Clicks on drafts reopen the add/edit dialog, while
 * clicks on liked or posted items open HeritageDetailsActivity. Dialog submissions go to
 * ExploreTesoViewModel together with mUserId and activityInstance, which the view model gets as
 * its callback. When posting ends, onHeritagePosted passes the result back to the dialog. If no
 * one is logged in, only the login dialog is set up, so the view models, fab and ad view stay
 * null.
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
import com.drameto.learn_ateso.ui.adapters.MyHeritageTabsPagerAdapter;
import com.drameto.learn_ateso.ui.fragments.AddHeritageFragment;
import com.drameto.learn_ateso.ui.fragments.DraftHeritageFragment;
import com.drameto.learn_ateso.ui.fragments.LikedHeritageFragment;
import com.drameto.learn_ateso.ui.fragments.PostedHeritageFragment;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.ui.viewmodels.MainActivityViewModel;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.io.File;

/**
 * Each implemented interface is a callback: the tab fragments report list clicks, the add dialog
 * reports draft and post actions, and the network layer reports when a post has finished.
 */
public class MyHeritageActivity extends AppCompatActivity implements
        DraftHeritageFragment.OnDraftHeritageListClickListener,
        LikedHeritageFragment.OnLikedHeritageListClickListener,
        PostedHeritageFragment.OnPostedHeritageListClickListener,
        AddHeritageFragment.DraftHeritageDialogListener,
        AddHeritageFragment.AddHeritageDialogListener,
        ExploreTesoNetworkActions.HeritagePostedCallBack,
        AddHeritageFragment.PostHeritageDialogListener {

    private static final String TAG = MyHeritageActivity.class.getSimpleName();
    private static final String USER_ID = "user_id";

    private SessionManager session;
    private ExploreTesoViewModel exploreTesoViewModel;
    private MainActivityViewModel mainActivityViewModel;
    private FloatingActionButton fab;

    /**
     * Set only when the session is logged in and 0 otherwise. It goes to the pager adapter, to
     * every dialog instance and to every view model call.
     */
    private int mUserId;
    private ViewPager2 mViewPager;

    /**
     * Static reference to the most recently created instance. It is set in onCreate, used by the
     * login dialog's Cancel button and passed to the view model as the callback target.
     */
    private static MyHeritageActivity activityInstance;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_heritage);
        setupActionBar();

        // Assigned before the login check, because the Cancel handler of the login dialog finishes
        // the activity through this field.
        activityInstance = this;

        session = new SessionManager(this);

        // check if user is logged in
        if (!session.isLoggedIn()) {
            // Every step in the else branch is skipped here, so the activity depends on this
            // dialog to send the user to login or close the screen.
            showLoginNoticeDialog();
        } else {
            mUserId = session.getUserId();

            // The content rating is capped at T before initialization, so that ad requests from
            // this screen follow the limit.
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            // The completion listener is empty, so the ad request below goes out without waiting
            // for initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            mAdView = findViewById(R.id.adView);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "Ad loaded");
                    // This is the only place that makes the ad view visible, so on failure it
                    // keeps whatever visibility the layout gives it.
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Builds one log line from the error. For example, domain X, code 3 and
                    // message M give "domain: X, code: 3, message: M".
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


                private void showToast(String message) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            // Logs whether the SDK treats this device as a test device.
            Log.e(TAG, "is receiving ads " + adRequest.isTestDevice(this));
            mAdView.loadAd(adRequest);

            // init viewmodel for accessing data
            mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

            // The factory from InjectorUtils creates the view model. Tying it to this activity
            // keeps it alive across configuration changes.
            ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(this.getApplicationContext());
            exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

            // TabLayout configuration
            mViewPager = findViewById(R.id.exp_view_pager);
            // The adapter is given the user id along with the activity that hosts its pages.
            mViewPager.setAdapter(new MyHeritageTabsPagerAdapter(this, mUserId));

            TabLayout tabLayout = findViewById(R.id.my_heritage_tabs);

            // link tablayout to viewpager
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                            // Titles are looked up by page position, so TAB_TITLES needs at least
                            // as many entries as the adapter has pages, or this throws
                            // ArrayIndexOutOfBoundsException.
                            tab.setText(MyHeritageTabsPagerAdapter.TAB_TITLES[position]);
                        }
                    });
            // attach runs after the adapter has been set on the pager, because TabLayoutMediator
            // throws if the pager has no adapter when it is attached.
            tabLayoutMediator.attach();

            // Called only on the logged-in path, so the fab gets its listener only when there is a
            // user id to pass on.
            getWidgets();
        }
    }

    /**
     * Find views
     */
    private void getWidgets() {
        fab = findViewById(R.id.add_heritage_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of 0 opens the dialog for a new heritage rather than an edit.
                showAddHeritageDialog(0);
            }
        });
    }

    /**
     * Setup ActionBar
     */
    private void setupActionBar() {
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
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow acts like the back button and returns to the previous screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launch the AddHeritageDialog for heritage with a specific id
     *
     * @param heritageId int
     */
    @Override
    public void draftHeritageListClick(int heritageId) {
        // Unlike liked and posted items, a draft opens straight into the editing dialog with its
        // id.
        showAddHeritageDialog(heritageId);
    }

    /**
     * Launch the heritage details activity
     *
     * @param heritageId int
     */
    @Override
    public void likedHeritageListClick(int heritageId) {
        // Sends the item id under "heritageID" and the fixed category "heritage".
        // postedHeritageListClick builds the same intent.
        Intent detailsIntent = new Intent(this, HeritageDetailsActivity.class);
        detailsIntent.putExtra("heritageID", heritageId);
        detailsIntent.putExtra("category", "heritage");
        startActivity(detailsIntent);
    }

    /**
     * Launch the heritage details activity
     *
     * @param heritageId int
     */
    @Override
    public void postedHeritageListClick(int heritageId) {
        Intent detailsIntent = new Intent(this, HeritageDetailsActivity.class);
        detailsIntent.putExtra("heritageID", heritageId);
        detailsIntent.putExtra("category", "heritage");
        startActivity(detailsIntent);
    }

    /**
     * Launch the add heritage dialog
     *
     * @param heritageId heritage to edit. 0 if new heritage
     */
    public void showAddHeritageDialog(int heritageId) {

        // The tag "AddHeritageFragment" is used both to find an earlier dialog and to show the new
        // one, so the two strings must match.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("AddHeritageFragment");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // Gives the dialog the current user and the heritage id, where 0 means a new entry.
        AddHeritageFragment.newInstance(mUserId, heritageId).show(getSupportFragmentManager(), "AddHeritageFragment");
    }

    /**
     * Show required login notice dialog
     */
    private void showLoginNoticeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // The dialog cannot be dismissed without a button, so the user has to choose login or
        // leave the screen.
        builder.setCancelable(false);
        builder.setTitle("Login or Register");
        builder.setMessage("Login or register to be able to post your own content for others to see and also react to " +
                "content from others.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // CLEAR_TASK with NEW_TASK starts login in a fresh task, so going back from login
                // does not return to this screen.
                Intent i = new Intent(MyHeritageActivity.this, LoginActivity.class);
                // Closing all the Activities
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Add new Flag to start new Activity
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the screen, since without login none of its content or handlers were set
                // up.
                activityInstance.finish();
            }
        });

        builder.show();
    }

    /**
     * Handle post new heritage actions
     */
    @Override
    public void newHeritageDetails(int heritageId, String caption, File mediaFile) {
        // A positive id updates an existing heritage, and 0 or a negative id creates one. For
        // example, id 12 calls postNewHeritageUpdate(12, …) and id 0 calls postNewHeritage(…).
        if (heritageId > 0) {
            exploreTesoViewModel.postNewHeritageUpdate(heritageId, caption, mediaFile, mUserId, activityInstance);
        } else {
            exploreTesoViewModel.postNewHeritage(caption, mediaFile, mUserId, activityInstance);
        }
    }

    /**
     * Handle post heritage to draft actions
     */
    @Override
    public void draftHeritageDetails(int heritageId, String caption, File mediaFile) {
        // Four paths: without a media file only the caption is saved, with one the file is
        // included. In each case a positive id updates an existing draft and anything else creates
        // one.
        if (mediaFile == null) {
            if (heritageId > 0) {
                exploreTesoViewModel.updateHeritageDraft(heritageId, caption, mUserId, activityInstance);
            } else {
                exploreTesoViewModel.saveHeritageDraft(caption, mUserId, activityInstance);
            }
        } else {
            if (heritageId > 0) {
                exploreTesoViewModel.updateHeritageDraft(heritageId, caption, mediaFile, mUserId, activityInstance);
            } else {
                exploreTesoViewModel.saveHeritageDraft(caption, mediaFile, mUserId, activityInstance);
            }
        }
    }

    /**
     * Handle heritage post actions
     */
    @Override
    public void postHeritageDetails(int heritageId, String caption) {
        // The id and caption go to the view model unchanged, with no check of the id here.
        exploreTesoViewModel.postNewHeritage(heritageId, caption, mUserId, activityInstance);
    }

    /**
     * Handle post heritage details complete
     *
     * @param posted   boolean
     * @param message  String
     * @param duration int
     */
    @Override
    public void onHeritagePosted(Boolean posted, String message, int duration) {
        // The result goes to the instance in AddHeritageFragment's static addHeritageFragment
        // field, so the dialog handles success or failure and this activity does not.
        AddHeritageFragment.addHeritageFragment.postNewHeritageResponse(posted, message, duration);
    }
}
