/*
 * Fetches a user's draft events page by page over Retrofit, using the user id and bearer token
 * taken from the static DraftEventsFragment instance, and reports empty and failed loads back to
 * that fragment. Each of loadInitial, loadBefore and loadAfter enqueues getUserDraftEvents with a
 * page number and PAGE_SIZE. Each hands the server's list to the paging callback with an adjacent
 * page key, then copies the events into eventList and posts it. eventList is shared by the three
 * loaders: loadInitial and loadBefore append to it, while loadAfter replaces it only when more
 * pages follow.
 */
package com.drameto.learn_ateso.data.network;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.fragments.DraftEventsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages a user's draft events from the server, keyed by page number, and mirrors loaded events
 * into mDraftEventsList.
 */
public class DraftEventListDataSource extends PageKeyedDataSource<Integer, Event> {
    // Constants for pagination
    public static final int PAGE_SIZE = 10;
    /**
     * Page numbers start at 0 here, so the key passed on after the first page is 1.
     */
    private static final int FIRST_PAGE = 0;
    // LOG TAG
    private static final String LOG_TAG = DraftEventListDataSource.class.getSimpleName();

    /**
     * Scratch reference reused by every copy loop; each iteration assigns a new Event before
     * filling it, so list entries never share an object.
     */
    private Event event;
    /**
     * The same list instance is posted again after each append, so it holds every event copied
     * since construction or since loadAfter last replaced it.
     */
    private List<Event> eventList = new ArrayList<>();

    // Gives us an instance of this DraftEventListDataSource
    private static DraftEventListDataSource sInstance;
    // To ensure thread safety
    private static final Object LOCK = new Object();

    /**
     * Receives eventList after a response is parsed, or null when loadInitial or loadBefore throw
     * while handling a response.
     */
    private final MutableLiveData<List<Event>> mDraftEventsList = new MutableLiveData<>();

    // Get the user Id from the current DraftEventsFragment
    private int userId = DraftEventsFragment.draftEventsFragment.getUserId();

