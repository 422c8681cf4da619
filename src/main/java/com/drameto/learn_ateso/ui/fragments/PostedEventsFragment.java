/*
 * Lists the events a user has posted as a paged RecyclerView, with a progress bar,
 * swipe-to-refresh and an empty-list message. The data comes from an ExploreTesoViewModel shared
 * with the activity. onCreate takes the user id from the arguments and builds the session,
 * onCreateView inflates the layout and sets up the views and adapter, and onActivityCreated gets
 * the view model and observes the posted-events LiveData if a network is present. Every PagedList
 * received replaces eventList and is submitted to the adapter. Taps look up the event at that
 * position and pass only its id to the host activity. isListEmpty and loadFailed are public hooks
 * that end the loading indicators.
 */
package com.drameto.learn_ateso.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.adapters.EventsAdapter;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.util.ArrayList;
import java.util.List;

public class PostedEventsFragment extends Fragment implements EventsAdapter.EventListAdapterListener {

    private static final String LOG = PostedEventsFragment.class.getSimpleName();
    /**
     * Key for the user id in the arguments bundle, written by newInstance and read in onCreate.
     */
    private static final String USER_ID = "user_id";
    /**
     * Set only by newInstance, so instances the system recreates with the default constructor do
     * not update it.
     */
    public static PostedEventsFragment postedEventsFragment;
    private ExploreTesoViewModel exploreTesoViewModel;
    private EventsAdapter eventAdapter;
    private int mUserId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ProgressDialog pDialog;
    /**
     * Only ever becomes 0 here, so each received list scrolls the view back to its first row.
     */
    private int mPosition = RecyclerView.NO_POSITION;
    /**
     * An empty list until the first emission, so the size check in fetchEventList reads 0 then;
     * afterwards it is the last observed PagedList.
     */
    private List<Event> eventList = new ArrayList<>();
    private TextView emptyView;
    private RecyclerView recyclerView;
    private DialogFragment dialogFragment;
    private SessionManager session;

    /**
     * Keeping the user id in the arguments lets it survive recreation. The instance is also stored
     * in the static field.
     */
    public static PostedEventsFragment newInstance(int userId) {
        PostedEventsFragment fragment = new PostedEventsFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        fragment.setArguments(args);
        postedEventsFragment = fragment;
        return fragment;
    }

    /**
     * The host activity implements this to receive the id of the tapped event.
     */
    public interface OnPostedEventListClickListener {
        void postedEventListClick(int eventId);
    }

    // Use a ‘Mandatory Callbacks’ section where you crash if the parent does not implement the callbacks methods.
    private OnPostedEventListClickListener mCallback;

    /**
     * Without arguments mUserId stays 0. The activity is available because onAttach has already
     * run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
        }

        session = new SessionManager(requireActivity());
    }

    /**
     * Called after onCreateView, so the observer can safely use the adapter and RecyclerView. The
     * view model belongs to the activity and is shared with its other fragments. Offline, the user
     * only sees a toast and no observation starts until a later swipe-refresh.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ExploreTesoViewModelFactory factory = InjectorUtils
                .provideExploreTesoViewModelFactory(requireActivity()
                        .getApplicationContext());
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        if (!isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(),
                    "Please check your internet connection",
                    Toast.LENGTH_LONG).show();
        } else {
            fetchEventList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_posted_events, container, false);
        // Order matters: setAdapter needs the RecyclerView that getAllWidgets finds.
        getAllWidgets(rootView);
        setAdapter();
        return rootView;
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * Depends on the session set in onCreate; before that, session is null and this throws.
     */
    public String getUserToken() {
        return session.getUserToken();
    }

