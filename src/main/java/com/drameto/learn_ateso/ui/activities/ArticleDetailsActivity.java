/*
 * Shows one article loaded through ExploreTesoViewModel, and lets a logged-in user like or unlike
 * it and report an issue on it. onCreate reads the article id from the intent and the user id from
 * SessionManager. fetchArticleDetails then observes the ViewModel's LiveData, and showArticle
 * fills the views whenever a value arrives. Like and report taps go to the ViewModel with this
 * activity as the callback, and onArticleLikeChanged updates the button and asks for the details
 * again. mUserId, mIsLiked and articleDetails are the state these paths share, and onResume
 * fetches again when the logged-in user has changed, for example after the login dialog opened
 * LoginActivity.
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
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

/**
 * Shows one article, with a like / unlike button and an issue report, both answered through the
 * network callbacks. Started with the "articleID" extra.
 */
public class ArticleDetailsActivity extends AppCompatActivity implements
        ExploreTesoNetworkActions.ArticleLikeCallBack,
        ExploreTesoNetworkActions.IssueReportedCallBack {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = ArticleDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key the starting screen must use for the article id; its value is read as an
     * int.
     */
    private static final String ARTICLE_ID = "articleID";

    /**
     * Asked again on every tap and on every resume, so a login or logout elsewhere in the app
     * takes effect without recreating this screen.
     */
    private SessionManager session;
    private ExploreTesoViewModel exploreTesoViewModel;
    /**
     * The LiveData instance now being observed; fetchArticleDetails compares a new one with it by
     * identity to decide whether to observe again.
     */
    private LiveData<Article> articleDetails;

    /**
     * Zero when the intent carries no "articleID" extra.
     */
    private int mArticleId;
    /**
     * 0 stands for a logged-out reader; onResume compares the current session's id with this
     * value.
     */
    private int mUserId;
    /**
     * Last known like state for this user, set from the loaded article and from the like callback;
     * a tap reads it to choose between like and unlike.
     */
    private boolean mIsLiked;

    private ImageView articleImage;
    private TextView titleView, postedByView, postedOnView, contentView, likesView;
    private Button likeButton, reportButton;
    private ProgressBar progressBar;

    /**
     * Reads the article id, finds the views and asks for the article's details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActionBar and getWidgets, because the action bar and
        // every view come from it.
        setContentView(R.layout.activity_article_details);
        setupActionBar();

        session = new SessionManager(this);
        // A logged-out user reads with user id 0.
        mUserId = session.isLoggedIn() ? session.getUserId() : 0;
        // getIntExtra gives 0 when the extra is missing, and that 0 is then used for the request
        // and for the id check in showArticle.
        mArticleId = getIntent().getIntExtra(ARTICLE_ID, 0);

        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(this.getApplicationContext());
        // The factory supplies what the ViewModel needs, and ViewModelProvider hands back the same
        // ViewModel for this activity across configuration changes.
        exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

        // Views are found before the fetch because showArticle writes into them as soon as the
        // LiveData delivers a value.
        getWidgets();
        fetchArticleDetails();
    }

    /**
     * A login made while this screen was in the background is picked up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the screen opens logged out, so mUserId is 0; the user logs in as user 7 and
        // comes back, 7 differs from 0, so mUserId becomes 7 and the details are fetched again
        // with that user's like state. On the first resume after onCreate the ids match, so no
        // second fetch is made.
        int userId = session.isLoggedIn() ? session.getUserId() : 0;
        if (userId != mUserId) {
            mUserId = userId;
            fetchArticleDetails();
        }
    }

    /**
     * Find views
     */
    private void getWidgets() {
        articleImage = findViewById(R.id.article_details_image);
        titleView = findViewById(R.id.article_details_title);
        postedByView = findViewById(R.id.article_details_posted_by);
        postedOnView = findViewById(R.id.article_details_posted_on);
        contentView = findViewById(R.id.article_details_content);
        likesView = findViewById(R.id.article_details_likes);
        progressBar = findViewById(R.id.article_details_progress_bar);

        likeButton = findViewById(R.id.article_details_like_button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out tap only shows the login dialog; no request is sent.
                if (!session.isLoggedIn()) {
                    showLoginNoticeDialog();
                } else {
                    // The button waits for the backend's answer before it can be tapped again.
                    likeButton.setEnabled(false);
                    // An article already liked is unliked and one not liked is liked; the new
                    // state comes back through onArticleLikeChanged.
                    if (mIsLiked) {
                        exploreTesoViewModel.unLikeArticle(mArticleId, mUserId, ArticleDetailsActivity.this);
                    } else {
                        exploreTesoViewModel.likeArticle(mArticleId, mUserId, ArticleDetailsActivity.this);
                    }
                }
            }
        });

        reportButton = findViewById(R.id.article_details_report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting needs a login as well, and the same notice dialog is shown.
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
        // Null when the theme gives this activity no action bar, in which case the title and up
        // arrow are skipped.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Set the action bar back button to look like an up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.details_article_title);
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
     * Asks for the article's details and observes them. The details LiveData is shared, so it is
     * observed only once however often the details are asked for.
     */
    private void fetchArticleDetails() {
        LiveData<Article> details = exploreTesoViewModel.getArticleDetails(mArticleId, mUserId);
        // The same instance is already observed, so nothing is added and showArticle runs once per
        // change. For a new instance every observer this activity holds on the old one is removed
        // first, so the old stream can no longer overwrite the screen.
        if (details != articleDetails) {
            if (articleDetails != null) articleDetails.removeObservers(this);
            articleDetails = details;
            // Bound to this activity's lifecycle, so values arrive only while it is started and
            // the observer is dropped when it is destroyed.
            articleDetails.observe(this, new Observer<Article>() {
                @Override
                public void onChanged(Article article) {
                    showArticle(article);
                }
            });
        }
    }

    /**
     * Fills the views from the article; an article of another id (left from an earlier screen)
     * is skipped.
     *
     * @param article Article or null when the details could not be had
     */
    private void showArticle(Article article) {
        // An article of another id returns before the progress bar is hidden, so the spinner stays
        // until the matching article or null arrives.
        if (article != null && article.getArticle_id() != mArticleId) return;
        progressBar.setVisibility(View.INVISIBLE);
        // On null the spinner goes away, but the text views and the button keep whatever they
        // showed before.
        if (article == null) {
            Log.e(TAG, "No details for article " + mArticleId);
            Toast.makeText(this, R.string.details_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }

        titleView.setText(article.getName());
        postedByView.setText(getString(R.string.details_posted_by, article.getUser_name()));
        postedOnView.setText(getString(R.string.details_posted_on, article.getPosted_on()));
        contentView.setText(article.getContent());
        likesView.setText(getString(R.string.details_likes_count, article.getLikes_number()));

        // The label follows the loaded state, and enabling here also frees a button that a tap had
        // disabled.
        mIsLiked = article.getIs_liked();
        likeButton.setText(mIsLiked ? R.string.details_unlike : R.string.details_like);
        likeButton.setEnabled(true);

        // isEmpty is true for null as well as for "", so an article with no image name leaves the
        // image view as it was.
        if (!TextUtils.isEmpty(article.getImage_name())) {
            try {
                // thumbnail(0.5F) shows the image at half size while the full one loads; the catch
                // only sees errors thrown while the request is built, not a download that fails
                // later.
                Glide.with(this)
                        .load("https://www.appserver.example/learn_ateso/assets/images/article_pics/" + article.getImage_name())
                        .thumbnail(0.5F)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().fitCenter())
                        .into(articleImage);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Couldn't load article pic");
            }
        }
    }

    /**
     * Show the report issue dialog, which sends the issue title and details.
     */
    private void showReportIssueDialog() {
        // Inflated with no parent because the dialog supplies the view's container.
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
                // The article id goes first and the user id third; the answer comes back through
                // onIssueReported.
                exploreTesoViewModel.reportIssue(mArticleId, title, mUserId, details, ArticleDetailsActivity.this);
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
                // This activity stays on the back stack, so coming back from the login screen runs
                // onResume, which sees the new user and fetches again.
                startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the dialog closes; the article stays on screen.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Handle like / unlike result: show the message and read the article again, so the button and
     * the count follow the backend.
     *
     * @param success boolean
     * @param liked   the state after the call
     * @param message String
     */
    @Override
    public void onArticleLikeChanged(Boolean success, Boolean liked, String message) {
        // The backend's message is shown whatever the outcome.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The button is set from the returned state at once, before any fresh details arrive, and
        // re-enabled so it can be tapped again.
        mIsLiked = liked;
        likeButton.setText(mIsLiked ? R.string.details_unlike : R.string.details_like);
        likeButton.setEnabled(true);
        // No second observer is added when the ViewModel hands back the same LiveData, so a new
        // value still reaches showArticle only once.
        fetchArticleDetails();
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
