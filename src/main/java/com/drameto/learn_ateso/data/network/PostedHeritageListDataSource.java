/*
 * Pages through the heritage items the current user has posted, for the Android Paging library,
 * calling the Retrofit getUserPostedHeritage endpoint with a user id and bearer token read from
 * the static PostedHeritageFragment.postedHeritageFragment reference. The first call is
 * loadInitial for page 0. loadAfter and loadBefore then receive whatever keys earlier callbacks
 * returned, so those keys choose each following page and end paging when null. Pages go to the
 * Paging library through the callbacks, while loadBefore and loadAfter also copy items into
 * heritageList and post it on mPostedHeritageForBrowsing. The fragment hears of an empty first
 * page and of failed requests directly.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.fragments.PostedHeritageFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network data source for the heritage posted by the current user.
 * This class works with the {@link HeritageListResult} POJO class which houses the list of the heritage and the page count.
 */
public class PostedHeritageListDataSource extends PageKeyedDataSource<Integer, Heritage> {
    /**
     * Page size sent with every heritage request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * The first request is for page 0, and 1 is returned as the next key after it.
     */
    private static final int FIRST_PAGE = 0;
    private static final String LOG_TAG = PostedHeritageListDataSource.class.getSimpleName();
    /**
     * Held by getInstance and created on its first call.
     */
    private static PostedHeritageListDataSource sInstance;
    private static final Object LOCK = new Object();
    /**
     * Rebuilt by loadAfter for each page that has a successor but only appended to by loadBefore,
     * so its content depends on the order the loads ran in.
     */
    private List<Heritage> heritageList = new ArrayList<>();
    /**
     * Copy of each received {@link Heritage} before it is added to the {@link #heritageList}.
     */
    private Heritage heritage;
    /**
     * The heritage loaded for browsing.
     */
    private final MutableLiveData<List<Heritage>> mPostedHeritageForBrowsing = new MutableLiveData<>();
    /**
     * Captured at construction from the fragment's static reference, which must be non-null then
     * or the constructor throws a NullPointerException; the id stays fixed for the life of this
     * object.
     */
    private int userId = PostedHeritageFragment.postedHeritageFragment.getUserId();

