/*
 * Shows every posted heritage item in a two-column staggered grid fed by the activity-scoped
 * ExploreTesoViewModel, with a progress bar, an empty-list message and swipe-to-refresh. After
 * onAttach takes the host as callback and onCreateView binds the widgets and adapter,
 * onActivityCreated gets the view model and, when online, observes its heritage LiveData once.
 * Each emitted PagedList replaces heritageList and is submitted to the adapter, and a grid tap
 * maps its position through heritageList to a heritage id for the host. The loading indicators are
 * stopped mainly by isListEmpty and loadFailed, which outside code reaches through the static
 * heritageFragment reference.
 */
package com.drameto.learn_ateso.ui.fragments;

import android.content.Context;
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
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.adapters.HeritageAdapter;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the heritage posted by everyone in a paged, swipe-refreshable grid. The host activity must
 * implement OnHeritageListClickListener.
 */
public class HeritageFragment extends Fragment implements HeritageAdapter.HeritageListAdapterListener {

    /**
     * Log tag for the list size and empty-state messages.
     */
    private static final String TAG = HeritageFragment.class.getSimpleName();

    private ExploreTesoViewModel exploreTesoViewModel;

    /**
     * Holds the fragment most recently built by newInstance. HeritageListDataSource reports the
     * empty state to it.
     */
    public static HeritageFragment heritageFragment;

    /**
     * Starts as an empty list so the size check in fetchHeritageList reads 0 before any emission;
     * each emission swaps in the PagedList the adapter shows.
     */
    private List<Heritage> heritageList = new ArrayList<>();
    private HeritageAdapter heritageAdapter;

    /**
     * Keys for the argument bundle; onCreate reads FRAGMENT_NAME back.
     */
    private static final String FRAGMENT_NAME = "fragment_name";
    private static final String USER_ID = "user_id";

    private String mFragmentName;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * NO_POSITION means no scroll target yet; nothing records a scroll position, so after the
     * first emission it is always 0.
     */
    private int mPosition = RecyclerView.NO_POSITION;