    /**
     * Binds the views and the refresh listener. The progress bar becomes visible immediately and
     * is hidden only by isListEmpty, loadFailed or the offline branch of a refresh.
     */
    public void getAllWidgets(View view) {
        // Lookup SwipeRefreshLayout and implement its .OnRefreshListener event.
        swipeRefreshLayout = view.findViewById(R.id.event_posted_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no data will arrive to stop the indicators, so they are cleared here.
                if (!isNetworkAvailable(requireActivity())) {
                    Toast.makeText(requireActivity(),
                            "Please check your internet connection",
                            Toast.LENGTH_LONG).show();
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.postedEventListDataFactory.getPostedEventsLiveDataSource() != null ) {
                        exploreTesoViewModel.refreshPostedEventsList();
                    }
                    // Without this check, every swipe would add another observer and each list
                    // would be submitted several times.
                    if (!exploreTesoViewModel.getPostedEventList().hasObservers()) {
                        fetchEventList();
                    }
                }
            }
        });
        progressBar = view.findViewById(R.id.posted_events_list_progress_bar);
        showBar();
        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);
        recyclerView = view.findViewById(R.id.posted_events_list_recycler_view);
        emptyView = view.findViewById(R.id.posted_events_empty_list_view);
    }

    private void setAdapter() {
        // Row taps reach onEventRowClicked because this fragment is the adapter's listener.
        eventAdapter = new EventsAdapter(requireActivity(), PostedEventsFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(eventAdapter);
    }

    /**
     * Whether empty or not, the progress bar and the swipe spinner are both stopped.
     */
    public void isListEmpty(boolean isEmpty) {
        if (isEmpty) {
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_posted_events_list);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e(LOG, "List not empty");
        }
        // Stop the refreshing indicator
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A page could not be fetched: tells the user and stops both the progress bar and the swipe
     * spinner. A swipe to refresh fetches the list again.
     */
    public void loadFailed() {
        // A detached fragment would make requireActivity throw, so only the toast is guarded and
        // the indicators are reset regardless.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Tied to the view lifecycle, so the observer goes away with the view and a later refresh can
     * observe again.
     */
    private void fetchEventList() {
        Observer<PagedList<Event>> observer = new Observer<PagedList<Event>>() {
            @Override
            public void onChanged(PagedList<Event> events) {
                // Sharing one list object with the adapter keeps tap positions aligned with the
                // displayed events.
                eventList = events;
                eventAdapter.submitList(events);
                if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
                recyclerView.smoothScrollToPosition(mPosition);
                Log.e(LOG, "Event list size " + events.size());
            }
        };

        LiveData<PagedList<Event>> postedEventsList = exploreTesoViewModel.getPostedEventList();
        postedEventsList.observe(getViewLifecycleOwner(), observer);

        // When the LiveData already has a value and the view is started, observe calls onChanged
        // before this check, so the bar is hidden. From onActivityCreated nothing is delivered
        // yet, so the bar stays until isListEmpty.
        if (eventList.size() > 0) {
            hideBar();
        }
    }

    @Override
    public void onEventRowClicked(int position) {
        // The adapter position is resolved against the most recently observed list, and only the
        // event id is forwarded.
        Event event = eventList.get(position);
        int eventId = event.getEvent_id();
        mCallback.postedEventListClick(eventId);
    }

    /**
     * Casting the host when attaching turns a missing interface into an immediate failure, and the
     * message says which interface is required.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the container activity has implemented the listener interface,
            //         create an instance
            mCallback = ((OnPostedEventListClickListener) context);
        } catch (ClassCastException e) {
            // Else, throw an exception
            throw new ClassCastException(context.toString()
                    + " must implement OnPostedEventListClickListener");
        }
    }

    private void showBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs no fragment state. From Android Q it reports true only for an active network with a
     * cellular, Wi-Fi or Ethernet transport, and false for anything else or no network. Before Q
     * it relies on NetworkInfo.isConnected, and any exception there is logged and counted as
     * offline. A null context or no ConnectivityManager also returns false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context == null)
            return false;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //check sdk version
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final NetworkCapabilities networkCapabilities = connectivityManager
                        .getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        return true;
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        return true;
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Log.i("update_status", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_status", "" + e.getMessage());
                }
            }
        }
        Log.i("update_status", "Network is available : FALSE ");
        return false;
    }
}
