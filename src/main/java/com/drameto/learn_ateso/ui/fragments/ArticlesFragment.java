/*
 * Shows the articles of all users in a paged list that comes from the activity-scoped
 * ExploreTesoViewModel. onCreateView binds the widgets and the adapter first. onActivityCreated
 * then gets the view model and, when online, registers an observer tied to the view lifecycle.
 * That observer passes each PagedList to the adapter and keeps it in articleList for row taps. The
 * data source reaches back through the static articlesFragment field and calls isListEmpty or
 * loadFailed, which stop the progress bar and the swipe spinner. A swipe either refreshes the
 * existing data source or, if nothing is observed yet, starts observing, and a tapped row sends
 * its article id and name to the host activity.
 */
package com.drameto.learn_ateso.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.ui.adapters.ArticlesAdapter;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the articles posted by everyone as a paged list, with swipe-to-refresh. The host activity
 * must implement OnArticleListClickListener, or onAttach throws.
 */
public class ArticlesFragment extends Fragment implements ArticlesAdapter.ArticlesListAdapterListener {

    /**
     * Tag for the log lines written by isListEmpty and by the list observer.
     */
    private static final String LOG = ArticlesFragment.class.getSimpleName();
    /**
     * Bundle keys under which newInstance stores its arguments; onCreate reads back only
     * FRAGMENT_NAME.
     */
    private static final String FRAGMENT_NAME = "fragment_name";
    private static final String USER_ID = "user_id";
    private RecyclerView recyclerView;
    private ExploreTesoViewModel exploreTesoViewModel;
    private ArticlesAdapter articlesAdapter;
    private TextView emptyView;
    private String mFragmentName;
    /**
     * Its spinner starts when the user swipes and stops only through isListEmpty, loadFailed or
     * the offline branch of onRefresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ProgressDialog pDialog;
    /**
     * RecyclerView.NO_POSITION marks that no scroll target has been chosen. Nothing here sets it
     * other than to 0, so every emission scrolls to the top.
     */
    private int mPosition = RecyclerView.NO_POSITION;
    /**
     * Starts empty so that size() is 0 before the first emission. Each emission replaces it with
     * the PagedList handed to the adapter, so adapter positions index this same list.
     */
    private List<Article> articleList = new ArrayList<>();

    /**
     * Holds the fragment most recently built by newInstance, not necessarily the one on screen.
     * ArticlesListDataSource reports the empty state to it.
     */
    public static ArticlesFragment articlesFragment;

