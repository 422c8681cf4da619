/*
 * Builds a ViewPager2 of Explore pages for the user id found in the session and labels its tabs
 * with a TabLayoutMediator. It then wires two buttons that swap between the pager with its tabs
 * and a container holding the events list. The events fragment is created lazily on the first
 * switch and then kept, so later switches only change visibility. The list fragments call back
 * through the three listener interfaces, and each callback opens a details screen with the item id
 * and a category string as extras. The options menu opens the user's own screens and picks Login
 * or Profile from the session when it is shown or tapped.
 */
package com.drameto.learn_ateso.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.ui.adapters.ExploreTabsPagerAdapter;
import com.drameto.learn_ateso.ui.fragments.ArticlesFragment;
import com.drameto.learn_ateso.ui.fragments.EventsFragment;
import com.drameto.learn_ateso.ui.fragments.HeritageFragment;

/**
 * The launcher. Shows the Explore tabs (articles and heritage) and, behind the Events button, the
 * events list; opens the details of a tapped item and, from the menu, the user's own screens.
 */
public class MainActivity extends AppCompatActivity implements
        ArticlesFragment.OnArticleListClickListener,
        HeritageFragment.OnHeritageListClickListener,
        EventsFragment.OnEventListClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The same tag is used to add and to look up the events fragment, so at most one copy is
     * added. After recreation the fragment manager's restored copy is found instead of a second
     * being added.
     */
    private static final String EVENTS_FRAGMENT_TAG = "EventsFragment";

    /**
     * Points to the most recently created instance. The add dialogs use it as their Context.
     */
    private static MainActivity activityInstance;

    private SessionManager session;

    /**
     * Read once in onCreate and given to the pager adapter and to EventsFragment when they are
     * created. A later login reaches them only through a new MainActivity instance.
     */
    private int mUserId;
    private ViewPager2 mViewPager;
    private TabLayout tabLayout;
    private FrameLayout eventsContainer;

    /**
     * Returns the most recently created MainActivity.
     */
    public static MainActivity getActivityInstance() {
        return activityInstance;
    }

    /**
     * Sets up the Explore tabs and the Explore / Events buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each new instance overwrites this, so after recreation the getter returns the newest
        // one.
        activityInstance = this;

        session = new SessionManager(this);

        // A logged-out user browses with user id 0.
        mUserId = session.isLoggedIn() ? session.getUserId() : 0;

        // TabLayout configuration
        mViewPager = findViewById(R.id.explore_view_pager);
        mViewPager.setAdapter(new ExploreTabsPagerAdapter(this, mUserId));

        tabLayout = findViewById(R.id.explore_tabs);

        // link tablayout to viewpager
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // TAB_TITLES is indexed by page position, so it needs at least as many
                        // entries as the adapter has pages, or this throws
                        // ArrayIndexOutOfBoundsException.
                        tab.setText(ExploreTabsPagerAdapter.TAB_TITLES[position]);
                    }
                });
        // attach() needs the adapter already set on the pager.
        tabLayoutMediator.attach();

        getWidgets();
    }

    /**
     * Find views
     */
    private void getWidgets() {
        eventsContainer = findViewById(R.id.events_container);

        Button exploreButton = findViewById(R.id.explore_button);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExplore();
            }
        });

        Button eventsButton = findViewById(R.id.events_button);
        eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvents();
            }
        });
    }

    /**
     * Shows the events list over the Explore tabs, adding EventsFragment on first use.
     */
    public void showEvents() {
        Fragment eventsFragment = getSupportFragmentManager().findFragmentByTag(EVENTS_FRAGMENT_TAG);
        if (eventsFragment == null) {
            // commitNow attaches the fragment synchronously, so it is in place before the
            // container is made visible. A second tap then finds it by tag instead of adding a
            // duplicate.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.events_container, EventsFragment.newInstance("Events", mUserId), EVENTS_FRAGMENT_TAG)
                    .commitNow();
        }
        // Only visibility changes here. The pager keeps its pages and current tab while hidden.
        eventsContainer.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        Log.d(TAG, "Showing events");
    }

    /**
     * Hides the events list and shows the Explore tabs again.
     */
    public void showExplore() {
        // The events fragment is left in the fragment manager, so the next showEvents reuses it
        // rather than adding a new one.
        eventsContainer.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "Showing explore tabs");
    }

    /**
     * Inflate the main menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * The account item reads Login or Profile, following the session.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the inflated menu has no such item, hence the check before
        // setting the title.
        MenuItem accountItem = menu.findItem(R.id.action_account);
        if (accountItem != null) {
            // onPrepareOptionsMenu runs each time the menu is about to be shown, so the title
            // follows logins and logouts made while this activity lives.
            accountItem.setTitle(session.isLoggedIn() ? R.string.explore_menu_profile : R.string.explore_menu_login);
        }
        return super.onPrepareOptionsMenu(menu);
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

            // The My screens open whatever the session says. MyArticlesActivity then shows its own
            // login notice when nobody is logged in.
            case R.id.action_my_articles:
                startActivity(new Intent(this, MyArticlesActivity.class));
                return true;

            case R.id.action_my_events:
                startActivity(new Intent(this, MyEventsActivity.class));
                return true;

            case R.id.action_my_heritage:
                startActivity(new Intent(this, MyHeritageActivity.class));
                return true;

            case R.id.action_account:
                // The session is read at tap time, so a login made since onCreate counts.
                if (session.isLoggedIn()) {
                    startActivity(new Intent(this, UserProfileActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                return true;
        }
        // Any other item falls through to the default handling, which returns false for items it
        // does not know.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launch the article details activity
     *
     * @param articleId   int
     * @param articleName String
     */
    @Override
    public void articleListClick(int articleId, String articleName) {
        Intent detailsIntent = new Intent(this, ArticleDetailsActivity.class);
        // articleName is not forwarded. The details screen gets only the id and the category.
        detailsIntent.putExtra("articleID", articleId);
        detailsIntent.putExtra("category", "article");
        startActivity(detailsIntent);
    }

    /**
     * Launch the heritage details activity
     *
     * @param heritageId int
     */
    @Override
    public void heritageListClick(int heritageId) {
        Intent detailsIntent = new Intent(this, HeritageDetailsActivity.class);
        // The id key differs per type (articleID, heritageID, eventID), while the category key is
        // shared.
        detailsIntent.putExtra("heritageID", heritageId);
        detailsIntent.putExtra("category", "heritage");
        startActivity(detailsIntent);
    }

    /**
     * Launch the event details activity
     *
     * @param eventId int
     */
    @Override
    public void eventListClick(int eventId) {
        Intent detailsIntent = new Intent(this, EventDetailsActivity.class);
        detailsIntent.putExtra("eventID", eventId);
        detailsIntent.putExtra("category", "event");
        startActivity(detailsIntent);
    }
}
