/*
 * Pages through the events the current user has posted, for the Android Paging library, by calling
 * the Retrofit getUserPostedEvents endpoint with a user id and a bearer token taken from the
 * static PostedEventsFragment.postedEventsFragment reference. The Paging library calls loadInitial
 * first, for page 0. It then calls loadAfter or loadBefore with whichever key the previous
 * callback handed back, so the keys passed to onResult decide the next page requested and when
 * paging stops. Each page reaches the Paging library through its callback, and loadBefore and
 * loadAfter also copy the page into eventList and post it to mPostedEventsList. An empty first
 * page and a failed request are reported to the fragment instead of the callback.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.fragments.PostedEventsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network data source for the events posted by the current user.
 * This class works with the {@link EventListResult} POJO class which houses the list of the events and the page count.
 */
public class PostedEventListDataSource extends PageKeyedDataSource<Integer, Event> {
    /**
     * Number of events asked for in every request, whichever load method sends it.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Page keys start at 0, so the initial load asks for page 0 and hands 1 to the Paging library
     * as the first next key.
     */
    private static final int FIRST_PAGE = 0;
    private static final String LOG_TAG = PostedEventListDataSource.class.getSimpleName();
    /**
     * Instance held by getInstance and created on its first call.
     */
    private static PostedEventListDataSource sInstance;
    private static final Object LOCK = new Object();
    /**
     * Accumulates copies of loaded events: loadBefore appends to the current list, while loadAfter
     * replaces it with a fresh list before copying a page in, so what is posted depends on which
     * loads ran last.
     */
    private List<Event> eventList = new ArrayList<>();
    /**
     * Copy of each received {@link Event} before it is added to the eventList.
     */
    private Event event;
    /**
     * The events loaded for browsing.
     */
    private final MutableLiveData<List<Event>> mPostedEventsList = new MutableLiveData<>();
    /**
     * Read once when the object is built, so PostedEventsFragment.postedEventsFragment must
     * already be set by then or construction fails with a NullPointerException; a later change of
     * user is not seen by this instance.
     */
    private int userId = PostedEventsFragment.postedEventsFragment.getUserId();
    /**
     * Returns the stored instance, building one under LOCK when none is stored yet; the
     * constructor reads userId from the fragment at that moment.
     */
    public static PostedEventListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new PostedEventListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Event> callback) {

        Log.d(LOG_TAG, "Loading initial articles started");
        // Requests page FIRST_PAGE; the token is read from the fragment on each request, unlike
        // userId, which is fixed at construction.
        new LocalRetrofitApi()
                .getRetrofitService()
                .getUserPostedEvents("Bearer " + PostedEventsFragment.postedEventsFragment.getUserToken()
                        , FIRST_PAGE
                        , PAGE_SIZE
                        , userId)
                .enqueue(new Callback<EventListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<EventListResult> call, @NonNull Response<EventListResult> response) {
                        try {
                            // When the body or its list is null, nothing is passed to the
                            // callback, to the fragment or to mPostedEventsList, so the request
                            // ends silently.
                            if (response.body() != null && response.body().getPostedEventList() != null) {
                                Log.d(LOG_TAG, "Initial JSON not null");
                                // An empty first page is only reported to the fragment: onResult
                                // is not called, so the Paging library receives no page and no
                                // next key to continue from.
                                if (response.body().getPostedEventList().size() == 0) {
                                    Log.d(LOG_TAG, "List is empty (0)");
                                    PostedEventsFragment.postedEventsFragment.isListEmpty(true);
                                } else {
                                    // A null previous key marks that nothing comes before page 0;
                                    // the next key FIRST_PAGE + 1, that is 1, is what the Paging
                                    // library passes to the first loadAfter.
                                    callback.onResult(response.body().getPostedEventList(),
                                            /* adjacent key (Previous key)*/null,
                                            /* adjacent key (Next key)*/FIRST_PAGE + 1);
                                    PostedEventsFragment.postedEventsFragment.isListEmpty(false);
                                }

                                Log.d(LOG_TAG, "Initial Size of list: " + response.body().getPostedEventList().size());
                                Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");
                            }

                        } catch (Exception e) {
                            // Any exception while handling the response posts null to
                            // mPostedEventsList.
                            e.printStackTrace();
                            mPostedEventsList.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EventListResult> call, Throwable e) {
                        Log.e(LOG_TAG, "" + e.getMessage());
                        // The fragment is told the load failed; the callback is not called, so
                        // this page stays unloaded.
                        PostedEventsFragment.postedEventsFragment.loadFailed();
                    }
                });
    }


    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Event> callback) {
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");
        new LocalRetrofitApi()
                .getRetrofitService()
                .getUserPostedEvents("Bearer " + PostedEventsFragment.postedEventsFragment.getUserToken()
                        , params.key
                        , PAGE_SIZE
                        , userId)
                .enqueue(new Callback<EventListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<EventListResult> call, @NonNull Response<EventListResult> response) {

                        // The previous key is one less than the current key only while the key is
                        // above 1: key 3 gives 2 and key 2 gives 1, while key 1 gives null, so a
                        // key of 1 ends backward paging.
                        try {
                            /*Adjacent key (Previous key)*/
                            Integer adjacentKey = (params.key > 1) ? params.key - 1 : null;

                            if (response.body() != null && response.body().getPostedEventList() != null) {
                                Log.d(LOG_TAG, "Previous JSON not null");
                                // The received list goes to the Paging library before the copies
                                // below are made; the copies only feed mPostedEventsList.
                                callback.onResult(response.body().getPostedEventList(), adjacentKey);

                                // Each event is rebuilt field by field into a new Event through
                                // the shared event field and appended to eventList without
                                // clearing it, so backward pages build on whatever list earlier
                                // loads left.
                                for (int i = 0; i < response.body().getPostedEventList().size(); i++) {
                                    event = new Event();

                                    event.setName(response.body().getPostedEventList().get(i).getName());
                                    event.setEvent_id(response.body().getPostedEventList().get(i).getEvent_id());
                                    event.setDescription(response.body().getPostedEventList().get(i).getDescription());
                                    event.setEvent_date(response.body().getPostedEventList().get(i).getEvent_date());
                                    event.setPosted_by(response.body().getPostedEventList().get(i).getPosted_by());
                                    event.setPosted_on(response.body().getPostedEventList().get(i).getPosted_on());
                                    event.setUser_name(response.body().getPostedEventList().get(i).getUser_name());
                                    event.setProfile_pic(response.body().getPostedEventList().get(i).getProfile_pic());
                                    eventList.add(event);
                                }

                                // postValue hands the list over to the main thread, so observers
                                // see it after this callback returns.
                                mPostedEventsList.postValue(eventList);

                                Log.d(LOG_TAG, "Previous Size of list: " + response.body().getPostedEventList().size());
                                Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPostedEventsList.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EventListResult> call, Throwable e) {
                        Log.e(LOG_TAG, "" + e.getMessage());
                        PostedEventsFragment.postedEventsFragment.loadFailed();
                    }
                });


    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Event> callback) {
        // Requests the page named by params.key, which starts at 1 from loadInitial and grows by
        // one with each page that is not the last.
        new LocalRetrofitApi()
                .getRetrofitService()
                .getUserPostedEvents("Bearer " + PostedEventsFragment.postedEventsFragment.getUserToken(),
                        params.key
                        , PAGE_SIZE
                        , userId)
                .enqueue(new Callback<EventListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<EventListResult> call, @NonNull Response<EventListResult> response) {
                        // The next key is always the current key plus one, but it is only handed
                        // on in the branch where the server reports more pages than the current
                        // key.
                        try {
                            /*Adjacent key (Next key)*/
                            Integer adjacentKey = params.key + 1;

                            if (response.body() != null && response.body().getPostedEventList() != null) {

                                Log.d(LOG_TAG, "Next JSON not null");

                                // With pages_count equal to the current key, this page is treated
                                // as the last and is delivered with a null next key, which stops
                                // further loadAfter calls. For example, with pages_count 3, keys 1
                                // and 2 take the greater-than branch and pass on 2 and 3, and key
                                // 3 lands here.
                                if (response.body().getPages_count() == params.key) {
                                    Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count()
                                            + " and current page count is " + params.key);
                                    callback.onResult(response.body().getPostedEventList(), /* adjacent key (Next key)*/null);

                                } else if (response.body().getPages_count() < params.key
                                        && response.body().getPages_count() !=0) {
                                    // Reached when the key has passed a non-zero pages_count, e.g.
                                    // key 4 with pages_count 3, and the page is delivered while
                                    // paging stops. When pages_count is 0, none of the three
                                    // branches matches a positive key, so onResult is not called
                                    // for that key.
                                    Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count()
                                            + " and current page count is " + params.key);

                                    callback.onResult(response.body().getPostedEventList(), /* adjacent key (Next key)*/null);
                                } else if (response.body().getPages_count() > params.key) {
                                    Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() +
                                            " and current page count is " + params.key);

                                    // Only this branch passes a next key, and only this branch
                                    // rebuilds eventList from the page; the other branches leave
                                    // eventList as earlier loads left it.
                                    callback.onResult(response.body().getPostedEventList(), adjacentKey);
                                    /*
                                      A new list, so that it only holds the latest loaded page and one
                                      posted before is never changed.
                                     */
                                    eventList = new ArrayList<>();

                                    for (int i = 0; i < response.body().getPostedEventList().size(); i++) {
                                        event = new Event();

                                        event.setName(response.body().getPostedEventList().get(i).getName());
                                        event.setEvent_id(response.body().getPostedEventList().get(i).getEvent_id());
                                        event.setDescription(response.body().getPostedEventList().get(i).getDescription());
                                        event.setEvent_date(response.body().getPostedEventList().get(i).getEvent_date());
                                        event.setPosted_by(response.body().getPostedEventList().get(i).getPosted_by());
                                        event.setPosted_on(response.body().getPostedEventList().get(i).getPosted_on());
                                        event.setUser_name(response.body().getPostedEventList().get(i).getUser_name());
                                        event.setProfile_pic(response.body().getPostedEventList().get(i).getProfile_pic());

                                        eventList.add(event);
                                    }
                                    Log.d(LOG_TAG, "Next Size of list: " + response.body().getPostedEventList().size());
                                    Log.d(LOG_TAG, "Successfully got next list of events for browsing");

                                }

                                // Runs after every branch, including the two that stop paging, so
                                // those post the list left by an earlier load rather than the page
                                // just received.
                                mPostedEventsList.postValue(eventList);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception the current eventList is posted rather than null, so
                            // observers keep whatever the list held before the failure; whether
                            // onResult already ran depends on where the exception was thrown.
                            mPostedEventsList.postValue(eventList);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EventListResult> call, Throwable e) {
                        Log.e(LOG_TAG, "" + e.getMessage());
                        // As in the other loads, the fragment is told and the callback is not
                        // called, so the Paging library gets no page for this key.
                        PostedEventsFragment.postedEventsFragment.loadFailed();
                    }
                });
    }
}
