/*
 * Pages through all events from the server for the paging library, with no user token or id. An
 * empty first page and network failures are reported to the static EventsFragment instance.
 * loadInitial requests page 0 and gives next key 1, and loadAfter keeps advancing until the
 * pages_count in the response stops it. The Retrofit calls are queued, so their handlers run after
 * each load method returns. loadBefore and loadAfter also copy each page into a list posted to a
 * LiveData, which getEventsForBrowsing exposes read-only.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.fragments.EventsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventListDataSource extends PageKeyedDataSource<Integer, Event> {

    /**
     * Pages are zero-based; the first key loadAfter receives is FIRST_PAGE + 1, which is 1.
     */
    private static final int FIRST_PAGE = 0;
    /**
     * Page size sent with every browseAllEvents request from this class.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Working fields for the copy loops, kept on the instance so eventList persists between calls
     * on the same data source.
     */
    private Event event;
    private List<Event> eventList = new ArrayList<>();

    private static EventListDataSource sInstance;
    private static final String LOG_TAG = EventListDataSource.class.getSimpleName();
    private static final Object LOCK = new Object();

    /**
     * Filled by loadBefore and loadAfter. Most catch blocks post null here; the one in loadAfter
     * posts eventList instead.
     */
    private final MutableLiveData<List<Event>> mEventsForBrowsing =
            new MutableLiveData<>();

    /**
     * Builds the shared instance on the first call and returns it afterwards.
     * EventListDataFactory.create makes its instances with new, so those are separate from this
     * one.
     */
    public static EventListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new EventListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    /**
     * Exposed as LiveData so that callers can observe values but not post them.
     */
    public LiveData<List<Event>> getEventsForBrowsing() {
        return mEventsForBrowsing;
    }

    /**
     * Asks for page 0. The fragment is told whether the page was empty before the callback runs,
     * and an empty page never reaches the callback. A null body or null list produces no callback
     * and no fragment call.
     */
    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Event> callback) {
        Log.d(LOG_TAG, "Loading initial articles started");

        new LocalRetrofitApi().getRetrofitService().browseAllEvents(FIRST_PAGE, PAGE_SIZE).enqueue(new Callback<EventListResult>() {
            @Override
            public void onResponse(Call<EventListResult> call, Response<EventListResult> response) {
                try {

                    if (response.body() != null && response.body().getBrowsedEventList() != null) {
                        Log.d(LOG_TAG, "Initial JSON not null");
                        if (response.body().getBrowsedEventList().size() == 0) {
                            Log.d(LOG_TAG, "List is empty (0)");
                            EventsFragment.eventsFragment.isListEmpty(true);
                        } else {
                            EventsFragment.eventsFragment.isListEmpty(false);
                            // The next key is the next page number. The null previous key means
                            // loadBefore is never called.
                            callback.onResult(response.body().getBrowsedEventList(),
                                    null, FIRST_PAGE + 1);
                        }
                        Log.d(LOG_TAG, "Initial Size of list: " + response.body().getBrowsedEventList().size());

                        Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");
                    }
                } catch (Exception e) {
                    // An exception from the fragment or from the callback lands here and posts
                    // null to the LiveData.
                    e.printStackTrace();
                    mEventsForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<EventListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                // Transport failures are reported to the fragment, and the paging callback is left
                // uncalled.
                EventsFragment.eventsFragment.loadFailed();
            }

        });
    }

    /**
     * Requests page params.key and sets the previous key one lower, or null at key 1 or below: key
     * 4 yields 3, key 1 yields null.
     */
    @Override
    public void loadBefore(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Event> callback) {
        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        new LocalRetrofitApi().getRetrofitService().browseAllEvents(params.key, PAGE_SIZE).enqueue(new Callback<EventListResult>() {
            @Override
            public void onResponse(Call<EventListResult> call, Response<EventListResult> response) {
                try {
                    Integer previousKey = (params.key > 1) ? params.key - 1 : null;
                    if (response.body() != null && response.body().getBrowsedEventList() != null) {
                        Log.d(LOG_TAG, "Previous JSON not null");
                        callback.onResult(response.body().getBrowsedEventList(), previousKey);
                        // Each item is copied field by field (eight fields) into a new Event and
                        // appended to eventList. The list is not reset here, so the posted list
                        // grows across calls until loadAfter replaces it.
                        for (int i = 0; i < response.body().getBrowsedEventList().size(); i++) {
                            event = new Event();
                            event.setName(response.body().getBrowsedEventList().get(i).getName());
                            event.setEvent_id(response.body().getBrowsedEventList().get(i).getEvent_id());
                            event.setDescription(response.body().getBrowsedEventList().get(i).getDescription());
                            event.setEvent_date(response.body().getBrowsedEventList().get(i).getEvent_date());
                            event.setPosted_by(response.body().getBrowsedEventList().get(i).getPosted_by());
                            event.setPosted_on(response.body().getBrowsedEventList().get(i).getPosted_on());

                            event.setUser_name(response.body().getBrowsedEventList().get(i).getUser_name());
                            event.setProfile_pic(response.body().getBrowsedEventList().get(i).getProfile_pic());
                            eventList.add(event);
                        }

                        mEventsForBrowsing.postValue(eventList);

                        Log.d(LOG_TAG, "Previous Size of list: " + response.body().getBrowsedEventList().size());
                        Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mEventsForBrowsing.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<EventListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                EventsFragment.eventsFragment.loadFailed();
            }

        });
    }

    /**
     * Compares the response's pages_count with the requested key to pick the next key. For
     * pages_count 3, keys 1 and 2 are lower and give next keys 2 and 3. Key 3 matches and passes
     * null, so page 3 is the last one fetched. A key above a non-zero count also passes null.
     */
    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Event> callback) {
        new LocalRetrofitApi().getRetrofitService().browseAllEvents(params.key, PAGE_SIZE).enqueue(new Callback<EventListResult>() {
            @Override
            public void onResponse(Call<EventListResult> call, Response<EventListResult> response) {
                try {
                    if (response.body() != null && response.body().getBrowsedEventList() != null) {
                        Log.d(LOG_TAG, "Next JSON not null");

                        // The equal case and the greater-key case pass the same null key; the
                        // second one also requires a non-zero count.
                        if (response.body().getPages_count() == params.key) {
                            Integer adjacentKey = null;
                            Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                            callback.onResult(response.body().getBrowsedEventList(), adjacentKey);
                        } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {
                            Integer adjacentKey = null;
                            Log.e(LOG_TAG, " adjacentKey = null | Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                            callback.onResult(response.body().getBrowsedEventList(), adjacentKey);
                        } else if (response.body().getPages_count() > params.key) {
                            // The next request asks for the page after the one just received.
                            Integer adjacentKey = params.key + 1;
                            Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);
                            callback.onResult(response.body().getBrowsedEventList(), adjacentKey);
                            // Only this branch starts a new list, so the LiveData then holds this
                            // page alone and a list posted before is never changed.
                            eventList = new ArrayList<>();
                            for (int i = 0; i < response.body().getBrowsedEventList().size(); i++) {
                                event = new Event();
                                event.setName(response.body().getBrowsedEventList().get(i).getName());
                                event.setEvent_id(response.body().getBrowsedEventList().get(i).getEvent_id());
                                event.setDescription(response.body().getBrowsedEventList().get(i).getDescription());
                                event.setEvent_date(response.body().getBrowsedEventList().get(i).getEvent_date());
                                event.setPosted_by(response.body().getBrowsedEventList().get(i).getPosted_by());
                                event.setPosted_on(response.body().getBrowsedEventList().get(i).getPosted_on());

                                event.setUser_name(response.body().getBrowsedEventList().get(i).getUser_name());
                                event.setProfile_pic(response.body().getBrowsedEventList().get(i).getProfile_pic());
                                eventList.add(event);
                            }
                            Log.d(LOG_TAG, "Next Size of list: " + response.body().getBrowsedEventList().size());
                            Log.d(LOG_TAG, "Successfully got next list of events for browsing");
                        }
                        // Posted after any branch. If no branch ran, as when pages_count is 0 with
                        // a key of 1 or more, the callback got nothing and this reposts the
                        // current eventList.
                        mEventsForBrowsing.postValue(eventList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other handlers in this class, this catch posts the current
                    // eventList rather than null.
                    mEventsForBrowsing.postValue(eventList);
                }
            }

            @Override
            public void onFailure(Call<EventListResult> call, Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                EventsFragment.eventsFragment.loadFailed();
            }

        });
    }
}