    /**
     * Create a new instance of ArticlesFragment, providing "fragmentName" and "userId" as
     * arguments, so they are restored when the system recreates the fragment.
     */
    public static ArticlesFragment newInstance(String fragmentName, int userId) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_NAME, fragmentName);
        args.putInt(USER_ID, userId);
        fragment.setArguments(args);
        // Every call replaces this reference. After two calls, the first instance no longer
        // receives reports from the data source.
        articlesFragment = fragment;
        return fragment;
    }

    /**
     * Implemented by the host activity, which opens the tapped article.
     */
    public interface OnArticleListClickListener {
        /**
         * Called with the id and the name of the Article at the tapped position, so the host gets
         * a matching pair.
         */
        void articleListClick(int articleId, String articleName);
    }

    // Use a ‘Mandatory Callbacks’ section where you crash if the parent does not implement the callbacks methods.
    private OnArticleListClickListener mCallback;

    /**
     * Reads the arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mFragmentName stays null.
        if (getArguments() != null) {
            mFragmentName = getArguments().getString(FRAGMENT_NAME);
        }
    }

    /**
     * Gets the activity-scoped view model and starts observing the browsed articles when online.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ExploreTesoViewModelFactory factory = InjectorUtils
                .provideExploreTesoViewModelFactory(requireActivity()
                        .getApplicationContext());
        // The ViewModel is scoped to the activity, so its data sources are shared with other
        // fragments in that activity.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        // Offline, nothing is observed here. A later swipe refresh with a connection starts
        // observing through fetchArticleList.
        if (!PostedArticlesFragment.isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(),
                    "Please check your internet connection",
                    Toast.LENGTH_LONG).show();
        } else {
            // This runs after onCreateView, so the adapter, the recycler view and the view
            // lifecycle owner that fetchArticleList uses already exist.
            fetchArticleList();
        }
    }

    /**
     * Inflates the list layout and sets up its widgets and adapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_articles, container, false);
        // Must run before setAdapter, which uses recyclerView.
        getAllWidgets(rootView);
        setAdapter();
        return rootView;
    }

    /**
     * Find views and hook up swipe-to-refresh.
     */
    public void getAllWidgets(View view) {
        // Lookup SwipeRefreshLayout and implement its .OnRefreshListener event.
        swipeRefreshLayout = view.findViewById(R.id.articles_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!PostedArticlesFragment.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(requireActivity(),
                            "Please check your internet connection",
                            Toast.LENGTH_LONG).show();
                    // Both indicators are stopped here because no load will arrive to stop them.
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.articlesListDataFactory.getBrowsedArticlesLiveDataSource() != null) {
                        // After this the spinner keeps turning until the data source calls
                        // isListEmpty or loadFailed.
                        exploreTesoViewModel.refreshArticlesList();
                    }
                    // The observer check keeps a second observer off the same list, which would
                    // otherwise submit every PagedList twice. One swipe can run both branches when
                    // a data source exists but nothing observes the list yet.
                    if (!exploreTesoViewModel.getArticlesList().hasObservers()) {
                        fetchArticleList();
                    }
                }
            }
        });
        progressBar = view.findViewById(R.id.articles_list_progress_bar);
        // The bar is shown as soon as the view exists; isListEmpty hides it.
        showBar();
        pDialog = new ProgressDialog(requireActivity());
        // When shown, the dialog cannot be dismissed with back or an outside tap.
        pDialog.setCancelable(false);
        recyclerView = view.findViewById(R.id.articles_list_recycler_view);
        // Shown by isListEmpty when the data source reports no articles, and hidden when it
        // reports some.
        emptyView = view.findViewById(R.id.articles_empty_list_view);
    }

    /**
     * Sets a vertical list of article rows on the recycler view.
     */
    private void setAdapter() {
        // The fragment itself is the adapter's row listener, so taps arrive in onArticleRowClicked
        // with adapter positions.
        articlesAdapter = new ArticlesAdapter(requireActivity(), ArticlesFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(articlesAdapter);
    }

    /**
     * Shows the empty message or hides it. Whichever the result, both the progress bar and the
     * refresh spinner are stopped.
     */
    public void isListEmpty(final boolean isEmpty) {
        // Uses emptyView, progressBar and swipeRefreshLayout from getAllWidgets, so it must not be
        // called before onCreateView has run.
        if (isEmpty) {
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_articles_list);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e(LOG, "List not empty");
        }
        // Stop the refreshing indicator
        hideBar();
        // Both indicators stop on every report, so a refresh that returns an empty list does not
        // leave the spinner turning.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A page could not be fetched: tells the user and stops both the progress bar and the swipe
     * spinner. A swipe to refresh fetches the list again.
     */
    public void loadFailed() {
        // requireActivity throws once the fragment is detached, so only the toast is guarded. The
        // view calls below still need the views from onCreateView.
        if (isAdded()) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        hideBar();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Observes the browsed articles and hands each page list to the adapter.
     */
    private void fetchArticleList() {
        // Each emission replaces both articleList and the adapter's list, so row positions and
        // articleList stay in step.
        Observer<PagedList<Article>> observer = new Observer<PagedList<Article>>() {
            @Override
            public void onChanged(PagedList<Article> articles) {
                articleList = articles;
                articlesAdapter.submitList(articles);
                // The first emission turns the sentinel into 0 so there is a valid index to scroll
                // to.
                if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
                recyclerView.smoothScrollToPosition(mPosition);
                Log.e(LOG, "Article list size " + articleList.size());
            }
        };

        // Because the LiveData belongs to the activity-scoped view model, it may already hold a
        // list loaded for an earlier view. LiveData delivers that list once the view lifecycle is
        // started.
        LiveData<PagedList<Article>> browsedArticlesList = exploreTesoViewModel.getArticlesList();
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        browsedArticlesList.observe(getViewLifecycleOwner(), observer);

        // On a first load the list is still empty, so the bar stays visible.
        if (articleList.size() > 0) {
            // When the same instance builds a new view, articleList still holds the earlier list,
            // so the bar that getAllWidgets showed is hidden at once.
            hideBar();
        }
    }

    /**
     * Passes the tapped article's id and title to the host.
     */
    @Override
    public void onArticleRowClicked(int position) {
        // The position must index articleList, the same PagedList the adapter displays.
        Article article = articleList.get(position);
        int articleId = article.getArticle_id();
        String articleName = article.getName();
        // mCallback is set in onAttach, which runs before any view exists, so it is ready by the
        // time a row can be tapped.
        mCallback.articleListClick(articleId, articleName);
    }

    /**
     * Keeps the host as the row-click listener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast runs at attach time, so a host that does not implement the listener fails as
        // soon as the fragment is added, not at the first tap.
        try {
            // If the container activity has implemented the listener interface,
            //         create an instance
            mCallback = ((OnArticleListClickListener) context);
        } catch (ClassCastException e) {
            // Else, throw an exception
            throw new ClassCastException(context.toString()
                    + " must implement OnArticleListClickListener");
        }
    }

    /**
     * Show the progress bar.
     */
    private void showBar() {
        // Only getAllWidgets calls this, once for each view that is built.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar.
     */
    private void hideBar() {
        // Called from isListEmpty, loadFailed, an offline swipe and fetchArticleList. Nothing
        // shows the bar again until a new view is built.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
