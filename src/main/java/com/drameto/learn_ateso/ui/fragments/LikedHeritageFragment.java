/*
 * Shows the heritage items a user has liked in a two-column staggered grid fed by the
 * activity-scoped ExploreTesoViewModel, with a progress bar, an empty-list message and
 * swipe-to-refresh. onCreate stores the user id from the arguments and builds a SessionManager,
 * and getUserId and getUserToken expose both to code holding the static likedHeritageFragment
 * reference. onActivityCreated then observes the liked-heritage LiveData once when online. Each
 * emission replaces heritageList and goes to the adapter, and a tap maps its position back to a
 * heritage id for the host. isListEmpty and loadFailed end the loading state.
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
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.adapters.HeritageAdapter;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the heritage entries a user has liked in a paged, swipe-refreshable grid. The host
 * activity must implement OnLikedHeritageListClickListener.
 */
public class LikedHeritageFragment extends Fragment implements HeritageAdapter.HeritageListAdapterListener {

    /**
     * Log tag for the size and empty-state messages.
     */
    private static final String TAG = LikedHeritageFragment.class.getSimpleName();

    private ExploreTesoViewModel exploreTesoViewModel;

    /**
     * Holds the fragment most recently built by newInstance. LikedHeritageListDataSource reads
     * the user id and token from it and reports the list state back to it.
     */
    public static LikedHeritageFragment likedHeritageFragment;

    /**
     * Empty until the first emission, so size() is 0 then; afterwards it is the same PagedList the
     * adapter shows.
     */
    private List<Heritage> heritageList = new ArrayList<>();
    private HeritageAdapter heritageAdapter;

    /**
     * Keys for the argument bundle; onCreate reads both of them back.
     */
    private static final String FRAGMENT_NAME = "fragment_name";
    private static final String USER_ID = "user_id";

    private String mFragmentName;
    /**
     * Set once in onCreate and read only through getUserId.
     */
    private int mUserId;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * NO_POSITION marks no scroll target; it is only ever replaced by 0, so every emission scrolls
     * to the top.
     */
    private int mPosition = RecyclerView.NO_POSITION;

    /**
     * Built from the activity in onCreate and used only by getUserToken.
     */
    private SessionManager session;

