/*
 * Loads one user's draft Heritage items from the server, page by page, for the paging library.
 * Each request carries the bearer token and user id taken from the static DraftHeritageFragment
 * instance, and an empty first page and network failures are reported back to that fragment.
 * loadInitial fetches page 0 and hands over next key 1, and loadAfter then moves forward one page
 * per call until the server's pages_count stops it. The Retrofit calls are queued, so their
 * handlers run after each load method has returned. Besides feeding the paging callback,
 * loadBefore and loadAfter copy rows into a shared list that is posted to a LiveData field.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.fragments.DraftHeritageFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DraftHeritageListDataSource extends PageKeyedDataSource<Integer, Heritage> {

    /**
     * Pages start at 0, so the first page requested is page 0 and the first key loadAfter receives
     * is 1.
     */
    private static final int FIRST_PAGE = 0;
    /**
     * Number of items asked for per page; every request in this class sends this same size.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Scratch object and list used by the copy loops. They live on the instance, so the list
     * survives between loadBefore and loadAfter calls on the same data source.
     */
    private Heritage heritage;
    private List<Heritage> heritageList = new ArrayList<>();
    /**
     * Read once, when the instance is built, so DraftHeritageFragment.draftHeritageFragment must
     * already be set by then or construction throws a NullPointerException. A later change to the
     * fragment's user id is not seen by this instance.
     */
    private int userId = DraftHeritageFragment.draftHeritageFragment.getUserId();

    private static DraftHeritageListDataSource sInstance;
    private static final String LOG_TAG = DraftHeritageListDataSource.class.getSimpleName();
    private static final Object LOCK = new Object();

    /**
     * Receives the copied item lists from loadBefore and loadAfter, or null when a response
     * handler throws.
     */
    private final MutableLiveData<List<Heritage>> mDraftHeritageForBrowsing =
            new MutableLiveData<>();

    /**
     * Creates the instance on the first call and returns that same object afterwards; the lock
     * wraps only the construction.
     */
    public static DraftHeritageListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new DraftHeritageListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    /**
     * Requests page 0 with the token read from the fragment at call time. A non-empty page goes to
     * the callback and the fragment is told the list is not empty. An empty page only calls
     * isListEmpty(true) and gives the callback no result. A null body or null list leads to
     * neither a callback nor a fragment call.
     */
    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Heritage> callback) {
        Log.d(LOG_TAG, "Loading initial articles started");

        // Each load builds a new LocalRetrofitApi and takes its service from it.
        new LocalRetrofitApi().getRetrofitService()
                .getUserDraftHeritage("Bearer " + DraftHeritageFragment.draftHeritageFragment.getUserToken(),
                        FIRST_PAGE, PAGE_SIZE, userId).enqueue(new Callback<HeritageListResult>() {
            @Override
            public void onResponse(Call<HeritageListResult> call, Response<HeritageListResult> response) {
                try {

                    // Both checks are needed: Retrofit's body() is null for an unsuccessful HTTP
                    // status, and the list can be absent from a body that is present.
                    if (response.body() != null && response.body().getDraftHeritageList() != null) {
                        Log.d(LOG_TAG, "Initial JSON not null");
                        if (response.body().getDraftHeritageList().size() == 0) {
                            Log.d(LOG_TAG, "List is empty (0)");
                            DraftHeritageFragment.draftHeritageFragment.isListEmpty(true);
                        } else {
                            // The next key is the next page number. The null previous key means
                            // loadBefore is never called.
                            callback.onResult(response.body().getDraftHeritageList(),
                                    null, FIRST_PAGE + 1);
                            DraftHeritageFragment.draftHeritageFragment.isListEmpty(false);
                        }
                        Log.d(LOG_TAG, "Initial Size of list: " + response.body().getDraftHeritageList().size());

                        Log.d(LOG_TAG, "Successfully got initial list of heritage for browsing");
                    }
                } catch (Exception e) {
                    // Any exception raised while handling the response, including one from the
                    // fragment calls, lands here and posts null to the LiveData; the paging
                    // callback is not called.
                    e.printStackTrace();
                    mDraftHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<HeritageListResult> call, Throwable t) {
                // Concatenating with an empty string turns a null message into the text null.
                Log.e(LOG_TAG, "" + t.getMessage());
                // Failures that Retrofit reports are passed to the fragment, and the paging
                // callback is left uncalled.
                DraftHeritageFragment.draftHeritageFragment.loadFailed();
            }

        });
    }

    /**
     * Fetches the page named by params.key and passes a previous key one lower, or null once the
     * key is 1 or less: key 3 gives 2, key 1 gives null.
     */
    @Override
    public void loadBefore(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Heritage> callback) {
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        new LocalRetrofitApi().getRetrofitService()
                .getUserDraftHeritage("Bearer " + DraftHeritageFragment.draftHeritageFragment.getUserToken(),
                        params.key, PAGE_SIZE, userId).enqueue(new Callback<HeritageListResult>() {
            @Override
            public void onResponse(Call<HeritageListResult> call, Response<HeritageListResult> response) {
                try {
                    Integer previousKey = (params.key > 1) ? params.key - 1 : null;
                    if (response.body() != null && response.body().getDraftHeritageList() != null) {
                        Log.d(LOG_TAG, "Previous JSON not null");
                        callback.onResult(response.body().getDraftHeritageList(), previousKey);
                        // Copies seven fields of each item into a new Heritage and appends it to
                        // the instance list without clearing the list first, so the posted list
                        // holds these rows after any that were already there.
                        for (int i = 0; i < response.body().getDraftHeritageList().size(); i++) {
                            heritage = new Heritage();
                            heritage.setHeritage_id(response.body().getDraftHeritageList().get(i).getHeritage_id());
                            heritage.setCaption(response.body().getDraftHeritageList().get(i).getCaption());
                            heritage.setImage(response.body().getDraftHeritageList().get(i).getImage());
                            heritage.setPosted_on(response.body().getDraftHeritageList().get(i).getPosted_on());
                            heritage.setPosted_by(response.body().getDraftHeritageList().get(i).getPosted_by());
                            heritage.setUser_name(response.body().getDraftHeritageList().get(i).getUser_name());
                            heritage.setProfile_pic(response.body().getDraftHeritageList().get(i).getProfile_pic());

                            heritageList.add(heritage);
                        }

                        mDraftHeritageForBrowsing.postValue(heritageList);

                        Log.d(LOG_TAG, "Previous Size of list: " + response.body().getDraftHeritageList().size());
                        Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDraftHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<HeritageListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                DraftHeritageFragment.draftHeritageFragment.loadFailed();
            }

        });
    }

    /**
     * Chooses the next key by comparing the server's pages_count with the page just requested.
     * With pages_count 2, page 0 comes from loadInitial. Key 1 is lower, so next key 2 is passed.
     * Key 2 equals the count, so null ends paging. A key above a non-zero count also passes null.
     */
    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Heritage> callback) {
        new LocalRetrofitApi().getRetrofitService()
                .getUserDraftHeritage("Bearer " + DraftHeritageFragment.draftHeritageFragment.getUserToken(),
                        params.key, PAGE_SIZE, userId).enqueue(new Callback<HeritageListResult>() {
            @Override
            public void onResponse(Call<HeritageListResult> call, Response<HeritageListResult> response) {
                try {
                    if (response.body() != null && response.body().getDraftHeritageList() != null) {
                        Log.d(LOG_TAG, "Next JSON not null");

                        if (response.body().getPages_count() == params.key) {
                            Integer adjacentKey = null;
                            Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                            callback.onResult(response.body().getDraftHeritageList(), adjacentKey);
                        } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {
                            Integer adjacentKey = null;
                            Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                            callback.onResult(response.body().getDraftHeritageList(), adjacentKey);

                        } else if (response.body().getPages_count() > params.key) {
                            // params.key is the page just received, so the next request asks for
                            // the page after it.
                            Integer adjacentKey = params.key + 1;
                            Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                            callback.onResult(response.body().getDraftHeritageList(), adjacentKey);

                            // Only this branch starts a new list, so the LiveData then holds just
                            // this page and a list posted before is never changed.
                            heritageList = new ArrayList<>();

                            for (int i = 0; i < response.body().getDraftHeritageList().size(); i++) {
                                heritage = new Heritage();
                                heritage.setHeritage_id(response.body().getDraftHeritageList().get(i).getHeritage_id());
                                heritage.setCaption(response.body().getDraftHeritageList().get(i).getCaption());
                                heritage.setImage(response.body().getDraftHeritageList().get(i).getImage());
                                heritage.setPosted_on(response.body().getDraftHeritageList().get(i).getPosted_on());
                                heritage.setPosted_by(response.body().getDraftHeritageList().get(i).getPosted_by());
                                heritage.setUser_name(response.body().getDraftHeritageList().get(i).getUser_name());
                                heritage.setProfile_pic(response.body().getDraftHeritageList().get(i).getProfile_pic());

                                heritageList.add(heritage);
                            }

                            Log.d(LOG_TAG, "Next Size of list: " + response.body().getDraftHeritageList().size());
                            Log.d(LOG_TAG, "Successfully got next list of articles for browsing");
                        }
                        // Runs after every branch. When pages_count is 0, no branch matches for a
                        // key of 1 or more, so the callback gets nothing. Outside the third branch
                        // this posts whatever heritageList already holds.
                        mDraftHeritageForBrowsing.postValue(heritageList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDraftHeritageForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<HeritageListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                DraftHeritageFragment.draftHeritageFragment.loadFailed();
            }

        });
    }
}
