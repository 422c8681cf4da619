/*
 * Loads the signed-in user's draft articles from the server page by page, for the paging library,
 * with the same key scheme as the browsing source. loadInitial asks for page 0 and hands on key 1.
 * loadAfter picks the next key from pages_count, and loadBefore hands back the key one lower.
 * Every request sends the token, read from the static DraftArticlesFragment instance at call time,
 * along with a user id read once when the source is built. The callbacks report empty lists and
 * failures to that fragment and post copied pages to a LiveData, sharing the articleList and
 * article fields across loads.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.fragments.DraftArticlesFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DraftArticlesListDataSource extends PageKeyedDataSource<Integer, Article> {

    private static final String LOG_TAG = DraftArticlesListDataSource.class.getSimpleName();

    /**
     * The last page copied by loadBefore or loadAfter. loadAfter starts a new list for each page
     * it copies, while loadBefore only appends to it.
     */
    private List<Article> articleList = new ArrayList<>();
    private SessionManager session;

    private Article article;

    /**
     * Page numbers start at 0, so the first loadAfter asks for page 1.
     */
    private static final int FIRST_PAGE = 0;
    public static final int PAGE_SIZE = 10;
    /**
     * Read from the fragment's static instance when this source is constructed, so the source
     * keeps that user id for all its requests. If the instance is null at that moment,
     * construction throws a NullPointerException.
     */
    private int userId = DraftArticlesFragment.draftArticlesFragment.getUserId();
    // For singleton instantiation
    private static final Object LOCK = new Object();
    private static DraftArticlesListDataSource sInstance;

    /**
     * Receives the pages copied by loadBefore and loadAfter, or null when loadBefore throws.
     */
    private final MutableLiveData<List<Article>> mDraftArticlesList = new MutableLiveData<>();

    /**
     * Lazily creates one shared instance on the first call and returns it afterwards.
     * DraftArticlesListDataFactory builds its own instances with new instead.
     */
    public static DraftArticlesListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");

        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new DraftArticlesListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    public LiveData<List<Article>> getDraftArticlesList() {
        return mDraftArticlesList;
    }

    @Override
    public void loadInitial(final LoadInitialParams<Integer> params, final LoadInitialCallback<Integer, Article> callback) {
        //This is the first page when the app is launched
        Log.d(LOG_TAG, "Loading initial articles started");
        // The token is fetched from the fragment on every request and prefixed with "Bearer ". The
        // page, page size and user id follow it.
        final Call<ArticleListResult> call = new LocalRetrofitApi().getRetrofitService().getUserDraftArticles("Bearer " + DraftArticlesFragment.draftArticlesFragment.getUserToken(), FIRST_PAGE, PAGE_SIZE, userId);
        call.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    // The key after the initial page is the next page number.
                    Integer nextKey = FIRST_PAGE + 1;

                    if (response.body() != null) {
                        if (response.body().getDraftArticlesList() != null) {
                            Log.d(LOG_TAG, "Initial JSON not null");
                            // An empty first page only switches the fragment to its empty state.
                            // The paging callback is not called, so the list gets no initial data.
                            if(response.body().getDraftArticlesList().size()==0){
                                Log.d(LOG_TAG, "List is empty (0)");
                                DraftArticlesFragment.draftArticlesFragment.isListEmpty(true);
                            } else {
                                // Unlike the browsing source, the fragment is told about a
                                // non-empty list before the paging callback runs.
                                DraftArticlesFragment.draftArticlesFragment.isListEmpty(false);
                                // A null previous key marks the start of the list, so paging asks
                                // for nothing before page 0.
                                callback.onResult(response.body().getDraftArticlesList(), null, nextKey);
                                Log.d(LOG_TAG, "Initial Size of list: " + response.body().getDraftArticlesList().size());
                                Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions here are only printed; neither paging nor the fragment hears
                    // about them.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                // A network or conversion failure is reported only to the fragment.
                DraftArticlesFragment.draftArticlesFragment.loadFailed();
            }
        });
    }

    @Override
    public void loadBefore(final LoadParams<Integer> params, final LoadCallback<Integer, Article> callback) {
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        final Call<ArticleListResult> call = new LocalRetrofitApi().getRetrofitService().getUserDraftArticles("Bearer " + DraftArticlesFragment.draftArticlesFragment.getUserToken(), params.key, PAGE_SIZE, userId);
        call.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    // The key one below the requested one, or null at key 1 or less. For example,
                    // key 2 gives 1, and key 1 gives null.
                    Integer previousKey = (params.key > 1) ? params.key - 1 : null;
                    if (response.body() != null) {
                        if (response.body().getDraftArticlesList() != null) {
                            Log.d(LOG_TAG, "Previous JSON not null");
                            // The server's list goes to paging first. The copy built below feeds
                            // only the LiveData.
                            callback.onResult(response.body().getDraftArticlesList(), previousKey);

                            for (int i = 0; i < response.body().getDraftArticlesList().size(); i++) {
                                article = new Article();

                                article.setName(response.body().getDraftArticlesList().get(i).getName());
                                article.setArticle_id(response.body().getDraftArticlesList().get(i).getArticle_id());
                                article.setContent(response.body().getDraftArticlesList().get(i).getContent());
                                article.setPosted_on(response.body().getDraftArticlesList().get(i).getPosted_on());
                                article.setPosted_by(response.body().getDraftArticlesList().get(i).getPosted_by());
                                article.setUser_name(response.body().getDraftArticlesList().get(i).getUser_name());
                                article.setProfile_pic(response.body().getDraftArticlesList().get(i).getProfile_pic());
                                // Appends without clearing, so the posted list also holds every
                                // earlier page that loadBefore copied into the current list.
                                articleList.add(article);
                            }
                            mDraftArticlesList.postValue(articleList);

                            Log.d(LOG_TAG, "Previous Size of list: " + response.body().getDraftArticlesList().size());
                            Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // After an exception the LiveData is set to null.
                    mDraftArticlesList.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                DraftArticlesFragment.draftArticlesFragment.loadFailed();
            }
        });
    }

    @Override
    public void loadAfter(final LoadParams<Integer> params, final LoadCallback<Integer, Article> callback) {
        //This happens when new page is needed based on the user scrolling needs

        final Call<ArticleListResult> call = new LocalRetrofitApi().getRetrofitService().getUserDraftArticles("Bearer " + DraftArticlesFragment.draftArticlesFragment.getUserToken(), params.key, PAGE_SIZE, userId);
        call.enqueue(new Callback<ArticleListResult>() {
            @Override
            public void onResponse(Call<ArticleListResult> call, Response<ArticleListResult> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().getDraftArticlesList() != null) {
                            Log.d(LOG_TAG, "Next JSON not null");
                            Integer nextKey;

                            // A pages_count equal to the requested key marks the last page, so
                            // nextKey is null. For example, pages_count 2 and key 2 end paging.
                            if (response.body().getPages_count() == params.key) {
                                nextKey = null;
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                callback.onResult(response.body().getDraftArticlesList(), nextKey);

                            } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {
                                // A pages_count below the key, if it is not 0, also ends paging. A
                                // pages_count of 0 matches no branch, so paging gets no result and
                                // the LiveData gets the old list.
                                nextKey = null;
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                callback.onResult(response.body().getDraftArticlesList(), nextKey);

                            } else if (response.body().getPages_count() > params.key) {
                                // More pages remain, so the next key is one higher. For example,
                                // pages_count 4 and key 2 give nextKey 3.
                                nextKey = params.key + 1;
                                Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                                // In this source every branch hands the server's list to paging as
                                // it is; the copy below feeds only the LiveData.
                                callback.onResult(response.body().getDraftArticlesList(), nextKey);

                                // A new list, so the LiveData holds only this page and a list
                                // posted before is never changed.
                                articleList = new ArrayList<>();

                                // Copies the same seven fields as loadBefore into a new Article
                                // for each server article.
                                for (int i = 0; i < response.body().getDraftArticlesList().size(); i++) {
                                    article = new Article();

                                    article.setName(response.body().getDraftArticlesList().get(i).getName());
                                    article.setArticle_id(response.body().getDraftArticlesList().get(i).getArticle_id());
                                    article.setContent(response.body().getDraftArticlesList().get(i).getContent());
                                    article.setPosted_on(response.body().getDraftArticlesList().get(i).getPosted_on());
                                    article.setPosted_by(response.body().getDraftArticlesList().get(i).getPosted_by());
                                    article.setUser_name(response.body().getDraftArticlesList().get(i).getUser_name());
                                    article.setProfile_pic(response.body().getDraftArticlesList().get(i).getProfile_pic());


                                    articleList.add(article);
                                }

                                Log.d(LOG_TAG, "Next Size of list: " + response.body().getDraftArticlesList().size());
                                Log.d(LOG_TAG, "Successfully got next list of articles for browsing");
                            }
                            // In the two end-of-list branches articleList is not rebuilt, so the
                            // LiveData gets the list that was last built.
                            mDraftArticlesList.postValue(articleList);

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // After an exception the LiveData gets the current articleList, which is only
                    // partly filled if the copy loop threw.
                    mDraftArticlesList.postValue(articleList);
                }
            }

            @Override
            public void onFailure(Call<ArticleListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                DraftArticlesFragment.draftArticlesFragment.loadFailed();

            }
        });

    }

    /**
     * A callback type with one method, which takes whether the draft list is empty.
     */
    public interface DraftArticlesListEmpty{
        void onDraftArticleListEmpty(boolean value);
    }
}
