/*
 * Pages a user's liked heritage posts from the server into the Paging library. loadInitial asks
 * for page 0, and loadAfter and loadBefore then ask for whatever key an earlier load returned,
 * always ten items per page. The user id is read once at construction, and a bearer token is read
 * from the fragment's static instance on every request. Replies arrive asynchronously through
 * Retrofit callbacks that pass items to the pager and report empty lists and failures to the
 * fragment. loadBefore and loadAfter copy the page into heritageList and post it to
 * mLikedHeritageForBrowsing, and every load posts null there if reading the reply throws.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.fragments.LikedHeritageFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikedHeritageListDataSource extends PageKeyedDataSource<Integer, Heritage> {

    private static final String LOG_TAG = LikedHeritageListDataSource.class.getSimpleName();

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
    private static LikedHeritageListDataSource sInstance;
    /**
     * Captured once in the constructor, so a different user needs a new data source.
     */
    private int userId;
    /**
     * Copied pages. loadBefore appends to this list, and loadAfter replaces it only when more
     * pages follow.
     */
    private List<Heritage> heritageList = new ArrayList<>();
    /**
     * Scratch reference for the copy loops, pointed at a fresh Heritage on each pass.
     */
    private Heritage heritage;

    /**
     * Receives heritageList after previous or next loads, or null after any exception. postValue
     * works from any thread.
     */
    private final MutableLiveData<List<Heritage>> mLikedHeritageForBrowsing = new MutableLiveData<>();

    /**
     * The fragment's static instance must be set before construction, or this throws a
     * NullPointerException.
     */
    public LikedHeritageListDataSource() {
        userId = LikedHeritageFragment.likedHeritageFragment.getUserId();
    }

    /**
     * Returns the held instance, building one under LOCK when none exists yet.
     */
    public static LikedHeritageListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new LikedHeritageListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    //Initial Load
    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Heritage> callback) {

        Log.d(LOG_TAG, "Loading initial articles started");

        // Asks for page 0 with ten items. The outcome arrives in one of the callbacks below.
        new LocalRetrofitApi().getRetrofitService().getUserLikedHeritage(
                "Bearer " + LikedHeritageFragment.likedHeritageFragment.getUserToken(),
                FIRST_PAGE, PAGE_SIZE, userId).enqueue(new Callback<HeritageListResult>() {

            @Override
            public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                try {

                    // A null body or null list skips everything, leaving the pager without a
                    // result.
                    if (response.body() != null) {

                        if (response.body().getLikedHeritageList() != null) {

                            Log.d(LOG_TAG, "Initial JSON not null");

                            // An empty first page only tells the fragment the list is empty, and
                            // the callback gets no result.
                            if (response.body().getLikedHeritageList().size() == 0) {
                                Log.d(LOG_TAG, "List is empty (0)");

                                LikedHeritageFragment.likedHeritageFragment.isListEmpty(true);
                            } else {

                                // Here the fragment hears the list is non-empty before the pager
                                // gets the items, with next key 1 and no previous key.
                                LikedHeritageFragment.likedHeritageFragment.isListEmpty(false);
                                callback.onResult(response.body().getLikedHeritageList(), null, FIRST_PAGE + 1);
                            }

                            Log.d(LOG_TAG, "Initial Size of list: " + response.body().getLikedHeritageList().size());
                            Log.d(LOG_TAG, "Successfully got initial list of heritage for browsing");
                        }

                    }

                } catch (Exception e) {
                    // An exception while reading the reply posts null to the LiveData.
                    e.printStackTrace();
                    mLikedHeritageForBrowsing.postValue(null);
                }
            }

            // A transport failure tells the fragment, and the pager receives no result.
            @Override
            public void onFailure(@NonNull Call<HeritageListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                LikedHeritageFragment.likedHeritageFragment.loadFailed();

            }
        });

    }


    //Previous page Load
    @Override
    public void loadBefore(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Heritage> callback) {

        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        // Asks for the page named by params.key, the previous key from an earlier load.
        new LocalRetrofitApi().getRetrofitService().getUserLikedHeritage(
                "Bearer " + LikedHeritageFragment.likedHeritageFragment.getUserToken(),
                params.key, PAGE_SIZE, userId).enqueue(new Callback<HeritageListResult>() {

            @Override
            public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                try {

                    // The previous key is one less, stopping at 1. For example, key 3 gives 2,
                    // while key 1 or less gives null and ends backward paging.
                    Integer adjacentKey = (params.key > 1) ? params.key - 1 : null;

                    if (response.body() != null) {

                        if (response.body().getLikedHeritageList() != null) {
                            Log.d(LOG_TAG, "Previous JSON not null");

                            // The page reaches the pager before the copy loop, so a copy failure
                            // does not undo delivery.
                            callback.onResult(response.body().getLikedHeritageList(), adjacentKey);

                            // Copies seven fields of each item into a fresh Heritage and appends
                            // it to heritageList, which loadBefore never clears.
                            for (int i = 0; i < response.body().getLikedHeritageList().size(); i++) {

                                heritage = new Heritage();

                                heritage.setHeritage_id(response.body().getLikedHeritageList().get(i).getHeritage_id());
                                heritage.setCaption(response.body().getLikedHeritageList().get(i).getCaption());
                                heritage.setImage(response.body().getLikedHeritageList().get(i).getImage());
                                heritage.setPosted_on(response.body().getLikedHeritageList().get(i).getPosted_on());
                                heritage.setPosted_by(response.body().getLikedHeritageList().get(i).getPosted_by());
                                heritage.setUser_name(response.body().getLikedHeritageList().get(i).getUser_name());
                                heritage.setProfile_pic(response.body().getLikedHeritageList().get(i).getProfile_pic());

                                heritageList.add(heritage);
                            }

                            // Posts every accumulated page, not only this one.
                            mLikedHeritageForBrowsing.postValue(heritageList);

                            Log.d(LOG_TAG, "Previous Size of list: " + response.body().getLikedHeritageList().size());
                            Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mLikedHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HeritageListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                LikedHeritageFragment.likedHeritageFragment.loadFailed();
            }
        });
    }

    //Next page Load
    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Heritage> callback) {

        // Asks for the page named by params.key, which is 1 after loadInitial and grows by one as
        // later pages are reported.
        new LocalRetrofitApi().getRetrofitService().getUserLikedHeritage(
                "Bearer " + LikedHeritageFragment.likedHeritageFragment.getUserToken(),
                params.key, PAGE_SIZE, userId).enqueue(new Callback<HeritageListResult>() {

            @Override
            public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                try {

                    if (response.body() != null) {

                        if (response.body().getLikedHeritageList() != null) {

                            Log.d(LOG_TAG, "Next JSON not null");

                            // Compares the server's page count with the key. For example, 3 and 3
                            // pass null and stop forward paging. A count of 0 matches no branch,
                            // so the callback then gets no result.
                            if (response.body().getPages_count() == params.key) {

                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " +
                                        response.body().getPages_count() + " and current page count is " + params.key);

                                callback.onResult(response.body().getLikedHeritageList(), null);

                            } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {

                                // A count below the key, other than 0, also ends paging. For
                                // example, a count of 2 with key 3 gives null.
                                Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " +
                                        response.body().getPages_count() + " and current page count is " + params.key);

                                callback.onResult(response.body().getLikedHeritageList(), null);

                            } else if (response.body().getPages_count() > params.key) {

                                // More pages remain, so a count of 5 with key 2 gives next key 3.
                                int adjacentKey = params.key + 1;

                                Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() +
                                        " and current page count is " + params.key);

                                // The page is delivered before heritageList is rebuilt, so the
                                // pager has it even if copying throws.
                                callback.onResult(response.body().getLikedHeritageList(), adjacentKey);

                                // A new list only when more pages follow, so the posted list
                                // then holds just this page and one posted before is never
                                // changed.
                                heritageList = new ArrayList<>();

                                // Copies the same seven fields as loadBefore into fresh Heritage
                                // objects.
                                for (int i = 0; i < response.body().getLikedHeritageList().size(); i++) {

                                    heritage = new Heritage();

                                    heritage.setHeritage_id(response.body().getLikedHeritageList().get(i).getHeritage_id());
                                    heritage.setCaption(response.body().getLikedHeritageList().get(i).getCaption());
                                    heritage.setImage(response.body().getLikedHeritageList().get(i).getImage());
                                    heritage.setPosted_on(response.body().getLikedHeritageList().get(i).getPosted_on());
                                    heritage.setPosted_by(response.body().getLikedHeritageList().get(i).getPosted_by());
                                    heritage.setUser_name(response.body().getLikedHeritageList().get(i).getUser_name());
                                    heritage.setProfile_pic(response.body().getLikedHeritageList().get(i).getProfile_pic());

                                    heritageList.add(heritage);
                                }

                                Log.d(LOG_TAG, "Next Size of list: " + response.body().getLikedHeritageList().size());
                                Log.d(LOG_TAG, "Successfully got next list of articles for browsing");

                            }

                            // Runs after every branch, so a last-page reply reposts the list left
                            // by an earlier load.
                            mLikedHeritageForBrowsing.postValue(heritageList);

                        }

                    }

                } catch (Exception e) {
                    // Unlike the article source's next load, an exception here posts null rather
                    // than the current list.
                    e.printStackTrace();
                    mLikedHeritageForBrowsing.postValue(null);
                }
            }

            // As in the other loads, the fragment is told of the failure and the pager receives
            // nothing.
            @Override
            public void onFailure(@NonNull Call<HeritageListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                LikedHeritageFragment.likedHeritageFragment.loadFailed();

            }
        });

    }
}