    // RecyclerView
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Create a new instance of HeritageFragment, providing "fragmentName"
     * and "userId" as arguments.
     */
    public static HeritageFragment newInstance(String fragmentName, int userId) {
        // The local variable shadows the static field, which is why the assignment below qualifies
        // it with the class name.
        HeritageFragment heritageFragment = new HeritageFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_NAME, fragmentName);
        args.putInt(USER_ID, userId);
        heritageFragment.setArguments(args);
        // The static field always points at the most recently created instance, because every call
        // to newInstance replaces it.
        HeritageFragment.heritageFragment = heritageFragment;
        return heritageFragment;
    }

    /**
     * Implemented by the host activity, which opens the tapped heritage item.
     */
    public interface OnHeritageListClickListener {
        /**
         * Receives the item's heritage id, not its grid position.
         */
        void heritageListClick(int heritageId);
    }

    /**
     * Assigned from the host activity in onAttach and used for every row tap.
     */
    private OnHeritageListClickListener mCallback;

    /**
     * Reads the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mFragmentName stays null.
        if (getArguments() != null) {
            mFragmentName = getArguments().getString(FRAGMENT_NAME);
        }
    }

    /**
     * Gets the activity-scoped view model and starts observing the browsed heritage when online.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view model
        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity().getApplicationContext());
        // The view model is scoped to the activity, so it survives this fragment and is shared
        // with other fragments of the activity.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        // When offline, nothing is observed yet; a later swipe refresh starts the fetch.
        if (!DraftHeritageFragment.isNetworkAvailable(requireActivity())) {
            // Only a toast appears, so the progress bar shown by getAllWidgets keeps spinning
            // until the user swipes with a connection.
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        } else {
            // Runs after onCreateView, so recyclerView and heritageAdapter exist before the
            // observer fires and getViewLifecycleOwner is available.
            fetchHeritageList();
        }

    }

    /**
     * Inflates the grid layout and sets up its widgets and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_heritage, container, false);

        // Widgets are bound before setAdapter, which needs recyclerView.
        getAllWidgets(rootView);

        // The adapter starts with no list; the grid fills only when fetchHeritageList submits one.
        setAdapter();

        return rootView;
    }

    /**
     * Find views and hook up swipe-to-refresh.
     */
    public void getAllWidgets(View v) {
        // swipe refresh layout
        swipeRefreshLayout = v.findViewById(R.id.heritage_list_swipe_refresh);

        // Runs on the main thread when the user pulls down; each path below either ends the
        // spinner itself or leaves that to isListEmpty or loadFailed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!DraftHeritageFragment.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    // Offline, no load will reach isListEmpty, so the bar and the swipe spinner
                    // are cleared here.
                    hideBar();

                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.heritageListDataFactory.getBrowsedHeritageLiveDataSource() != null) {
                        exploreTesoViewModel.refreshHeritageList();
                    }
                    // Checking hasObservers keeps a swipe from adding a second observer, which
                    // would submit each list and scroll twice.
                    if (!exploreTesoViewModel.getHeritageList().hasObservers()) {
                        fetchHeritageList();
                    }
                }
            }
        });


        // progress bar
        progressBar = v.findViewById(R.id.heritage_list_progress_bar);
        // The bar stays visible until isListEmpty or an offline refresh hides it.
        showBar();

        // widgets
        recyclerView = v.findViewById(R.id.heritage_list_recycler_view);

        emptyView = v.findViewById(R.id.heritage_empty_list_view);

    }

    /**
     * A two-column vertical staggered grid lets items of different heights pack together.
     */
    private void setAdapter() {
        // adapter
        heritageAdapter = new HeritageAdapter(requireActivity(), this);

        // setup recycler view
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        // layout manager
        recyclerView.setLayoutManager(layoutManager);

        // DefaultItemAnimator animates item insertions, removals and moves in the grid.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(heritageAdapter);
    }

    /**
     * Both branches end by hiding the progress bar and stopping the swipe spinner. A call from a
     * network thread is moved to the main thread.
     */
    public void isListEmpty(final boolean isListEmpty) {
        // With true the message is filled in and shown over an empty grid; with false GONE removes
        // it from the layout so the grid takes its space.
        if (isListEmpty) {
            Log.e(TAG, "List is empty");
            emptyView.setText(R.string.empty_heritage_list);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e(TAG, "List not empty");
        }

        // Needs the views from onCreateView; called before them, progressBar is null.
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A page could not be fetched: tells the user and stops both the progress bar and the swipe
     * spinner. A swipe to refresh fetches the list again.
     */
    public void loadFailed() {
        // requireActivity throws once the fragment is detached, so the toast is guarded, while the
        // indicators below are stopped either way.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Observes the browsed heritage and hands each page list to the adapter.
     */
    private void fetchHeritageList() {
        // Fetch heritage list
        exploreTesoViewModel.getHeritageList().observe(getViewLifecycleOwner(), (PagedList<Heritage> items) -> {
            // Keeping the same list the adapter holds lets onHeritageRowClicked map a tapped
            // position to its item.
            heritageList = items;
            heritageAdapter.submitList(items);

            // scroll back to the last position, or the top if there is none
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            // Since mPosition only ever becomes 0, each emission, a refreshed one too, scrolls the
            // grid back to its first item.
            recyclerView.smoothScrollToPosition(mPosition);

            Log.e(TAG, "Heritage list size " + heritageList.size());
        });

        // On a first fetch the list is still empty, so the bar is then hidden by isListEmpty.
        if (heritageList.size() > 0) hideBar();
    }

    /**
     * Passes the tapped item's heritage id to the host.
     */
    @Override
    public void onHeritageRowClicked(int position) {
        // Positions index heritageList, the same PagedList last submitted to the adapter.
        Heritage heritage = heritageList.get(position);

        // mCallback comes from onAttach, which runs before the grid exists, so it is set whenever
        // a tap arrives.
        mCallback.heritageListClick(heritage.getHeritage_id());
    }

    /**
     * Keeps the host as the row-click listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnHeritageListClickListener; otherwise attaching fails
        // with a message naming the context.
        try {
            mCallback = (OnHeritageListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeritageListClickListener");
        }
    }

    /**
     * Show the progress bar.
     */
    private void showBar() {
        // Called once the progress bar is bound in getAllWidgets.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar.
     */
    private void hideBar() {
        // INVISIBLE keeps the bar's space in the layout, so the grid does not move.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
