/*
 * Shows a paged list of draft events in a vertical RecyclerView, with swipe-to-refresh, a progress
 * bar and an empty-list message. onCreate reads the user id argument and builds a SessionManager.
 * onCreateView inflates the layout, binds the widgets and attaches the adapter. The fragment
 * lifecycle runs onActivityCreated after onCreateView, and it gets the activity-scoped
 * ExploreTesoViewModel, then starts observing its draft event PagedList only when a network is
 * available. Each delivered list goes to both the adapter and eventList, which row clicks index to
 * pass an event id to the host activity. The public isListEmpty and loadFailed end the loading
 * state.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

public class DraftEventsFragment extends Fragment implements EventsAdapter.EventListAdapterListener {

    private static final String LOG = DraftEventsFragment.class.getSimpleName();

    /**
     * Created in getAllWidgets with cancelling turned off, so if it is shown, neither a touch nor
     * the back button can dismiss it.
     */
    private ProgressDialog pDialog;

    private ExploreTesoViewModel exploreTesoViewModel;

    /**
     * Holds the instance that newInstance created most recently. A fragment the system recreates
     * through the no-argument constructor does not update it.
     */
    public static DraftEventsFragment draftEventsFragment;

    /**
     * Starts empty so that the size check in fetchEventList is safe before the first delivery.
     * Each delivered PagedList then replaces it, so row positions index the same list the adapter
     * shows.
     */
    private List<Event> eventList = new ArrayList<>();
    private EventsAdapter eventAdapter;

    private static final String USER_ID = "user_id";

    /**
     * Stays 0 when the fragment has no arguments, because the field is never assigned in that
     * case.
     */
    private int mUserId;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Only fetchEventList changes this, turning NO_POSITION into 0. As a result, every delivered
     * list scrolls to the top.
     */
    private int mPosition = RecyclerView.NO_POSITION;

    private SessionManager session;

    private DialogFragment dialogFragment;

    // RecyclerView
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /*
     * Create a new instance of DraftEventsFragment, providing "userId"
     * as an argument.
     */
    public static DraftEventsFragment newInstance(int userId) {
        DraftEventsFragment draftEventsFragment = new DraftEventsFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        draftEventsFragment.setArguments(args);
        // The local variable shadows the static field, so the class name is needed to assign the
        // field.
        DraftEventsFragment.draftEventsFragment = draftEventsFragment;
        return draftEventsFragment;
    }

    /**
     * The host activity must implement this. It receives the event's id rather than its adapter
     * position.
     */
    public interface OnDraftEventListClickListener {
        void draftEventListClick(int eventId);
    }

    private OnDraftEventListClickListener mCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
        }

        // Session manager
        session = new SessionManager(requireActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view model
        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity().getApplicationContext());
        // Scoped to the activity, so other fragments of the same activity that ask with this
        // factory get the same view model and its data sources.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);



        // When offline, the list is not observed here. The progress bar shown by getAllWidgets
        // stays visible until a swipe refresh either starts observing or hides the bar.
        if (!isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        } else {
            fetchEventList();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_draft_events, container, false);

        // Must run before setAdapter, which uses the recyclerView that this call looks up.
        getAllWidgets(rootView);

        setAdapter();

        return rootView;
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * Valid only after onCreate, which is where session is assigned.
     */
    public String getUserToken() { return session.getUserToken(); }

    public void getAllWidgets(View v) {

        // swipe refresh layout
        swipeRefreshLayout = v.findViewById(R.id.event_draft_list_swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!isNetworkAvailable(requireActivity()) ) {
                    Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    // The bar and the swipe spinner are both cleared, because no fetch will run to
                    // clear them.
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.draftEventListDataFactory.getDraftEventsLiveDataSource() != null) {
                        exploreTesoViewModel.refreshDraftEventsList();
                    }
                    if (!exploreTesoViewModel.getDraftEventList().hasObservers()) {
                        fetchEventList();
                    }
                }

            }
        });

        // progress bar
        progressBar = v.findViewById(R.id.draft_events_list_progress_bar);
        // The bar stays up until isListEmpty, loadFailed or an offline refresh hides it, or until
        // fetchEventList finds items already loaded.
        showBar();

        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);

        // widgets
        recyclerView = v.findViewById(R.id.draft_events_list_recycler_view);

        emptyView = v.findViewById(R.id.draft_events_empty_list_view);


    }

    private void setAdapter() {
        // adapter
        eventAdapter = new EventsAdapter(requireActivity(), this);

        // setup recycler view
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(requireActivity());

        // layout manager
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives this fragment as its listener, so row taps come back to
        // onEventRowClicked.
        recyclerView.setAdapter(eventAdapter);
    }

    /**
     * Either branch ends the loading state. A true value shows the draft-events message, and a
     * false value removes the message without keeping its space.
     */
    public void isListEmpty(boolean isListEmpty) {
        if (isListEmpty) {
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_draft_events_list);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e(LOG, "List not empty");
        }

        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A page could not be fetched: tells the user and stops both the progress bar and the swipe
     * spinner. A swipe to refresh fetches the list again.
     */
    public void loadFailed() {
        // requireActivity throws when the fragment is detached, so the toast is skipped then. The
        // view calls below still run.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void fetchEventList() {

        // Observes with the view lifecycle owner, so the observer goes away with the view. A
        // recreated view registers again only through a new call.
        exploreTesoViewModel.getDraftEventList().observe(getViewLifecycleOwner(), (PagedList<Event> items) -> {
            eventList = items;
            eventAdapter.submitList(items);

            // scroll back to the last position, or the top if there is none
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            recyclerView.smoothScrollToPosition(mPosition);


            Log.e(LOG, "Event list size " + items.size());
        });

        // Runs once when observing starts, not on each delivery. It hides the bar only if an
        // earlier delivery already filled eventList.
        if (eventList.size() > 0) hideBar();

    }

    @Override
    public void onEventRowClicked(int position) {
        // The position comes from the adapter and is looked up in the last delivered list.
        Event event = eventList.get(position);

        // mCallback is set in onAttach, which always runs before any row can be clicked.
        mCallback.draftEventListClick(event.getEvent_id());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallback = (OnDraftEventListClickListener) context;
        } catch (ClassCastException e) {
            // Replaces the cast error with one that names the host context and the interface it
            // lacks.
            throw new ClassCastException(context.toString()
                    + " must implement OnDraftEventListClickListener");
        }
    }

    private void showBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used for the empty view.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Method that checks whether internet service is available or not
     * @param context is the activity
     * @return true if available
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, such as a detached fragment's activity, counts as offline.
        if (context == null)  return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // From Android Q, the check uses the active network's capabilities. A cellular, Wi-Fi
            // or Ethernet transport counts as online, and any other transport, or null
            // capabilities, falls through to false. This tests the transport type, not whether the
            // internet can actually be reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
            else {
                // Older versions use NetworkInfo.isConnected. An exception is only logged, and the
                // method then reports no network.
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
        // Every path that does not return true ends here. The Q branch returns true without
        // logging.
        Log.i("update_status", "Network is available : FALSE ");
        return false;
    }

}
