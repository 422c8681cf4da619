/*
 * Shows the articles a user has posted as a paged list, with a progress bar, swipe-to-refresh and
 * an empty-list message. The data comes from an ExploreTesoViewModel scoped to the activity.
 * onCreate reads the user id and session, onCreateView inflates the layout and wires the widgets
 * and adapter, and onActivityCreated obtains the view model and starts observing its LiveData, but
 * only when online. Each emitted PagedList replaces articleList and goes to the adapter, and row
 * taps index into that same list before the article id and name are forwarded to the host
 * activity. The public isListEmpty and loadFailed let other code end the loading state, and a
 * static field keeps the last instance made by newInstance.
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
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.adapters.ArticlesAdapter;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.util.ArrayList;
import java.util.List;

public class PostedArticlesFragment extends Fragment implements ArticlesAdapter.ArticlesListAdapterListener {

    private static final String LOG = PostedArticlesFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the user id and onCreate reads it back.
     */
    private static final String USER_ID = "user_id";
    private RecyclerView recyclerView;
    private ExploreTesoViewModel exploreTesoViewModel;
    private ArticlesAdapter articlesAdapter;
    private TextView emptyView;
    private int mUserId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ProgressDialog pDialog;
    /**
     * Scroll target for each new list. Nothing here sets it past 0, so the first emission turns
     * NO_POSITION into 0 and every later update scrolls back to the top.
     */
    private int mPosition = RecyclerView.NO_POSITION;
    /**
     * Starts as an empty list so the size check in fetchArticleList has something to read before
     * any emission; each observed PagedList then replaces it.
     */
    private List<Article> articleList = new ArrayList<>();
    private SessionManager session;

    /**
     * Assigned only in newInstance, so it is not updated for instances the system recreates
     * through the default constructor.
     */
    public static PostedArticlesFragment postedArticlesFragment;

    /**
     * The user id goes into the arguments bundle so it survives fragment recreation, and the new
     * instance is also recorded in the static field.
     */
    public static PostedArticlesFragment newInstance(int userId) {
        PostedArticlesFragment fragment = new PostedArticlesFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        fragment.setArguments(args);
        postedArticlesFragment = fragment;
        return fragment;
    }

    /**
     * The host activity implements this to receive the id and name of the tapped article.
     */
    public interface OnPostedArticleListClickListener {
        void postedArticleListClick(int articleId, String articleName);
    }

    // Use a ‘Mandatory Callbacks’ section where you crash if the parent does not implement the callbacks methods.
    private OnPostedArticleListClickListener mCallback;

    /**
     * Missing arguments leave mUserId at 0. requireActivity succeeds here because onCreate runs
     * after onAttach.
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
     * Runs after onCreateView, so the adapter and RecyclerView exist before the observer can fire.
     * Passing the activity to ViewModelProvider shares one view model with other fragments of the
     * same activity. When offline, only a toast is shown and nothing is observed; the
     * swipe-refresh listener starts observing later.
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
            fetchArticleList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_posted_articles, container, false);
        // getAllWidgets must run first because setAdapter uses the RecyclerView it looks up.
        getAllWidgets(rootView);
        setAdapter();
        return rootView;
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * Reads the token from the SessionManager built in onCreate, so calling this before onCreate
     * throws a NullPointerException.
     */
    public String getUserToken() {
        return session.getUserToken();
    }

    /**
     * Looks up the views and installs the refresh listener. The progress bar is shown at once and
     * stays visible until isListEmpty, loadFailed or an offline refresh hides it.
     */
    public void getAllWidgets(View view) {
        // Lookup SwipeRefreshLayout and implement its .OnRefreshListener event.
        swipeRefreshLayout = view.findViewById(R.id.article_posted_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No load will follow, so both indicators are stopped here; otherwise they would
                // keep spinning.
                if (!isNetworkAvailable(requireActivity())) {
                    Toast.makeText(requireActivity(),
                            "Please check your internet connection",
                            Toast.LENGTH_LONG).show();
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.postedArticlesListDataFactory.getPostedArticlesLiveDataSource() != null) {
                        exploreTesoViewModel.refreshPostedArticlesList();
                    }
                    // The observer check stops repeated swipes from adding extra observers, each
                    // of which would submit every list again.
                    if (!exploreTesoViewModel.getPostedArticlesList().hasObservers()) {
                        fetchArticleList();
                    }
                }
            }
        });
        progressBar = view.findViewById(R.id.posted_articles_list_progress_bar);
        showBar();
        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);
        recyclerView = view.findViewById(R.id.posted_articles_list_recycler_view);
        emptyView = view.findViewById(R.id.posted_articles_empty_list_view);
    }

    /**
     * The fragment is passed as the listener, so row taps in the adapter arrive in
     * onArticleRowClicked.
     */
    private void setAdapter() {
        articlesAdapter = new ArticlesAdapter(requireActivity(), PostedArticlesFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(articlesAdapter);
    }

    /**
     * Both outcomes end loading, stopping the progress bar and the swipe spinner.
     */
    public void isListEmpty(boolean isEmpty) {
        if (isEmpty) {
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_posted_articles_list);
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
        // requireActivity throws once the fragment is detached, so the toast is skipped then while
        // the indicators are still reset.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Observes with the view lifecycle owner, so the observer is removed when the view is
     * destroyed and hasObservers turns false again.
     */
    private void fetchArticleList() {
        Observer<PagedList<Article>> observer = new Observer<PagedList<Article>>() {
            @Override
            public void onChanged(PagedList<Article> articles) {
                // The adapter and articleList hold the same list object, so tap positions match
                // the rows shown.
                articleList = articles;
                articlesAdapter.submitList(articles);
                if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
                recyclerView.smoothScrollToPosition(mPosition);
                Log.e(LOG, "Article list size " + articleList.size());
            }
        };

        LiveData<PagedList<Article>> postedArticlesList = exploreTesoViewModel.getPostedArticlesList();
        postedArticlesList.observe(getViewLifecycleOwner(), observer);

        // If the LiveData already holds a list and the view is started, observe delivers it
        // immediately and this check hides the bar. On the first call from onActivityCreated the
        // list is still empty, so the bar waits for isListEmpty.
        if (articleList.size() > 0) {
            hideBar();
        }
    }

    @Override
    public void onArticleRowClicked(int position) {
        // The position comes from the adapter and is looked up in the last observed list.
        Article article = articleList.get(position);
        int articleId = article.getArticle_id();
        String articleName = article.getName();
        mCallback.postedArticleListClick(articleId, articleName);
    }

    /**
     * The cast runs at attach time, so a host lacking the interface fails at once instead of at
     * the first tap; the rethrown exception names the interface it needs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the container activity has implemented the listener interface,
            //         create an instance
            mCallback = ((OnPostedArticleListClickListener) context);
        } catch (ClassCastException e) {
            // Else, throw an exception
            throw new ClassCastException(context.toString()
                    + " must implement OnPostedArticleListClickListener");
        }
    }

    private void showBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Static and independent of fragment state. On Android Q and later it returns true only when
     * the active network reports a cellular, Wi-Fi or Ethernet transport; no active network, or
     * only other transports, gives false. Earlier versions use NetworkInfo.isConnected, and an
     * exception there is logged and treated as offline. A null context or a missing
     * ConnectivityManager also gives false.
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
