/*
 * Feeds a paged list of heritage items from a Retrofit service, ten per page, using integer page
 * numbers as keys that start at 0. loadInitial asks for page 0 and passes its items to the paging
 * callback with next key 1. loadAfter asks for page params.key and picks the next key by comparing
 * it with the server's pages_count. loadBefore asks for params.key with the key one lower as the
 * previous key. Besides feeding the callbacks, loadBefore and loadAfter copy each item into
 * heritageList and post it to mHeritageForBrowsing, and every onFailure calls loadFailed on the
 * fragment held in HeritageFragment.heritageFragment.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.fragments.HeritageFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeritageListDataSource extends PageKeyedDataSource<Integer, Heritage> {

    //Define log tag
    private static final String LOG_TAG = HeritageListDataSource.class.getSimpleName();

    /**
     * The list posted by the last load. loadBefore appends to it, while loadAfter starts a new
     * one, so after a forward load it holds only the latest page.
     */
    private List<Heritage> heritageList = new ArrayList<>();

    //For Singleton instantiation
    private static final Object LOCK = new Object();
    /**
     * Shared instance handed out by getInstance; objects built with the default constructor are
     * separate from it and keep their own list and LiveData.
     */
    private static HeritageListDataSource sInstance;

    //For pagination
    public static final int PAGE_SIZE = 10;
    /**
     * Page number of the first request; the initial load passes FIRST_PAGE + 1, that is 1, as the
     * next key.
     */
    private static final int FIRST_PAGE = 0;

    /**
     * Receives the copied list after loadBefore and loadAfter, or null when handling a response
     * throws; postValue is used, which may be called from any thread.
     */
    private final MutableLiveData<List<Heritage>> mHeritageForBrowsing = new MutableLiveData<>();

    /**
     * Scratch reference for the copy loops; each iteration points it at a new Heritage before
     * adding it, so entries already in the list are not changed.
     */
    private Heritage heritage;

    /*
     * Get the singleton for this class
     */
    public static HeritageListDataSource getInstance() {
        // Builds the instance on the first call; later calls return the stored one.
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new HeritageListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    /**
     * Requests page 0 and, when the response arrives, either tells the fragment the list is empty
     * or passes the items to the paging callback; a null body or a null list leaves both
     * untouched.
     */
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Heritage> callback) {

        Log.d(LOG_TAG, "Loading initial articles started");

        /*
         * Fetch heritage list from an API and load it.
         */

        LocalRetrofitApi remote_data_source = new LocalRetrofitApi();

        // Page FIRST_PAGE (0) with PAGE_SIZE (10) items.
        Call<HeritageListResult> call = remote_data_source.getRetrofitService().browseAllHeritage(FIRST_PAGE, PAGE_SIZE);
        call.enqueue(new Callback<HeritageListResult>() {
            @Override
            public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                Integer adjacentKey;

                try {

                    if (response.body() != null && response.body().getBrowsedHeritageList() != null) {
                        Log.d(LOG_TAG, "Initial JSON not null");

                        // With zero items the paging callback is not called; only the fragment is
                        // told that the list is empty.
                        if (response.body().getBrowsedHeritageList().size() == 0) {
                            Log.d(LOG_TAG, "List is empty (0)");
                            HeritageFragment.heritageFragment.isListEmpty(true);
                        } else {
                            // loadAfter receives this value as params.key and sends it as the page
                            // number, so the next request is for the next page.
                            adjacentKey = FIRST_PAGE + 1;
                            // A null previous key tells the paging library that nothing comes
                            // before the first page.
                            callback.onResult(response.body().getBrowsedHeritageList(), null, adjacentKey);
                            HeritageFragment.heritageFragment.isListEmpty(false);
                        }

                        Log.d(LOG_TAG, "Initial Size of list: " + response.body().getBrowsedHeritageList().size());
                        Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");

                    }
                } catch (Exception e) {
                    // Any exception while reading the response, including one thrown by the
                    // fragment calls, posts null to mHeritageForBrowsing.
                    e.printStackTrace();
                    mHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HeritageListResult> call, @NonNull Throwable t) {
                // Concatenating with an empty string turns a null message into the text "null" for
                // the log.
                Log.e(LOG_TAG, "" + t.getMessage());
                HeritageFragment.heritageFragment.loadFailed();
            }
        });


    }

    /**
     * Requests page params.key, passes its items with the page below as the previous key, and
     * appends copies of the items to heritageList.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Heritage> callback) {

        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        LocalRetrofitApi remote_data_source = new LocalRetrofitApi();

        Call<HeritageListResult> call = remote_data_source.getRetrofitService().browseAllHeritage(params.key, PAGE_SIZE);
        call.enqueue(new Callback<HeritageListResult>() {
            @Override
            public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                Integer adjacentKey;

                try {
                    // Key 3 gives 2 and key 2 gives 1, while key 1 or lower gives null, which ends
                    // backward loading, so a backward load never moves from page 1 to page 0.
                    adjacentKey = (params.key > 1) ? params.key - 1 : null;

                    if (response.body() != null && response.body().getBrowsedHeritageList() != null) {
                        Log.d(LOG_TAG, "Previous JSON not null");
                        // The paged list gets the server's own objects; the copies built below go
                        // only to mHeritageForBrowsing.
                        callback.onResult(response.body().getBrowsedHeritageList(), adjacentKey);

                        for (int i = 0; i < response.body().getBrowsedHeritageList().size(); i++) {
                            heritage = new Heritage();
                            heritage.setHeritage_id(response.body().getBrowsedHeritageList().get(i).getHeritage_id());
                            heritage.setCaption(response.body().getBrowsedHeritageList().get(i).getCaption());
                            heritage.setImage(response.body().getBrowsedHeritageList().get(i).getImage());
                            heritage.setPosted_on(response.body().getBrowsedHeritageList().get(i).getPosted_on());
                            heritage.setPosted_by(response.body().getBrowsedHeritageList().get(i).getPosted_by());
                            heritage.setUser_name(response.body().getBrowsedHeritageList().get(i).getUser_name());
                            heritage.setProfile_pic(response.body().getBrowsedHeritageList().get(i).getProfile_pic());
                            heritageList.add(heritage);
                        }

                        mHeritageForBrowsing.postValue(heritageList);

                        Log.d(LOG_TAG, "Previous Size of list: " + response.body().getBrowsedHeritageList().size());
                        Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HeritageListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                HeritageFragment.heritageFragment.loadFailed();
            }
        });

    }

    /**
     * Requests page params.key and sets the next key from pages_count. Example with pages_count 3:
     * key 1 gives next key 2, key 2 gives 3, and key 3 equals the count, so its items are
     * delivered with no next key and forward loading stops.
     */
    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Heritage> callback) {

        LocalRetrofitApi remote_data_source = new LocalRetrofitApi();

        Call<HeritageListResult> call = remote_data_source.getRetrofitService().browseAllHeritage(params.key, PAGE_SIZE);
        call.enqueue(new Callback<HeritageListResult>() {
            @Override
            public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                Integer adjacentKey;

                try {

                    if (response.body() != null && response.body().getBrowsedHeritageList() != null) {
                        Log.d(LOG_TAG, "Next JSON not null");

                        // Key equal to pages_count: the page is delivered and the null next key
                        // ends forward loading.
                        if (response.body().getPages_count() == params.key) {

                            Log.e(LOG_TAG, " adjacentKey = null | " + "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);

                            adjacentKey = null;

                            callback.onResult(response.body().getBrowsedHeritageList(), adjacentKey);

                        } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {

                            // The server reports fewer pages than the key asked for, for example
                            // pages_count 2 with key 3; the items are still delivered, but no
                            // further page is requested. A count of 0 is excluded here and matches
                            // no branch when the key is positive.
                            Log.e(LOG_TAG, " adjacentKey = null | " + "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);

                            adjacentKey = null;

                            callback.onResult(response.body().getBrowsedHeritageList(), adjacentKey);

                        } else if (response.body().getPages_count() > params.key) {

                            // Example: pages_count 5 with key 2 gives next key 3.
                            adjacentKey = params.key + 1;

                            Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);

                            callback.onResult(response.body().getBrowsedHeritageList(), adjacentKey);

                            // A new list after onResult, so the paged list is unaffected, the
                            // posted value holds only this page and a list posted before is never
                            // changed.
                            heritageList = new ArrayList<>();

                            for (int i = 0; i < response.body().getBrowsedHeritageList().size(); i++) {
                                heritage = new Heritage();
                                heritage.setHeritage_id(response.body().getBrowsedHeritageList().get(i).getHeritage_id());
                                heritage.setCaption(response.body().getBrowsedHeritageList().get(i).getCaption());
                                heritage.setImage(response.body().getBrowsedHeritageList().get(i).getImage());
                                heritage.setPosted_on(response.body().getBrowsedHeritageList().get(i).getPosted_on());
                                heritage.setPosted_by(response.body().getBrowsedHeritageList().get(i).getPosted_by());
                                heritage.setUser_name(response.body().getBrowsedHeritageList().get(i).getUser_name());
                                heritage.setProfile_pic(response.body().getBrowsedHeritageList().get(i).getProfile_pic());
                                heritageList.add(heritage);
                            }

                            Log.d(LOG_TAG, "Next Size of list: " + response.body().getBrowsedHeritageList().size());
                            Log.d(LOG_TAG, "Successfully got next list of articles for browsing");

                        }

                        // Runs after whichever branch ran. In the two stopping branches
                        // heritageList is not replaced, so the list left by the previous load is
                        // posted again; with pages_count 0 and a positive key no branch runs, the
                        // callback receives nothing and the old list is still posted.
                        mHeritageForBrowsing.postValue(heritageList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HeritageListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                HeritageFragment.heritageFragment.loadFailed();
            }
        });

    }

}
