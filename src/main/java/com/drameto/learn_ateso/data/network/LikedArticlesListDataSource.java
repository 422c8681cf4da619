/*
 * Pages a user's liked articles from the server into the Paging library. loadInitial asks for page
 * 0, and loadAfter and loadBefore then ask for whatever page key an earlier load handed back,
 * always ten items per page. The user id is read once at construction, and a bearer token is read
 * from the fragment's static instance on every request. Retrofit delivers each reply
 * asynchronously to callbacks that pass the items to the pager and report empty lists and failures
 * back to that fragment. loadBefore and loadAfter also copy the page into articleList and post it
 * to a LiveData, which loadInitial never does.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.fragments.LikedArticlesFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikedArticlesListDataSource extends PageKeyedDataSource<Integer, Article> {

    private static final String LOG_TAG = LikedArticlesListDataSource.class.getSimpleName();

    // Constants
    public static final int PAGE_SIZE = 10;
    /**
     * Page keys start here, and the initial load names key 1 as the next page.
     */
    private static final int FIRST_PAGE = 0;

    // For Singleton instantiation
    private static final Object LOCK = new Object();
    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static LikedArticlesListDataSource sInstance;
    /**
     * Captured once in the constructor, so a different user needs a new data source.
     */
    private int userId;
    /**
     * Holds copied pages. loadBefore appends to it, while loadAfter replaces it only when more
     * pages follow, so what gets posted depends on the order of those calls.
     */
    private List<Article> articleList = new ArrayList<>();
    /**
     * Scratch reference for the copy loops, pointed at a fresh Article on each pass.
     */
    private Article article;
    /**
     * Receives articleList after previous or next loads, or null when loadBefore throws. postValue
     * may be called from any thread and delivers on the main thread.
     */
    private final MutableLiveData<List<Article>> mLikedArticlesList = new MutableLiveData<>();

    /**
     * Reads the user id from the fragment's static instance, so that instance must be set before
     * any construction or this throws a NullPointerException.
     */
    public LikedArticlesListDataSource() {
        userId = LikedArticlesFragment.likedArticlesFragment.getUserId();
    }

    /**
     * Returns the held instance, building one under LOCK when none exists yet.
     */
    public static LikedArticlesListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new LikedArticlesListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    /**
     * Exposed as plain LiveData, so observers can read the posted list but not post to it.
     */
    public LiveData<List<Article>> getLikedArticlesList() {
        return mLikedArticlesList;
    }

    //Initial Load
    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Article> callback) {

        Log.d(LOG_TAG, "Loading initial articles started");

        // Asks for page 0 with ten items for this user. enqueue returns at once, and the outcome
        // arrives in one of the two callbacks below.
        new LocalRetrofitApi().getRetrofitService().getUserLikedArticles(
                "Bearer " + LikedArticlesFragment.likedArticlesFragment.getUserToken(),
                FIRST_PAGE, PAGE_SIZE, userId
        ).

                enqueue(new Callback<ArticleListResult>() {

                    @Override
                    public void onResponse(@NonNull Call<ArticleListResult> call, @NonNull Response<ArticleListResult> response) {

                        // An exception while reading the body is only printed, so neither the
                        // pager nor the fragment hears of it.
                        try {

                            // A null body, as Retrofit gives for an error status, or a null list
                            // skips everything and leaves the pager without a result.
                            if (response.body() != null) {

                                if (response.body().getLikedArticlesList() != null) {
                                    Log.d(LOG_TAG, "Initial JSON not null");

                                    // An empty first page only tells the fragment the list is
                                    // empty, and no result is handed to the callback in that case.
                                    if (response.body().getLikedArticlesList().size() == 0) {
                                        Log.d(LOG_TAG, "List is empty (0)");
                                        LikedArticlesFragment.likedArticlesFragment.isListEmpty(true);

                                    } else {
                                        // No previous key, and next key 1, so the first loadAfter
                                        // asks for page 1.
                                        callback.onResult(response.body().getLikedArticlesList(), null, FIRST_PAGE + 1);
                                        LikedArticlesFragment.likedArticlesFragment.isListEmpty(false);

                                    }

                                    Log.d(LOG_TAG, "Initial Size of list: " + response.body().getLikedArticlesList().size());
                                    Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    // A transport failure tells the fragment the load failed, and the pager
                    // receives no result.
                    @Override
                    public void onFailure(@NonNull Call<ArticleListResult> call, @NonNull Throwable t) {
                        Log.e(LOG_TAG, "" + t.getMessage());
                        LikedArticlesFragment.likedArticlesFragment.loadFailed();

                    }
                });

    }

    //Previous page Load
    @Override
    public void loadBefore(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Article> callback) {

        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        // Asks for the page named by params.key, the key an earlier load returned as the previous
        // page.
        new LocalRetrofitApi().getRetrofitService().getUserLikedArticles(
                "Bearer " + LikedArticlesFragment.likedArticlesFragment.getUserToken(),
                params.key, PAGE_SIZE, userId).enqueue(new Callback<ArticleListResult>() {

            @Override
            public void onResponse(@NonNull Call<ArticleListResult> call, @NonNull Response<ArticleListResult> response) {

                try {

                    // The previous key is one less, stopping at 1. For example, key 3 gives 2,
                    // while key 1 or less gives null, which tells the pager there is nothing
                    // earlier.
                    Integer adjacentKey = (params.key > 1) ? params.key - 1 : null;

                    if (response.body() != null) {

                        if (response.body().getLikedArticlesList() != null) {
                            Log.d(LOG_TAG, "Previous JSON not null");

                            // The page goes to the pager before the copy loop, so an exception
                            // while copying still leaves it delivered.
                            callback.onResult(response.body().getLikedArticlesList(), adjacentKey);


                            // Copies seven fields of each item into a fresh Article and appends
                            // it. loadBefore never clears articleList, so pages from earlier calls
                            // stay ahead of this one.
                            for (int i = 0; i < response.body().getLikedArticlesList().size(); i++) {

                                article = new Article();

                                article.setName(response.body().getLikedArticlesList().get(i).getName());
                                article.setArticle_id(response.body().getLikedArticlesList().get(i).getArticle_id());
                                article.setContent(response.body().getLikedArticlesList().get(i).getContent());
                                article.setPosted_on(response.body().getLikedArticlesList().get(i).getPosted_on());
                                article.setPosted_by(response.body().getLikedArticlesList().get(i).getPosted_by());
                                article.setUser_name(response.body().getLikedArticlesList().get(i).getUser_name());
                                article.setProfile_pic(response.body().getLikedArticlesList().get(i).getProfile_pic());

                                articleList.add(article);
                            }

                            // Posts the whole accumulated list, not just this page.
                            mLikedArticlesList.postValue(articleList);

                            Log.d(LOG_TAG, "Previous Size of list: " + response.body().getLikedArticlesList().size());
                            Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                        }
                    }

                } catch (Exception e) {
                    // On an exception the LiveData receives null, which observers must allow for.
                    e.printStackTrace();
                    mLikedArticlesList.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArticleListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                LikedArticlesFragment.likedArticlesFragment.loadFailed();
            }
        });
    }

    //Next page load
    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Article> callback) {

        // Asks for the page named by params.key, which is 1 after loadInitial and grows by one
        // each time a later page is reported.
        new LocalRetrofitApi().getRetrofitService().getUserLikedArticles(
                "Bearer " + LikedArticlesFragment.likedArticlesFragment.getUserToken(),
                params.key, PAGE_SIZE, userId).

                enqueue(new Callback<ArticleListResult>() {

                    @Override
                    public void onResponse(@NonNull Call<ArticleListResult> call, @NonNull Response<ArticleListResult> response) {

                        try {

                            if (response.body() != null) {

                                if (response.body().getLikedArticlesList() != null) {

                                    Log.d(LOG_TAG, "Next JSON not null");

                                    // Compares the server's page count with the key just fetched.
                                    // Equal counts, such as 3 and 3, pass null as the next key and
                                    // stop forward paging. A count of 0 matches none of the three
                                    // branches, so the callback then gets no result.
                                    if (response.body().getPages_count() == params.key) {

                                        Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " +
                                                response.body().getPages_count() + " and current page count is " + params.key);

                                        callback.onResult(response.body().getLikedArticlesList(),null);

                                    } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {

                                        // A count below the key also ends paging, as long as it is
                                        // not 0. For example, a count of 2 with key 3 gives null.
                                        Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " +
                                                response.body().getPages_count() + " and current page count is " + params.key);

                                        callback.onResult(response.body().getLikedArticlesList(),null);

                                    } else if (response.body().getPages_count() > params.key) {

                                        // More pages remain, so a count of 5 with key 2 gives next
                                        // key 3.
                                        int adjacentKey = params.key + 1;

                                        Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() +
                                                " and current page count is " + params.key);

                                        // The page is delivered before articleList is rebuilt, so
                                        // the pager has it even if the copy below throws.
                                        callback.onResult(response.body().getLikedArticlesList(),adjacentKey);

                                        // Only a forward load that still has pages after it starts
                                        // a new list, so the posted list then holds this page alone
                                        // and one posted before is never changed.
                                        articleList = new ArrayList<>();

                                        // Copies the same seven fields as loadBefore into fresh
                                        // Articles.
                                        for (int i = 0; i < response.body().getLikedArticlesList().size(); i++) {

                                            article = new Article();

                                            article.setName(response.body().getLikedArticlesList().get(i).getName());
                                            article.setArticle_id(response.body().getLikedArticlesList().get(i).getArticle_id());
                                            article.setContent(response.body().getLikedArticlesList().get(i).getContent());
                                            article.setPosted_on(response.body().getLikedArticlesList().get(i).getPosted_on());
                                            article.setPosted_by(response.body().getLikedArticlesList().get(i).getPosted_by());
                                            article.setUser_name(response.body().getLikedArticlesList().get(i).getUser_name());
                                            article.setProfile_pic(response.body().getLikedArticlesList().get(i).getProfile_pic());

                                            articleList.add(article);

                                        }

                                        Log.d(LOG_TAG, "Next Size of list: " + response.body().getLikedArticlesList().size());
                                        Log.d(LOG_TAG, "Successfully got next list of articles for browsing");

                                    }

                                    // Runs after every branch, so a last-page response reposts the
                                    // list left by an earlier load rather than this page.
                                    mLikedArticlesList.postValue(articleList);

                                }

                            }

                        } catch (Exception e) {
                            // Unlike loadBefore, an exception here reposts the current articleList
                            // instead of null.
                            e.printStackTrace();
                            mLikedArticlesList.postValue(articleList);

                        }
                    }

                    // As in the other loads, the fragment is told of the failure and the pager
                    // receives nothing.
                    @Override
                    public void onFailure(@NonNull Call<ArticleListResult> call, @NonNull Throwable t) {
                        Log.e(LOG_TAG, "" + t.getMessage());
                        LikedArticlesFragment.likedArticlesFragment.loadFailed();
                    }

                });

    }
}
