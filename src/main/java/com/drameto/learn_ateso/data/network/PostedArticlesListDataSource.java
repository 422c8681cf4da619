/*
 * Loads a user's posted articles from the server in numbered pages for the Paging library,
 * PAGE_SIZE at a time. Page keys start at FIRST_PAGE (0). The user id and bearer token come from
 * the static PostedArticlesFragment.postedArticlesFragment, so that fragment must be set before a
 * source is constructed or loads. Pages go to the paging callbacks. An empty first page and
 * transport failures are reported to the fragment through isListEmpty and loadFailed. Previous
 * pages are copied field by field into a list that grows with each loadBefore call.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.fragments.PostedArticlesFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostedArticlesListDataSource extends PageKeyedDataSource<Integer, Article> {
    private final static String LOG_TAG = PostedArticlesListDataSource.class.getSimpleName();
    /**
     * Page number sent for the first request. The first load then hands key 1 onward as the next
     * page.
     */
    private final static int FIRST_PAGE = 0;
    /**
     * Number of articles asked for in every request, the same value for the first, previous and
     * next pages.
     */
    public final static int PAGE_SIZE = 10;
    /**
     * Set only by getInstance. The factories call the constructor directly, so the sources they
     * create are separate from this one.
     */
    private static PostedArticlesListDataSource sInstance;
    private static final Object LOCK = new Object();

    private Article article;
    /**
     * Lives as long as this source. loadBefore appends to it on every call, and loadAfter posts it
     * when reading a reply throws.
     */
    private List<Article> articleList = new ArrayList<>();
    /**
     * Receives null when reading a previous page throws, and articleList when reading a next page
     * throws.
     */
    private final MutableLiveData<List<Article>> mPostedArticlesList;
    /**
     * The user whose articles are requested, fixed when the source is constructed.
     */
    private int userId;

    public PostedArticlesListDataSource() {
        mPostedArticlesList = new MutableLiveData<>();
        // Read once at construction, so a later change on the fragment reaches only sources
        // created after it.
        userId = PostedArticlesFragment.postedArticlesFragment.getUserId();
    }

    // For Singleton instantiation
    public static PostedArticlesListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        // Creates the instance only while sInstance is null and reuses it afterwards.
        if(sInstance == null) {
            synchronized (LOCK) {
                sInstance = new PostedArticlesListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Article> callback) {
        Log.d(LOG_TAG, "Loading initial articles started");

        // The token is read from the fragment at the moment each request is built, not stored in
        // this source.
        Call<ArticleListResult> getUserPostedArticles = new LocalRetrofitApi().getRetrofitService()
                .getUserPostedArticles("Bearer " + PostedArticlesFragment
                                .postedArticlesFragment.getUserToken(),FIRST_PAGE,
                        PAGE_SIZE, userId);

        getUserPostedArticles.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().getPostedArticlesList() != null) {
                            Log.d(LOG_TAG, "Initial JSON not null");
                            // For an empty first page only the fragment is told, through
                            // isListEmpty(true). onResult is not called in that case.
                            if (response.body().getPostedArticlesList().size() == 0){
                                Log.d(LOG_TAG, "List is empty (0)");

                                PostedArticlesFragment.postedArticlesFragment.isListEmpty(true);
                            } else {
                                // No previous key is given before the first page. The next key
                                // passed is the next page number.
                                callback.onResult(response.body().getPostedArticlesList(), null, FIRST_PAGE + 1);
                                PostedArticlesFragment.postedArticlesFragment.isListEmpty(false);
                                Log.d(LOG_TAG, "Initial Size of list: " + response.body().getPostedArticlesList().size());
                                Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                PostedArticlesFragment.postedArticlesFragment.loadFailed();
            }
        });
    }

    @Override
    public void loadBefore(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Article> callback) {
        // params.key is the page number to fetch. The request is the same as for the next pages
        // and differs only in how the adjacent key is worked out.
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        Call<ArticleListResult> getUserPostedArticles = new LocalRetrofitApi().getRetrofitService()
                .getUserPostedArticles("Bearer " + PostedArticlesFragment
                                .postedArticlesFragment.getUserToken(),
                          params.key, PAGE_SIZE, userId);

        getUserPostedArticles.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {

                    // The page before params.key, or null to stop. For example key 3 gives 2, and
                    // key 1 gives null, because page 0 came from loadInitial.
                    Integer previousKey = (params.key > 1) ? params.key - 1 : null;

                    if (response.body() != null) {
                        if (response.body().getPostedArticlesList() != null) {
                            Log.d(LOG_TAG, "Previous JSON not null");

                            // Each server article is copied field by field into a new Article,
                            // keeping only name, id, content, posting time, poster, user name and
                            // profile picture.
                            for (int i = 0; i < response.body().getPostedArticlesList().size(); i++) {
                                article = new Article();
                                article.setName(response.body().getPostedArticlesList().get(i).getName());
                                article.setArticle_id(response.body().getPostedArticlesList().get(i).getArticle_id());
                                article.setContent(response.body().getPostedArticlesList().get(i).getContent());
                                article.setPosted_on(response.body().getPostedArticlesList().get(i).getPosted_on());
                                article.setPosted_by(response.body().getPostedArticlesList().get(i).getPosted_by());
                                article.setUser_name(response.body().getPostedArticlesList().get(i).getUser_name());
                                article.setProfile_pic(response.body().getPostedArticlesList().get(i).getProfile_pic());

                                articleList.add(article);
                            }
                            // Passes articleList, which also holds the articles from earlier
                            // loadBefore calls on this source, together with the previous key.
                            callback.onResult(articleList, previousKey);

                            Log.d(LOG_TAG, "Previous Size of list: " + response.body().getPostedArticlesList().size());
                            Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mPostedArticlesList.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                PostedArticlesFragment.postedArticlesFragment.loadFailed();
            }
        });
    }

    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Article> callback) {

        Call<ArticleListResult> getPostedArticles = new LocalRetrofitApi().getRetrofitService()
                .getUserPostedArticles("Bearer " + PostedArticlesFragment
                                .postedArticlesFragment.getUserToken(),
                            params.key, PAGE_SIZE, userId);

        getPostedArticles.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    if (response.body() != null){
                        if (response.body().getPostedArticlesList() != null) {
                            Log.d(LOG_TAG, "Next JSON not null");

                            // With the last page or past it, there is no next key. For example
                            // pages_count 5 with key 5 or key 6 gives null. With pages_count 5 and
                            // key 2, the third branch passes key 3.
                            if (response.body().getPages_count() == params.key) {
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                callback.onResult(response.body().getPostedArticlesList(), null);
                            } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                callback.onResult(response.body().getPostedArticlesList(), null);
                            } else if (response.body().getPages_count() > params.key) {
                                Integer key = params.key + 1;
                                Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                callback.onResult(response.body().getPostedArticlesList(), key);

                                Log.d(LOG_TAG, "Next Size of list: " + response.body().getPostedArticlesList().size());
                                Log.d(LOG_TAG, "Successfully got next list of articles for browsing");

                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mPostedArticlesList.postValue(articleList);
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                // The fragment is told about a transport failure, and the paging callback gets no
                // result.
                PostedArticlesFragment.postedArticlesFragment.loadFailed();
            }
        });
    }
}