    // RecyclerView
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Create a new instance of LikedHeritageFragment, providing "fragmentName"
     * and "userId" as arguments.
     *
     * @param fragmentName String
     * @param userId       int
     * @return LikedHeritageFragment
     */
    public static LikedHeritageFragment newInstance(String fragmentName, int userId) {
        // The local variable shadows the static field, so the assignment below names the class to
        // reach it.
        LikedHeritageFragment likedHeritageFragment = new LikedHeritageFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_NAME, fragmentName);
        args.putInt(USER_ID, userId);
        likedHeritageFragment.setArguments(args);
        // The static field always points at the most recently created instance, because every call
        // to newInstance replaces it.
        LikedHeritageFragment.likedHeritageFragment = likedHeritageFragment;
        return likedHeritageFragment;
    }

    /**
     * Implemented by the host activity to open a tapped liked heritage item.
     */
    public interface OnLikedHeritageListClickListener {
        /**
         * Receives the liked item's heritage id, not its grid position.
         */
        void likedHeritageListClick(int heritageId);
    }

    /**
     * Set from the host activity in onAttach.
     */
    private OnLikedHeritageListClickListener mCallback;

    /**
     * Read the arguments and start the session manager
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mFragmentName stays null and mUserId stays 0.
        if (getArguments() != null) {
            mFragmentName = getArguments().getString(FRAGMENT_NAME);
            // getInt returns 0 when USER_ID is absent from the bundle.
            mUserId = getArguments().getInt(USER_ID);
        }

        // Session manager
        session = new SessionManager(requireActivity());
    }

    /**
     * Get the view model and start observing the list when online
     *
     * @param savedInstanceState Bundle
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
            // Only a toast is shown; the progress bar from getAllWidgets stays visible until a
            // connected swipe refresh.
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        } else {
            // onActivityCreated runs after onCreateView, so recyclerView and heritageAdapter
            // already exist and getViewLifecycleOwner is valid inside fetchHeritageList.
            fetchHeritageList();
        }

    }

    /**
     * Inflate the layout, find the widgets and set the adapter
     *
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the view to the container.
        View rootView = inflater.inflate(R.layout.fragment_liked_heritage, container, false);

        // Widgets are bound before setAdapter, which needs recyclerView.
        getAllWidgets(rootView);

        // The adapter starts empty; items appear when the observer submits a list.
        setAdapter();

        return rootView;
    }

    /**
     * The id of the user whose heritage is shown
     *
     * @return int
     */
    public int getUserId() {
        // Holds whatever onCreate read from the arguments, and 0 before onCreate has run.
        return mUserId;
    }

    /**
     * session is only set in onCreate, so this must not be called earlier.
     *
     * @return String
     */
    public String getUserToken() { return session.getUserToken(); }

    /**
     * Find views and set the swipe refresh listener
     *
     * @param v View
     */
    public void getAllWidgets(View v) {
        // swipe refresh layout
        swipeRefreshLayout = v.findViewById(R.id.heritage_liked_list_swipe_refresh);

        // Runs on the main thread when the user pulls the grid down; each path either stops the
        // spinner here or leaves that to isListEmpty or loadFailed.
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
                    if (exploreTesoViewModel.likedHeritageListDataFactory.getLikedHeritageLiveDataSource() != null) {
                        exploreTesoViewModel.refreshLikedHeritageList();
                    }
                    // hasObservers keeps a swipe from adding a second observer, which would submit
                    // and scroll twice for every list.
                    if (!exploreTesoViewModel.getLikedHeritageList().hasObservers()) {
                        fetchHeritageList();
                    }
                }
            }
        });


        // progress bar
        progressBar = v.findViewById(R.id.liked_heritage_list_progress_bar);
        // The bar stays visible until isListEmpty or an offline refresh hides it.
        showBar();

        // widgets
        recyclerView = v.findViewById(R.id.liked_heritage_list_recycler_view);

        emptyView = v.findViewById(R.id.liked_heritage_empty_list_view);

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

        // DefaultItemAnimator animates insertions, removals and moves in the grid.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(heritageAdapter);
    }

    /**
     * Both branches end by hiding the progress bar and stopping the swipe spinner. It relies on
     * the views bound in onCreateView.
     *
     * @param isListEmpty boolean
     */
    public void isListEmpty(boolean isListEmpty) {
        // true fills in the liked-heritage message and shows it; false sets GONE so the grid
        // reclaims the space.
        if (isListEmpty) {
            Log.e(TAG, "List is empty");
            emptyView.setText(R.string.empty_liked_heritage_list);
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
        // requireActivity throws once the fragment is detached, so the toast is guarded; the
        // indicator calls below still need the view.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Observe the liked heritage and hand each page list to the adapter
     */
    private void fetchHeritageList() {
        // Fetch heritage list
        exploreTesoViewModel.getLikedHeritageList().observe(getViewLifecycleOwner(), (PagedList<Heritage> items) -> {
            // Holding the same list as the adapter lets onHeritageRowClicked turn a tapped
            // position into its item.
            heritageList = items;
            // From here on the adapter shows this PagedList in place of any earlier one.
            heritageAdapter.submitList(items);

            // scroll back to the last position, or the top if there is none
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            // With mPosition 0, every emission scrolls the grid back to its first item.
            recyclerView.smoothScrollToPosition(mPosition);

            Log.e(TAG, "Heritage list size " + heritageList.size());
        });

        // On a first fetch heritageList is the initial empty list, so the bar is then hidden by
        // isListEmpty.
        if (heritageList.size() > 0) hideBar();
    }

    /**
     * Pass the id of the tapped heritage item to the host activity
     *
     * @param position int
     */
    @Override
    public void onHeritageRowClicked(int position) {
        // Positions index heritageList, the same PagedList last submitted to the adapter.
        Heritage heritage = heritageList.get(position);

        // The listener is handed the heritage id of the clicked item, not its position.
        mCallback.likedHeritageListClick(heritage.getHeritage_id());
    }

    /**
     * Keep the host activity as the click listener
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnLikedHeritageListClickListener; otherwise attaching
        // fails with a message naming the context.
        try {
            mCallback = (OnLikedHeritageListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnLikedHeritageListClickListener");
        }
    }

    /**
     * Show the progress bar
     */
    private void showBar() {
        // Called once getAllWidgets has bound progressBar; an earlier call would hit a null field.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar
     */
    private void hideBar() {
        // INVISIBLE keeps the bar's space in the layout, so the grid does not move.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
