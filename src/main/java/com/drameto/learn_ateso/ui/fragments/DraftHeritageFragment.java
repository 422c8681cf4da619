/*
 * Shows a paged list of draft heritage items in a two-column staggered grid, with
 * swipe-to-refresh, a progress bar and an empty-list message. onCreate reads the fragment name and
 * user id arguments and builds a SessionManager. onCreateView binds the widgets and attaches the
 * adapter. onActivityCreated, which runs after onCreateView, gets the activity-scoped
 * ExploreTesoViewModel and observes its draft heritage PagedList only when a network is available.
 * Delivered lists feed both the adapter and heritageList, which row clicks index to pass a
 * heritage id to the host activity. The public isListEmpty and loadFailed end the loading state.
 */
package com.drameto.learn_ateso.ui.fragments;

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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.adapters.HeritageAdapter;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftHeritageFragment extends Fragment implements HeritageAdapter.HeritageListAdapterListener {

    private static final String TAG = DraftHeritageFragment.class.getSimpleName();

    private ExploreTesoViewModel exploreTesoViewModel;

    /**
     * Set by newInstance to the latest instance it built. The system's recreation through the
     * no-argument constructor leaves it unchanged.
     */
    public static DraftHeritageFragment draftHeritageFragment;

    /**
     * Empty until the first delivery, so the size check in fetchHeritageList and early lookups see
     * a valid list. Each delivered PagedList then replaces it, keeping click positions aligned
     * with the adapter.
     */
    private List<Heritage> heritageList = new ArrayList<>();
    private HeritageAdapter heritageAdapter;

    private static final String FRAGMENT_NAME = "fragment_name";
    private static final String USER_ID = "user_id";

    /**
     * Read from the arguments in onCreate. It stays null when there are no arguments or no string
     * under that key.
     */
    private String mFragmentName;
    /**
     * Remains 0 when there are no arguments, since it is assigned only inside the arguments check.
     */
    private int mUserId;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Only fetchHeritageList changes this, from NO_POSITION to 0. Each delivered list therefore
     * scrolls back to the first item.
     */
    private int mPosition = RecyclerView.NO_POSITION;

    private SessionManager session;

    // RecyclerView
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /*
     * Create a new instance of DraftHeritageFragment, providing "fragmentName"
     * and "userId" as arguments.
     */
    public static DraftHeritageFragment newInstance(String fragmentName, int userId) {
        DraftHeritageFragment draftHeritageFragment = new DraftHeritageFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_NAME, fragmentName);
        args.putInt(USER_ID, userId);
        draftHeritageFragment.setArguments(args);
        // Needs the class name because the local variable shadows the static field.
        DraftHeritageFragment.draftHeritageFragment = draftHeritageFragment;
        return draftHeritageFragment;
    }

    /**
     * Implemented by the host activity, which receives the heritage item's id rather than its grid
     * position.
     */
    public interface OnDraftHeritageListClickListener {
        void draftHeritageListClick(int heritageId);
    }

    private OnDraftHeritageListClickListener mCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFragmentName = getArguments().getString(FRAGMENT_NAME);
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
        // Activity-scoped, so fragments of the same activity share this view model and its draft
        // data sources.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        // When offline, only a toast appears. The progress bar stays visible until a swipe refresh
        // hides it or starts observing the list.
        if (!isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        } else {
            fetchHeritageList();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_draft_heritage, container, false);

        // setAdapter depends on the recyclerView this call finds, so the order matters.
        getAllWidgets(rootView);

        setAdapter();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * Delegates to the session created in onCreate, so it works only after that callback.
     */
    public String getUserToken() { return session.getUserToken(); }

    public void getAllWidgets(View v) {
        // swipe refresh layout
        swipeRefreshLayout = v.findViewById(R.id.heritage_draft_list_swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isNetworkAvailable(requireActivity())) {
                    Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    // No fetch will follow, so the bar and the spinner are cleared here.
                    hideBar();

                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.draftHeritageListDataFactory.getDraftHeritageLiveDataSource() != null) {
                        exploreTesoViewModel.refreshDraftHeritageList();
                    }
                    if (!exploreTesoViewModel.getDraftHeritageList().hasObservers()) {
                        fetchHeritageList();
                    }
                }
            }
        });


        // progress bar
        progressBar = v.findViewById(R.id.draft_heritage_list_progress_bar);
        // Shown from creation until isListEmpty, loadFailed, an offline refresh, or an earlier
        // non-empty delivery hides it.
        showBar();

        // widgets
        recyclerView = v.findViewById(R.id.draft_heritage_list_recycler_view);

        emptyView = v.findViewById(R.id.draft_heritage_empty_list_view);

    }

    private void setAdapter() {
        // adapter
        heritageAdapter = new HeritageAdapter(requireActivity(), this);

        // setup recycler view
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        // layout manager
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This fragment is the adapter's listener, so taps arrive at onHeritageRowClicked.
        recyclerView.setAdapter(heritageAdapter);
    }

    /**
     * Both branches stop the bar and the swipe spinner. Only an empty list shows the
     * draft-heritage message.
     */
    public void isListEmpty(boolean isListEmpty) {
        if (isListEmpty) {
            Log.e(TAG, "List is empty");
            emptyView.setText(R.string.empty_draft_heritage_list);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e(TAG, "List not empty");
        }

        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A page could not be fetched: tells the user and stops both the progress bar and the swipe
     * spinner. A swipe to refresh fetches the list again.
     */
    public void loadFailed() {
        // Guarded because requireActivity throws once the fragment is detached. The view updates
        // below are not guarded.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void fetchHeritageList() {
        // Fetch heritage list
        exploreTesoViewModel.getDraftHeritageList().observe(getViewLifecycleOwner(), (PagedList<Heritage> items) -> {
            heritageList = items;
            heritageAdapter.submitList(items);

            // scroll back to the last position, or the top if there is none
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            recyclerView.smoothScrollToPosition(mPosition);

            Log.e(TAG, "Heritage list size " + heritageList.size());
        });

        // Evaluated once when observing starts, so it hides the bar only when an earlier delivery
        // already left items in heritageList.
        if (heritageList.size() > 0) hideBar();
    }

    @Override
    public void onHeritageRowClicked(int position) {
        // Indexes the last delivered list, which is the list the adapter is currently showing.
        Heritage heritage = heritageList.get(position);

        mCallback.draftHeritageListClick(heritage.getHeritage_id());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Cast at attach time, so a host without the interface fails immediately rather than
            // on the first click.
            mCallback = (OnDraftHeritageListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDraftHeritageListClickListener");
        }
    }

    private void showBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        // INVISIBLE rather than GONE, so the layout does not shift when the bar hides.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Method that checks whether internet service is available or not
     * @param context is the activity
     * @return true if available
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, so a missing activity counts as no network.
        if (context == null)  return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // On Q and later, the method returns true for a cellular, Wi-Fi or Ethernet transport
            // on the active network. Null capabilities or any other transport lead to false, and
            // reachability itself is not tested.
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
                // Below Q, the deprecated NetworkInfo is used. Any exception is logged and treated
                // as offline.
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
        // Reached by every path that does not return true. Successful checks on Q and later skip
        // the log line.
        Log.i("update_status", "Network is available : FALSE ");
        return false;
    }
}