    /**
     * When no instance is stored, a new one is built inside the LOCK block, reading userId from
     * the fragment at that time; otherwise the stored one is returned.
     */
    public static PostedHeritageListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new PostedHeritageListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Heritage> callback) {

        Log.d(LOG_TAG, "Loading initial posted heritage started");
        // The token is read fresh for every request; only userId is fixed.
        new LocalRetrofitApi()
                .getRetrofitService()
                .getUserPostedHeritage("Bearer " + PostedHeritageFragment.postedHeritageFragment.getUserToken()
                        , FIRST_PAGE
                        , PAGE_SIZE
                        , userId)
                .enqueue(new Callback<HeritageListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {
                        try {
                            // A null body or null list skips everything below, so neither the
                            // callback nor the fragment hears of this response.
                            if (response.body() != null && response.body().getPostedHeritageList() != null) {
                                Log.d(LOG_TAG, "Initial JSON not null");
                                // With zero items the fragment is told the list is empty and
                                // onResult is skipped, so the Paging library gets no first page
                                // and no key to continue from.
                                if (response.body().getPostedHeritageList().size() == 0) {
                                    Log.d(LOG_TAG, "List is empty (0)");
                                    PostedHeritageFragment.postedHeritageFragment.isListEmpty(true);
                                } else {
                                    // A null previous key means nothing precedes page 0; the next
                                    // key 1 becomes params.key in the first loadAfter.
                                    callback.onResult(response.body().getPostedHeritageList(),
                                            /* adjacent key (Previous key)*/null,
                                            /* adjacent key (Next key)*/FIRST_PAGE + 1);
                                    PostedHeritageFragment.postedHeritageFragment.isListEmpty(false);
                                }

                                Log.d(LOG_TAG, "Initial Size of list: " + response.body().getPostedHeritageList().size());
                                Log.d(LOG_TAG, "Successfully got initial list of heritage for browsing");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            mPostedHeritageForBrowsing.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<HeritageListResult> call, Throwable e) {
                        Log.e(LOG_TAG, "" + e.getMessage());
                        // A failed request only reaches the fragment's loadFailed, and no callback
                        // runs for this page.
                        PostedHeritageFragment.postedHeritageFragment.loadFailed();
                    }
                });
    }


    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Heritage> callback) {
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");
        new LocalRetrofitApi()
                .getRetrofitService()
                .getUserPostedHeritage("Bearer " + PostedHeritageFragment.postedHeritageFragment.getUserToken()
                        , params.key
                        , PAGE_SIZE
                        , userId)
                .enqueue(new Callback<HeritageListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {

                        // Key 4 yields previous key 3 and key 2 yields 1, but key 1 yields null,
                        // which ends backward paging there.
                        try {
                            /*Adjacent key (Previous key)*/
                            Integer adjacentKey = (params.key > 1) ? params.key - 1 : null;

                            if (response.body() != null && response.body().getPostedHeritageList() != null) {
                                Log.d(LOG_TAG, "Previous JSON not null");
                                // The received list itself is what the Paging library gets; the
                                // Heritage copies made below serve only
                                // mPostedHeritageForBrowsing.
                                callback.onResult(response.body().getPostedHeritageList(), adjacentKey);

                                // Each item's seven fields are copied into a new Heritage,
                                // assigned through the shared heritage field, and appended to
                                // heritageList, which this method never clears.
                                for (int i = 0; i < response.body().getPostedHeritageList().size(); i++) {
                                    heritage = new Heritage();

                                    heritage.setHeritage_id(response.body().getPostedHeritageList().get(i).getHeritage_id());
                                    heritage.setCaption(response.body().getPostedHeritageList().get(i).getCaption());
                                    heritage.setImage(response.body().getPostedHeritageList().get(i).getImage());
                                    heritage.setPosted_on(response.body().getPostedHeritageList().get(i).getPosted_on());
                                    heritage.setPosted_by(response.body().getPostedHeritageList().get(i).getPosted_by());
                                    heritage.setUser_name(response.body().getPostedHeritageList().get(i).getUser_name());
                                    heritage.setProfile_pic(response.body().getPostedHeritageList().get(i).getProfile_pic());

                                    heritageList.add(heritage);
                                }

                                // Posted from the callback; LiveData delivers it to observers
                                // later on the main thread.
                                mPostedHeritageForBrowsing.postValue(heritageList);

                                Log.d(LOG_TAG, "Previous Size of list: " + response.body().getPostedHeritageList().size());
                                Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPostedHeritageForBrowsing.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<HeritageListResult> call, Throwable e) {
                        Log.e(LOG_TAG, "" + e.getMessage());
                        PostedHeritageFragment.postedHeritageFragment.loadFailed();
                    }
                });


    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Heritage> callback) {
        // params.key is 1 on the first call, from loadInitial, then rises by one each time the
        // server still reports more pages.
        new LocalRetrofitApi()
                .getRetrofitService()
                .getUserPostedHeritage("Bearer " + PostedHeritageFragment.postedHeritageFragment.getUserToken(),
                        params.key
                        , PAGE_SIZE
                        , userId)
                .enqueue(new Callback<HeritageListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<HeritageListResult> call, @NonNull Response<HeritageListResult> response) {
                        // key + 1 is computed every time but passed on only when pages_count
                        // exceeds the current key.
                        try {
                            /*Adjacent key (Next key)*/
                            Integer adjacentKey = params.key + 1;

                            if (response.body() != null && response.body().getPostedHeritageList() != null) {

                                Log.d(LOG_TAG, "Next JSON not null");

                                // Equal counts end paging with a null next key. For example, with
                                // pages_count 2, key 1 falls to the greater-than branch and
                                // returns 2, then key 2 lands here and paging stops.
                                if (response.body().getPages_count() == params.key) {
                                    Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count()
                                            + " and current page count is " + params.key);
                                    callback.onResult(response.body().getPostedHeritageList(), /* adjacent key (Next key)*/null);

                                } else if (response.body().getPages_count() < params.key
                                        && response.body().getPages_count() != 0) {
                                    // A key beyond a non-zero pages_count, e.g. key 5 with
                                    // pages_count 2, is delivered and also ends paging. If
                                    // pages_count is 0, no branch matches a positive key and
                                    // onResult is not called.
                                    Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count()
                                            + " and current page count is " + params.key);

                                    callback.onResult(response.body().getPostedHeritageList(), /* adjacent key (Next key)*/null);
                                } else if (response.body().getPages_count() > params.key) {
                                    Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() +
                                            " and current page count is " + params.key);

                                    // This is the only branch that continues paging, and the only
                                    // place heritageList is replaced with a new list holding just
                                    // this page.
                                    callback.onResult(response.body().getPostedHeritageList(), adjacentKey);
                                    /*
                                      A new list, so that it only holds the latest loaded page and one
                                      posted before is never changed.
                                     */
                                    heritageList = new ArrayList<>();

                                    for (int i = 0; i < response.body().getPostedHeritageList().size(); i++) {
                                        heritage = new Heritage();

                                        heritage.setHeritage_id(response.body().getPostedHeritageList().get(i).getHeritage_id());
                                        heritage.setCaption(response.body().getPostedHeritageList().get(i).getCaption());
                                        heritage.setImage(response.body().getPostedHeritageList().get(i).getImage());
                                        heritage.setPosted_on(response.body().getPostedHeritageList().get(i).getPosted_on());
                                        heritage.setPosted_by(response.body().getPostedHeritageList().get(i).getPosted_by());
                                        heritage.setUser_name(response.body().getPostedHeritageList().get(i).getUser_name());
                                        heritage.setProfile_pic(response.body().getPostedHeritageList().get(i).getProfile_pic());

                                        heritageList.add(heritage);
                                    }
                                    Log.d(LOG_TAG, "Next Size of list: " + response.body().getPostedHeritageList().size());
                                    Log.d(LOG_TAG, "Successfully got next list of articles for browsing");

                                }

                                // Also runs after the two stopping branches, where heritageList
                                // was not rebuilt, so the list from an earlier load is posted
                                // again.
                                mPostedHeritageForBrowsing.postValue(heritageList);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception here posts null, so observers receive null instead of
                            // the previous list.
                            mPostedHeritageForBrowsing.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<HeritageListResult> call, Throwable e) {
                        Log.e(LOG_TAG, "" + e.getMessage());
                        // The fragment is notified and the Paging library receives no page for
                        // this key.
                        PostedHeritageFragment.postedHeritageFragment.loadFailed();
                    }
                });
    }

}