    /**
     * Creates the shared instance on the first call while holding LOCK; later calls return the
     * stored one. Building any instance reads the user id from
     * DraftEventsFragment.draftEventsFragment, so that static reference must already be set.
     */
    public static DraftEventListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        // Creates the source on first use
        if (sInstance == null) {
            // To make the block thread safe (synchronous)
            synchronized (LOCK){
                sInstance = new DraftEventListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    // To load data initially
    @SuppressLint("CheckResult")
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, final @NonNull LoadInitialCallback<Integer, Event> callback) {
        // Fetches page 0 and, for a non-empty page, gives the paging library 1 as the next key.
        Log.d(LOG_TAG,"Loading initial articles started");
        // The token is read from the fragment on every request, while userId stays fixed from when
        // this source was built.
        new LocalRetrofitApi().getRetrofitService().getUserDraftEvents("Bearer " + DraftEventsFragment.draftEventsFragment.getUserToken(),
                        FIRST_PAGE, PAGE_SIZE, userId)
                .enqueue(new Callback<EventListResult>() {
                    @Override
                    public void onResponse(Call<EventListResult> call, Response<EventListResult> response) {
                        try{
                            // With a null body or null list, nothing is delivered to the callback
                            // or posted.
                            if(response.body() != null
                                    && response.body().getDraftEventList() != null)
                            {
                                Log.d(LOG_TAG,"Initial JSON not null");
                                // An empty first page only tells the fragment the list is empty;
                                // onResult is not called, the copy loop runs zero times, and
                                // eventList is posted unchanged.
                                if(response.body().getDraftEventList().size() == 0){
                                    Log.d(LOG_TAG,"List is empty (0)");
                                    DraftEventsFragment.draftEventsFragment.isListEmpty(true);
                                } else {
                                    // With no previous key, loadBefore is not reached from this
                                    // page; the next key passed on is the next page number.
                                    callback.onResult(response.body().getDraftEventList(), null,
                                            FIRST_PAGE + 1);
                                    DraftEventsFragment.draftEventsFragment.isListEmpty(false);
                                }
                                // Copies eight fields of each server event into a new Event and
                                // appends it after whatever eventList already holds.
                                for(int i = 0; i < response.body().getDraftEventList().size(); i++ ){
                                    event = new Event();
                                    event.setName(response.body().getDraftEventList().get(i).getName());
                                    event.setEvent_id(response.body().getDraftEventList().get(i).getEvent_id());
                                    event.setDescription(response.body().getDraftEventList().get(i).getDescription());
                                    event.setEvent_date(response.body().getDraftEventList().get(i).getEvent_date());
                                    event.setPosted_by(response.body().getDraftEventList().get(i).getPosted_by());
                                    event.setPosted_on(response.body().getDraftEventList().get(i).getPosted_on());
                                    event.setUser_name(response.body().getDraftEventList().get(i).getUser_name());
                                    event.setProfile_pic(response.body().getDraftEventList().get(i).getProfile_pic());
                                    eventList.add(event);
                                }
                                mDraftEventsList.postValue(eventList);
                                Log.d(LOG_TAG,"Initial Size of list: " +
                                        response.body().getDraftEventList().size());
                                Log.d(LOG_TAG,"Successfully got initial list of articles for browsing");
                            }
                        } catch(Exception e) {
                            // Any exception raised while handling the response, including one from
                            // onResult or a fragment call, is printed and reaches observers as a
                            // null list.
                            e.printStackTrace();
                            mDraftEventsList.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<EventListResult> eventListResultCall, Throwable t) {
                        // A network or conversion failure only tells the fragment the load failed;
                        // the paging callback receives nothing.
                        Log.e(LOG_TAG, "" + t.getMessage());
                        DraftEventsFragment.draftEventsFragment.loadFailed();

                    }
                });

    }

    /**
     * Fetches page params.key and returns it with the page before it as its own previous key.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, final @NonNull LoadCallback<Integer, Event> callback) {
        Log.d(LOG_TAG,"Loading previous Browse jobs list started");
        new LocalRetrofitApi().getRetrofitService()
                .getUserDraftEvents("Bearer " + DraftEventsFragment.draftEventsFragment.getUserToken(),
                        params.key, PAGE_SIZE, userId)
                .enqueue(new Callback<EventListResult>() {
                    @Override
                    public void onResponse(Call<EventListResult> call, Response<EventListResult> response) {
                        try {
                            // The previous key is one less than the requested page, or null at
                            // page 1 or below. For example, key 3 gives 2 and key 1 gives null.
                            Integer key = (params.key > 1) ? params.key -1 : null;
                            if (response.body() != null
                                    && response.body().getDraftEventList() != null) {
                                Log.d(LOG_TAG,"Previous JSON not null");
                                // Unlike loadInitial, an empty list is delivered as it is, and the
                                // fragment is not told that the list is empty.
                                callback.onResult(response.body().getDraftEventList(), key);
                                for(int i = 0; i < response.body().getDraftEventList().size(); i++ ) {
                                    event = new Event();
                                    event.setName(response.body().getDraftEventList().get
                                            (i).getName());
                                    event.setEvent_id(response.body().getDraftEventList().get
                                            (i).getEvent_id());
                                    event.setDescription(response.body().getDraftEventList().get
                                            (i).getDescription());
                                    event.setEvent_date(response.body().getDraftEventList().get
                                            (i).getEvent_date());
                                    event.setPosted_by(response.body().getDraftEventList().get
                                            (i).getPosted_by());
                                    event.setPosted_on(response.body().getDraftEventList().get
                                            (i).getPosted_on());
                                    event.setUser_name(response.body().getDraftEventList().get
                                            (i).getUser_name());
                                    event.setProfile_pic(response.body().getDraftEventList().get
                                            (i).getProfile_pic());

                                    // Appends to the shared eventList, so events from earlier
                                    // loads stay ahead of these.
                                    eventList.add(event);
                                }

                                mDraftEventsList.postValue(eventList);
                                Log.d(LOG_TAG,"Previous Size of list: " +
                                        response.body().getDraftEventList().size());
                                Log.d(LOG_TAG,"Successfully got previous list of jobs for browsing");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Like loadInitial, a failure while handling the response posts null
                            // rather than the current list.
                            mDraftEventsList.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<EventListResult> call, Throwable t) {
                        Log.e(LOG_TAG, "" + t.getMessage());
                        DraftEventsFragment.draftEventsFragment.loadFailed();

                    }
                });
    }

    /**
     * Fetches page params.key and picks the next key only after the response arrives, by comparing
     * the server's pages count with the requested page.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Event> callback) {
        new LocalRetrofitApi().getRetrofitService()
                .getUserDraftEvents("Bearer " + DraftEventsFragment.draftEventsFragment.getUserToken(),
                        params.key, PAGE_SIZE, userId)
                .enqueue(new Callback<EventListResult>() {
                    @Override
                    public void onResponse(Call<EventListResult> call, Response<EventListResult> response) {
                        try{
                            // With a pages count of 3, key 1 gives next key 2 and key 2 gives 3,
                            // while key 3 or key 5 gives null. A pages count of 0 with key 1
                            // matches none of the branches, so only the post after them runs.
                            Integer key;
                            if(response.body() != null
                                    && response.body().getDraftEventList() != null) {
                                Log.d(LOG_TAG,"Next JSON not null");

                                // If the pages count equals the current page, the current page is the last page
                                if (response.body().getPages_count() == params.key) {
                                    // The two null-key branches leave eventList as it is, so the
                                    // post after the branches sends the list from the previous
                                    // load again.
                                    key = null;
                                    Log.e(LOG_TAG," adjacentKey = null | Pages count from server is " +
                                            response.body().getPages_count() + " and current page " +
                                            "count is " + params.key);
                                    callback.onResult(response.body().getDraftEventList(), key);
                                }
                                // If the pages count isn't 0 and is lesser than the current page, there is nothing after it
                                else if (response.body().getPages_count() < params.key
                                        && response.body().getPages_count() != 0) {
                                    key = null;
                                    Log.e(LOG_TAG," adjacentKey = null | Pages count from server is " +
                                            response.body().getPages_count() + " and current page " +
                                            "count is " + params.key);
                                    callback.onResult(response.body().getDraftEventList(), key);
                                }
                                // If the pages count is greater than the current page, there are more pages to load
                                else if (response.body().getPages_count() > params.key){
                                    // Only this branch gives the paging library another page to
                                    // ask for.
                                    key = params.key + 1;
                                    Log.e(LOG_TAG,"Pages count from server is " +
                                            response.body().getPages_count() + " and current page " +
                                            "count is " + params.key);
                                    callback.onResult(response.body().getDraftEventList(), key);
                                    // Only this branch starts a new list, so the list posted below
                                    // holds just this page and one posted before is never changed.
                                    eventList = new ArrayList<>();
                                    for( int i = 0; i < response.body().getDraftEventList().size(); i++) {
                                        event = new Event();
                                        event.setName(response.body().getDraftEventList().get
                                                (i).getName());
                                        event.setEvent_id(response.body().getDraftEventList().get
                                                (i).getEvent_id());
                                        event.setDescription(response.body().getDraftEventList().get
                                                (i).getDescription());
                                        event.setEvent_date(response.body().getDraftEventList().get
                                                (i).getEvent_date());
                                        event.setPosted_by(response.body().getDraftEventList().get
                                                (i).getPosted_by());
                                        event.setPosted_on(response.body().getDraftEventList().get
                                                (i).getPosted_on());
                                        event.setUser_name(response.body().getDraftEventList().get
                                                (i).getUser_name());
                                        event.setProfile_pic(response.body().getDraftEventList().get
                                                (i).getProfile_pic());
                                        eventList.add(event);
                                    }
                                    Log.d(LOG_TAG,"Next Size of list: " +
                                            response.body().getDraftEventList().size());
                                    Log.d(LOG_TAG,"Successfully got next list of events for browsing");
                                }

                                // Invoke LiveData and update UI with the updated list
                                mDraftEventsList.postValue(eventList);
                            }
                        }catch (Exception e) {
                            // Unlike the other two loaders, a failure here posts the current
                            // eventList again instead of null.
                            e.printStackTrace();
                            // Invoke LiveData and update UI with the updated list
                            mDraftEventsList.postValue(eventList);
                        }

                    }

                    @Override
                    public void onFailure(Call<EventListResult> call, Throwable t) {
                        Log.e(LOG_TAG, "" + t.getMessage());
                        DraftEventsFragment.draftEventsFragment.loadFailed();
                    }
                });
    }

}
