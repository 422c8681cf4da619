/*
 * Loads articles for browsing from the server page by page, for the paging library. loadInitial
 * asks for page 0 and hands on key 1. loadAfter fetches the page it is given and picks the next
 * key from the server's pages_count, while loadBefore fetches a page and hands back the key one
 * lower. Each load is an asynchronous Retrofit call whose callbacks feed the paging callback, tell
 * the static ArticlesFragment instance about empty lists and failures, and post copied pages to a
 * LiveData. The articleList and article fields carry state from one load to the next.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.fragments.ArticlesFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesListDataSource extends PageKeyedDataSource<Integer, Article> {

    private static final String LOG_TAG = ArticlesListDataSource.class.getSimpleName();

    /**
     * The last page built by loadBefore or loadAfter. loadAfter starts a new list for each page,
     * while loadBefore only appends.
     */
    private List<Article> articleList = new ArrayList<>();

    /**
     * Scratch reference for the article being copied in the loops below; each loop iteration
     * replaces it with a new Article.
     */
    private Article article;

    /**
     * Page numbers start at 0, so the initial load asks for page 0 and the first loadAfter asks
     * for page 1.
     */
    private static final int FIRST_PAGE = 0;
    /**
     * Number of articles asked for in each request; it is the second argument of every
     * browseAllArticles call.
     */
    public static final int PAGE_SIZE = 10;

    // For singleton instantiation
    private static final Object LOCK = new Object();
    private static ArticlesListDataSource sInstance;

    /**
     * Receives the pages copied by loadAfter, or null when loadBefore throws. The paged list
     * itself only gets data through the paging callbacks.
     */
    private final MutableLiveData<List<Article>> mArticlesForBrowsing = new MutableLiveData<>();

    /**
     * Lazily creates one shared instance on the first call and returns it on every later call.
     * ArticlesListDataFactory does not use this and builds its own instances with new.
     */
    public static ArticlesListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");

        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new ArticlesListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    public LiveData<List<Article>> getArticlesForBrowsing() {
        return mArticlesForBrowsing;
    }

    @Override
    public void loadInitial(LoadInitialParams<Integer> params, final LoadInitialCallback<Integer, Article> callback) {
        //This is the first page when the app is launched
        Log.d(LOG_TAG, "Loading initial articles started");
        // Each load builds a new Retrofit API object and call. enqueue sends the request
        // asynchronously and delivers the outcome to one of the two callback methods.
        final Call<ArticleListResult> call = new LocalRetrofitApi().getRetrofitService().browseAllArticles(FIRST_PAGE, PAGE_SIZE);
        call.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    // The key after the initial page is the next page number.
                    Integer nextKey = FIRST_PAGE + 1;
                    if (response.body() != null) {
                        if (response.body().getBrowsedArticlesList() != null) {
                            Log.d(LOG_TAG, "Initial JSON not null");
                            // An empty first page only switches the fragment to its empty state.
                            // callback.onResult is not called, so the paged list gets no initial
                            // data.
                            if(response.body().getBrowsedArticlesList().size()==0){
                                Log.d(LOG_TAG, "List is empty (0)");
                                ArticlesFragment.articlesFragment.isListEmpty(true);
                            } else {
                                // A previous key of null marks the start of the list, so paging
                                // asks for nothing before page 0.
                                callback.onResult(response.body().getBrowsedArticlesList(), null, nextKey);
                                ArticlesFragment.articlesFragment.isListEmpty(false);
                                Log.d(LOG_TAG, "Initial Size of list: " + response.body().getBrowsedArticlesList().size());
                                Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while reading the body is only printed. Neither the paging
                    // callback nor the fragment hears about it.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                // A network or conversion failure is reported only to the fragment, through its
                // static instance; the paging callback is not called.
                ArticlesFragment.articlesFragment.loadFailed();
            }
        });
    }

    @Override
    public void loadBefore(final LoadParams<Integer> params, final LoadCallback<Integer, Article> callback) {
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        final Call<ArticleListResult> call = new LocalRetrofitApi().getRetrofitService().browseAllArticles(params.key, PAGE_SIZE);
        call.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    // The key one below the requested one, or null at key 1 or less, which stops
                    // loading backward. For example, key 3 gives 2, and key 1 gives null.
                    Integer previousKey = (params.key > 1) ? params.key - 1 : null;
                    if (response.body() != null) {
                        if (response.body().getBrowsedArticlesList() != null) {
                            Log.d(LOG_TAG, "Previous JSON not null");

                            // Copies each server article into a new Article. Only these seven
                            // fields are set on the copy: name, id, content, posted-on, posted-by,
                            // user name and profile picture.
                            for (int i = 0; i < response.body().getBrowsedArticlesList().size(); i++) {
                                article = new Article();

                                article.setName(response.body().getBrowsedArticlesList().get(i).getName());
                                article.setArticle_id(response.body().getBrowsedArticlesList().get(i).getArticle_id());
                                article.setContent(response.body().getBrowsedArticlesList().get(i).getContent());
                                article.setPosted_on(response.body().getBrowsedArticlesList().get(i).getPosted_on());
                                article.setPosted_by(response.body().getBrowsedArticlesList().get(i).getPosted_by());
                                article.setUser_name(response.body().getBrowsedArticlesList().get(i).getUser_name());
                                article.setProfile_pic(response.body().getBrowsedArticlesList().get(i).getProfile_pic());
                                // Appends to the shared articleList without clearing it, so the
                                // list passed to paging also holds articles copied by earlier
                                // loadBefore calls.
                                articleList.add(article);
                            }
                            callback.onResult(articleList, previousKey);
                            Log.d(LOG_TAG, "Previous Size of list: " + response.body().getBrowsedArticlesList().size());

                            Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // After an exception the LiveData is set to null, which replaces any list it
                    // held before.
                    mArticlesForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                ArticlesFragment.articlesFragment.loadFailed();
            }
        });

    }

    @Override
    public void loadAfter(final LoadParams<Integer> params, final LoadCallback<Integer, Article> callback) {

        //This happens when new page is needed based on the user scrolling needs

        final Call<ArticleListResult> call = new LocalRetrofitApi().getRetrofitService().browseAllArticles(params.key, PAGE_SIZE);
        call.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().getBrowsedArticlesList() != null) {
                            Log.d(LOG_TAG, "Next JSON not null");
                            Integer nextKey;
                            // The server's pages_count decides the next key. When it equals the
                            // requested key, this is the last page: nextKey is null and paging
                            // stops. For example, pages_count 3 and key 3 end paging.
                            if (response.body().getPages_count() == params.key) {
                                nextKey = null;
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                // In this branch the server's list is handed to paging as it is,
                                // with no copy made.
                                callback.onResult(response.body().getBrowsedArticlesList(), nextKey);

                            } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {
                                // A pages_count below the key, if it is not 0, also ends paging. A
                                // pages_count of 0 matches none of the three branches, so paging
                                // gets no result and only the LiveData is posted.
                                nextKey = null;
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                callback.onResult(response.body().getBrowsedArticlesList(), nextKey);

                            } else if (response.body().getPages_count() > params.key) {
                                // More pages remain, so the next key is one higher. For example,
                                // pages_count 3 and key 1 give nextKey 2.
                                nextKey = params.key + 1;
                                Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);


                                // A new list for each page, so the page already handed to paging
                                // is never changed.
                                articleList = new ArrayList<>();

                                // This is the only branch that copies the page; it sets the same
                                // seven fields as loadBefore.
                                for (int i = 0; i < response.body().getBrowsedArticlesList().size(); i++) {
                                    article = new Article();

                                    article.setName(response.body().getBrowsedArticlesList().get(i).getName());
                                    article.setArticle_id(response.body().getBrowsedArticlesList().get(i).getArticle_id());
                                    article.setContent(response.body().getBrowsedArticlesList().get(i).getContent());
                                    article.setPosted_on(response.body().getBrowsedArticlesList().get(i).getPosted_on());
                                    article.setPosted_by(response.body().getBrowsedArticlesList().get(i).getPosted_by());
                                    article.setUser_name(response.body().getBrowsedArticlesList().get(i).getUser_name());
                                    article.setProfile_pic(response.body().getBrowsedArticlesList().get(i).getProfile_pic());


                                    articleList.add(article);
                                }
                                callback.onResult(articleList, nextKey);

                                Log.d(LOG_TAG, "Next Size of list: " + response.body().getBrowsedArticlesList().size());
                                Log.d(LOG_TAG, "Successfully got next list of articles for browsing");
                            }
                            // In the first two branches articleList is not rebuilt, so the
                            // LiveData receives the list that was last built by an earlier
                            // loadAfter or loadBefore.
                            mArticlesForBrowsing.postValue(articleList);

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // After an exception the LiveData gets the current articleList, which may be
                    // only partly filled if the copy loop threw.
                    mArticlesForBrowsing.postValue(articleList);
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                // Same failure handling as loadInitial: only the fragment is told.
                ArticlesFragment.articlesFragment.loadFailed();
            }
        });

    }
}
