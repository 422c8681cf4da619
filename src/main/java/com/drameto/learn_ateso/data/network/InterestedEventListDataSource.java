/*
 * Supplies a paged list of the events a user is interested in, fetched from a Retrofit service
 * that takes a Bearer token, a page number, a page size of 10 and a user id. The user id is read
 * from InterestedEventsFragment.interestedEventsFragment once, when an instance is built, while
 * the token is read from that fragment on every request, so the static field must be set before
 * construction. loadInitial asks for page 0 and passes next key 1, loadAfter moves forward until
 * the key reaches the server's pages_count, and loadBefore steps back one page at a time.
 * loadBefore and loadAfter also copy each event into eventList and post it to
 * mInterestedEventsList.
 */
package com.drameto.learn_ateso.data.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.fragments.InterestedEventsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterestedEventListDataSource extends PageKeyedDataSource<Integer, Event> {

    //Define log tag
    private static final String LOG_TAG = InterestedEventListDataSource.class.getSimpleName();

    /**
     * Copies posted by the last load; loadBefore appends to it without clearing, while a loadAfter
     * that finds more pages replaces it with a new list first.
     */
    private List<Event> eventList = new ArrayList<>();

    //For Singleton instantiation
    private static final Object LOCK = new Object();
    /**
     * Shared instance from getInstance; InterestedEventListDataFactory builds its sources with the
     * constructor, so those are separate objects with their own list and user id.
     */
    private static InterestedEventListDataSource sInstance;

    //For pagination
    public static final int PAGE_SIZE = 10;
    /**
     * First page number sent to the server; the initial next key is FIRST_PAGE + 1, that is 1.
     */
    private static final int FIRST_PAGE = 0;

    /**
     * Receives the copied lists, or null when handling a response in loadInitial or loadBefore
     * throws.
     */
    private final MutableLiveData<List<Event>> mInterestedEventsList = new MutableLiveData<>();


    /**
     * Scratch reference for the copy loops; each iteration points it at a new Event before adding
     * it.
     */
    private Event event;

    /**
     * Read once in the field initializer, so a later change of user in the fragment is not seen by
     * this instance; if the static fragment reference is null here, construction throws
     * NullPointerException.
     */
    private int userId = InterestedEventsFragment.interestedEventsFragment.getUserId();

    /*
     * Get the singleton for this class
     */
    public static InterestedEventListDataSource getInstance() {
        Log.d(LOG_TAG, "Getting the network data source");
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new InterestedEventListDataSource();
                Log.d(LOG_TAG, "Made new network data source");
            }
        }
        return sInstance;
    }

    /**
     * Requests page 0 for the current user and either tells the fragment the list is empty or
     * passes the items to the paging callback; a null body or a null list leaves both untouched.
     */
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, Event> callback) {

        Log.d(LOG_TAG, "Loading initial articles started");

        /*
         * Fetch interested events list from an API and load it.
         */

        LocalRetrofitApi remote_data_source = new LocalRetrofitApi();

        // The token is fetched from the fragment and prefixed with "Bearer " before being sent
        // with page 0, size 10 and userId.
        Call<EventListResult> call = remote_data_source.getRetrofitService().getUserInterestedEvent("Bearer " + InterestedEventsFragment.interestedEventsFragment.getUserToken(), FIRST_PAGE, PAGE_SIZE, userId);
        call.enqueue(new Callback<EventListResult>() {
            @Override
            public void onResponse(@NonNull Call<EventListResult> call, @NonNull Response<EventListResult> response) {

                Integer adjacentKey;

                try {

                    if (response.body() != null && response.body().getInterestedEventList() != null) {
                        Log.d(LOG_TAG, "Initial JSON not null");

                        // With zero items the paging callback is not called, so the paged list
                        // gets no first page and only the fragment is told.
                        if (response.body().getInterestedEventList().size() == 0) {

                            Log.d(LOG_TAG, "List is empty (0)");
                            InterestedEventsFragment.interestedEventsFragment.isListEmpty(true);

                        } else {

                            // loadAfter receives this value as params.key and sends it as the page
                            // number, so the next request is for the next page.
                            adjacentKey = FIRST_PAGE + 1;
                            // A null previous key tells the paging library that nothing comes
                            // before the first page.
                            callback.onResult(response.body().getInterestedEventList(), null, adjacentKey);

                            InterestedEventsFragment.interestedEventsFragment.isListEmpty(false);

                        }

                        Log.d(LOG_TAG, "Initial Size of list: " + response.body().getInterestedEventList().size());
                        Log.d(LOG_TAG, "Successfully got initial list of articles for browsing");

                    }
                } catch (Exception e) {
                    // Any exception while reading the response, including one from the fragment
                    // calls, posts null.
                    e.printStackTrace();
                    mInterestedEventsList.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EventListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                // Failure reaches only the fragment; nothing is posted to mInterestedEventsList.
                InterestedEventsFragment.interestedEventsFragment.loadFailed();
            }
        });


    }

    /**
     * Requests page params.key with the same token and user id, passes its items with the page
     * below as the previous key, and appends copies to eventList.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Event> callback) {

        Log.d(LOG_TAG, "Loading previous Browse jobs list started");

        LocalRetrofitApi remote_data_source = new LocalRetrofitApi();

        Call<EventListResult> call = remote_data_source.getRetrofitService().getUserInterestedEvent("Bearer " + InterestedEventsFragment.interestedEventsFragment.getUserToken(), params.key, PAGE_SIZE, userId);
        call.enqueue(new Callback<EventListResult>() {
            @Override
            public void onResponse(@NonNull Call<EventListResult> call, @NonNull Response<EventListResult> response) {

                Integer adjacentKey;

                try {
                    // Key 4 gives 3 and key 2 gives 1, while key 1 or lower gives null and ends
                    // backward loading.
                    adjacentKey = (params.key > 1) ? params.key - 1 : null;

                    if (response.body() != null && response.body().getInterestedEventList() != null) {
                        Log.d(LOG_TAG, "Previous JSON not null");
                        // The paged list receives the server's own objects. The copies built below
                        // only feed mInterestedEventsList.
                        callback.onResult(response.body().getInterestedEventList(), adjacentKey);

                        // Copies eight fields of each event into a new Event appended to
                        // eventList.
                        for (int i = 0; i < response.body().getInterestedEventList().size(); i++) {
                            event = new Event();
                            event.setName(response.body().getInterestedEventList().get(i).getName());
                            event.setEvent_id(response.body().getInterestedEventList().get(i).getEvent_id());
                            event.setDescription(response.body().getInterestedEventList().get(i).getDescription());
                            event.setEvent_date(response.body().getInterestedEventList().get(i).getEvent_date());
                            event.setPosted_by(response.body().getInterestedEventList().get(i).getPosted_by());
                            event.setPosted_on(response.body().getInterestedEventList().get(i).getPosted_on());
                            event.setUser_name(response.body().getInterestedEventList().get(i).getUser_name());
                            event.setProfile_pic(response.body().getInterestedEventList().get(i).getProfile_pic());
                            eventList.add(event);
                        }

                        mInterestedEventsList.postValue(eventList);

                        Log.d(LOG_TAG, "Previous Size of list: " + response.body().getInterestedEventList().size());
                        Log.d(LOG_TAG, "Successfully got previous list of jobs for browsing");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mInterestedEventsList.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EventListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                InterestedEventsFragment.interestedEventsFragment.loadFailed();
            }
        });

    }

    /**
     * Requests page params.key and sets the next key from pages_count. Example with pages_count 2:
     * key 1 gives next key 2, and key 2 equals the count, so its items are delivered with no next
     * key.
     */
    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull final LoadCallback<Integer, Event> callback) {

        LocalRetrofitApi remote_data_source = new LocalRetrofitApi();

        Call<EventListResult> call = remote_data_source.getRetrofitService().getUserInterestedEvent("Bearer " + InterestedEventsFragment.interestedEventsFragment.getUserToken(), params.key, PAGE_SIZE, userId);
        call.enqueue(new Callback<EventListResult>() {
            @Override
            public void onResponse(@NonNull Call<EventListResult> call, @NonNull Response<EventListResult> response) {

                Integer adjacentKey;

                try {

                    if (response.body() != null && response.body().getInterestedEventList() != null) {
                        Log.d(LOG_TAG, "Next JSON not null");

                        // Key equal to pages_count: the page is delivered and the null next key
                        // ends forward loading.
                        if (response.body().getPages_count() == params.key) {

                            Log.e(LOG_TAG, " adjacentKey = null | " + "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);

                            adjacentKey = null;

                            callback.onResult(response.body().getInterestedEventList(), adjacentKey);

                        } else if (response.body().getPages_count() < params.key && response.body().getPages_count() != 0) {

                            // Fewer pages than the key, for example pages_count 1 with key 2;
                            // items are delivered and no further page is requested. A count of 0
                            // matches no branch when the key is positive.
                            Log.e(LOG_TAG, " adjacentKey = null | " + "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);

                            adjacentKey = null;

                            callback.onResult(response.body().getInterestedEventList(), adjacentKey);

                        } else if (response.body().getPages_count() > params.key) {

                            // Example: pages_count 4 with key 2 gives next key 3.
                            adjacentKey = params.key + 1;

                            Log.e(LOG_TAG, "Pages count from server is " + response.body().getPages_count() + " and current page count is " + params.key);

                            callback.onResult(response.body().getInterestedEventList(), adjacentKey);

                            // A new list after onResult, so the posted value holds only this page
                            // and a list posted before is never changed.
                            eventList = new ArrayList<>();

                            for (int i = 0; i < response.body().getInterestedEventList().size(); i++) {
                                event = new Event();
                                event.setName(response.body().getInterestedEventList().get(i).getName());
                                event.setEvent_id(response.body().getInterestedEventList().get(i).getEvent_id());
                                event.setDescription(response.body().getInterestedEventList().get(i).getDescription());
                                event.setEvent_date(response.body().getInterestedEventList().get(i).getEvent_date());
                                event.setPosted_by(response.body().getInterestedEventList().get(i).getPosted_by());
                                event.setPosted_on(response.body().getInterestedEventList().get(i).getPosted_on());
                                event.setUser_name(response.body().getInterestedEventList().get(i).getUser_name());
                                event.setProfile_pic(response.body().getInterestedEventList().get(i).getProfile_pic());
                                eventList.add(event);
                            }

                            Log.d(LOG_TAG, "Next Size of list: " + response.body().getInterestedEventList().size());
                            Log.d(LOG_TAG, "Successfully got next list of events for browsing");

                        }

                        // Runs after whichever branch ran; in the stopping branches, or when no
                        // branch matches, eventList is not replaced and the list from the previous
                        // load is posted again, and with no match the callback gets nothing.
                        mInterestedEventsList.postValue(eventList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This catch posts the current eventList rather than null, so observers see
                    // the last list after an error here.
                    mInterestedEventsList.postValue(eventList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EventListResult> call, @NonNull Throwable t) {
                Log.e(LOG_TAG, "" + t.getMessage());
                InterestedEventsFragment.interestedEventsFragment.loadFailed();
            }
        });

    }

}
