/*
 * Shows the signed-in user's events of interest in a swipe-to-refresh RecyclerView, fed by a
 * LiveData list from the activity-scoped ExploreTesoViewModel. onCreate reads the user id and
 * session, and onCreateView binds the widgets and the adapter before onActivityCreated runs,
 * because fetchEventList observes the list and hands each emitted list to that adapter. The list
 * is observed only after a network check passes, either at start or later on a swipe. The public
 * isListEmpty and loadFailed end a load: both hide the progress bar and stop the swipe spinner. A
 * row click maps its position to an event id that goes to the hosting activity.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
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

public class InterestedEventsFragment extends Fragment implements EventsAdapter.EventListAdapterListener {
    private static final String LOG = InterestedEventsFragment.class.getSimpleName();
    /**
     * Set only in newInstance, so it holds the instance most recently built there; an instance the
     * system re-creates through the empty constructor does not replace it.
     */
    public static InterestedEventsFragment interestedEventsFragment;
    private ProgressDialog pDialog;
    private EventsAdapter eventAdapter;
    /**
     * Starts at NO_POSITION, and the observer turns it into 0 on the first emission; nothing else
     * changes it, so each new list scrolls back to the top.
     */
    private int mPosition = RecyclerView.NO_POSITION;
    private static final String USER_ID = "user_id";
    private int mUserId;
    /**
     * Starts empty rather than null so the size check in fetchEventList works before any list
     * arrives; each emitted list replaces it, and onEventRowClicked indexes into it.
     */
    private List<Event> eventList = new ArrayList<>();

    private SessionManager session;
    private OnInterestedEventListClickListener mCallback;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExploreTesoViewModel exploreTesoViewModel;
    private RecyclerView recyclerView;
    private DialogFragment dialogFragment;
    private TextView emptyView;

    public interface OnInterestedEventListClickListener{
        void interestedEventListClick(int event_id);
    }

    public InterestedEventsFragment(){

    }

    /**
     * The user id goes into the arguments Bundle rather than a field so that onCreate can still
     * read it after the system re-creates the fragment.
     */
    public static InterestedEventsFragment newInstance(int userId) {
        InterestedEventsFragment fragment = new InterestedEventsFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        fragment.setArguments(args);
        interestedEventsFragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
        }
        // requireActivity is safe here because onCreate runs after onAttach; getUserToken reads
        // its token from this session.
        session = new SessionManager(requireActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity().getApplicationContext());
        // The activity is the owner, so every fragment of the same activity gets the same
        // ViewModel instance and shares its data sources.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        // When offline at start, only a toast is shown and no observer is added; the progress bar
        // shown in getAllWidgets stays visible until a swipe.
        if(!isNetworkAvailable(requireActivity())){
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        else fetchEventList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_interested_events, container, false);
        // Set up the RecyclerView.

        getAllWidgets(view);
        // This must follow getAllWidgets, because setAdapter attaches to the recyclerView that
        // getAllWidgets looks up.
        setAdapter();

        return view;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getUserToken() {
        return session.getUserToken();
    }

    /**
     * Looks up each view this fragment uses, installs the swipe handler and shows the progress bar
     * until a load ends; it runs from onCreateView, so the handler can touch exploreTesoViewModel
     * only after onActivityCreated has set it.
     */
    public void getAllWidgets(View view) {
        swipeRefreshLayout = view.findViewById(R.id.event_interested_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network no load starts, so nothing else would stop the spinner; it is
                // stopped here at once.
                if(!isNetworkAvailable(requireActivity())){
                    Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
                else{
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if(exploreTesoViewModel.interestedEventListDataFactory.getInterestedEventsLiveDataSource() != null){
                        exploreTesoViewModel.refreshInterestedEventsList();
                    }
                    // The hasObservers check keeps a second observer from being registered; after
                    // an online start the observer already exists, so only the refresh above runs.
                    if (!exploreTesoViewModel.getInterestedEventList().hasObservers()) fetchEventList();
                }
            }
        });
        progressBar = view.findViewById(R.id.interested_events_list_progress_bar);
        showBar();

        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);

        recyclerView = view.findViewById(R.id.interested_events_list_recycler_view);
        emptyView = view.findViewById(R.id.interested_events_empty_list_view);

    }

    private void setAdapter() {
        eventAdapter = new EventsAdapter(requireActivity(), this);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(eventAdapter);

    }

    /**
     * Called with true, it shows the empty-list message; with false, it hides the message. In both
     * cases the bar and the spinner stop, so this also marks the end of a load.
     */
    public void isListEmpty(boolean isEmpty){
        if(isEmpty){
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_interested_events_list);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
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
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void fetchEventList() {
        // The observer is bound to the view lifecycle, so it is dropped when the view is
        // destroyed; getViewLifecycleOwner needs onCreateView to have returned a view.
        exploreTesoViewModel.getInterestedEventList().observe(getViewLifecycleOwner(), eventList -> {
            this.eventList = eventList;
            eventAdapter.submitList(eventList);
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            recyclerView.smoothScrollToPosition(mPosition);
            Log.e(LOG, "Event list size " + eventList.size());
        });
        // This reads the list held when the method is called, not the one the observer gets later;
        // if that list is empty the bar stays until isListEmpty or loadFailed hides it.
        if(eventList.size() > 0) hideBar();
    }

    @Override
    public void onEventRowClicked(int position) {
        // The position indexes the list last stored by the observer, the same list that was
        // submitted to the adapter.
        Event event = eventList.get(position);
        mCallback.interestedEventListClick(event.getEvent_id());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the context.
            mCallback = (OnInterestedEventListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnInterestedEventListClickListener");
        }
    }

    private void showBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A null context returns false. On Q and later, the active network counts only with a
     * cellular, Wi-Fi or Ethernet transport, and null capabilities count as offline. Earlier
     * releases use NetworkInfo.isConnected, and any exception there counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        return true;
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        return true;
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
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
