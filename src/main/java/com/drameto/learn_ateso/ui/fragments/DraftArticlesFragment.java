/*
 * Shows one user's draft articles in a paged list served by the activity-scoped
 * ExploreTesoViewModel. The user id comes from the arguments, and the token comes from a
 * SessionManager created in onCreate. The data source reads both through the static
 * draftArticlesFragment field and reports back through isListEmpty or loadFailed. onCreateView
 * binds the views and the adapter, and then onActivityCreated, when online, starts an observer
 * tied to the view lifecycle that passes each PagedList to the adapter and to articleList. A swipe
 * refreshes the existing data source or starts observing, and a tapped row sends its article id to
 * the host activity.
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

/**
 * Shows a user's draft articles in a paged, swipe-refreshable list. The host activity must
 * implement OnDraftArticleListClickListener.
 */
public class DraftArticlesFragment extends Fragment implements ArticlesAdapter.ArticlesListAdapterListener {

    /**
     * Tag for the log lines written by isListEmpty and by the list observer.
     */
    private static final String LOG = DraftArticlesFragment.class.getSimpleName();

    private ExploreTesoViewModel exploreTesoViewModel;

    /**
     * Holds the fragment most recently built by newInstance. DraftArticlesListDataSource reads the
     * user id and token from it and reports the list state back to it.
     */
    public static DraftArticlesFragment draftArticlesFragment;

    /**
     * Starts empty so that size() is 0 before the first emission. Afterwards it is the same
     * PagedList the adapter shows, so adapter positions index it.
     */
    private List<Article> articleList = new ArrayList<>();
    private ArticlesAdapter articlesAdapter;

    private static final String USER_ID = "user_id";

    /**
     * Returned by getUserId to the data source that loads this user's drafts.
     */
    private int mUserId;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Holds only NO_POSITION or 0 here, so every emission scrolls the list to the top.
     */
    private int mPosition = RecyclerView.NO_POSITION;

    /**
     * Created in onCreate and used only by getUserToken.
     */
    private SessionManager session;

    // RecyclerView
    private RecyclerView recyclerView;

    /**
     * Its spinner starts when the user swipes and stops only through isListEmpty, loadFailed or
     * the offline branch of onRefresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Create a new instance of DraftArticlesFragment, providing "userId" as an argument.
     *
     * @param userId int
     * @return DraftArticlesFragment
     */
    public static DraftArticlesFragment newInstance(int userId) {
        DraftArticlesFragment draftArticlesFragment = new DraftArticlesFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        draftArticlesFragment.setArguments(args);
        // The static field always points at the most recently created instance, because every call
        // to newInstance replaces it.
        DraftArticlesFragment.draftArticlesFragment = draftArticlesFragment;
        return draftArticlesFragment;
    }

    /**
     * Implemented by the host activity to open a tapped draft article.
     */
    public interface OnDraftArticleListClickListener {
        /**
         * Receives the article id of the tapped draft, not its row position.
         */
        void draftArticleListClick(int articleId);
    }

    /**
     * Set in onAttach to the host activity itself.
     */
    private OnDraftArticleListClickListener mCallback;

    /**
     * Read the user id from the arguments and start the session manager
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mUserId stays 0.
        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
        }

        // Session manager
        session = new SessionManager(requireActivity());
    }

    /**
     * Get the view model and start observing the draft articles when online
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view model
        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity().getApplicationContext());
        // The view model is scoped to the activity, so its lists outlive this fragment and are
        // shared with other fragments of the same activity.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        // When offline, no observer is registered here; a later swipe refresh starts the fetch.
        if (!PostedArticlesFragment.isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        } else {
            // This runs after onCreateView, so the views, the adapter and the view lifecycle owner
            // that fetchArticleList uses already exist.
            fetchArticleList();
        }
    }

    /**
     * Inflate the layout, find the widgets and set the adapter
     *
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_draft_articles, container, false);

        // Widgets must be bound first because setAdapter uses recyclerView.
        getAllWidgets(rootView);

        setAdapter();

        return rootView;
    }

    /**
     * The id of the user whose drafts are shown
     *
     * @return int
     */
    public int getUserId() {
        // Returns 0 when the fragment was created without arguments.
        return mUserId;
    }

    /**
     * session is created in onCreate, so this must not be called before it.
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
        swipeRefreshLayout = v.findViewById(R.id.article_draft_list_swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!PostedArticlesFragment.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    // Offline, nothing will load and call isListEmpty, so the progress bar and the
                    // swipe spinner are stopped here.
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if (exploreTesoViewModel.draftArticlesListDataFactory.getDraftArticlesLiveDataSource() != null) {
                        // After this the spinner keeps turning until the data source calls
                        // isListEmpty or loadFailed.
                        exploreTesoViewModel.refreshDraftArticlesList();
                    }
                    // The observer check keeps a second observer off the list, which would
                    // otherwise submit every PagedList twice. One swipe can run both branches when
                    // a data source exists but nothing observes the list yet.
                    if (!exploreTesoViewModel.getDraftArticlesList().hasObservers()) {
                        fetchArticleList();
                    }
                }

            }
        });

        // progress bar
        progressBar = v.findViewById(R.id.draft_articles_list_progress_bar);
        // The bar stays visible until isListEmpty or an offline refresh hides it.
        showBar();

        // widgets
        recyclerView = v.findViewById(R.id.draft_articles_list_recycler_view);

        // Shown by isListEmpty when the user has no drafts, and hidden when there are some.
        emptyView = v.findViewById(R.id.draft_articles_empty_list_view);
    }

    /**
     * Set up the recycler view with the articles adapter
     */
    private void setAdapter() {
        // adapter
        articlesAdapter = new ArticlesAdapter(requireActivity(), this);

        // setup recycler view
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(requireActivity());

        // layout manager
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The fragment is the adapter's listener, so row taps reach onArticleRowClicked with
        // adapter positions.
        recyclerView.setAdapter(articlesAdapter);
    }

    /**
     * Whether or not the list is empty, this hides the progress bar and stops the swipe spinner.
     * It needs the views bound in onCreateView.
     *
     * @param isListEmpty boolean
     */
    public void isListEmpty(boolean isListEmpty) {
        if (isListEmpty) {
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_draft_articles_list);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            Log.e(LOG, "List not empty");
        }

        // Both indicators stop on every report, so a refresh that returns an empty list does not
        // leave the spinner turning.
        hideBar();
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
     * Observe the user's draft articles and hand each page list to the adapter
     */
    private void fetchArticleList() {

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        exploreTesoViewModel.getDraftArticlesList().observe(getViewLifecycleOwner(), (PagedList<Article> items) -> {
            // Keeping articleList and the adapter on the same PagedList lets onArticleRowClicked
            // index it with adapter positions.
            articleList = items;
            articlesAdapter.submitList(items);

            // scroll back to the last position, or the top if there is none
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            // Since mPosition is 0 after the first emission, every new list, including one that
            // follows a refresh, scrolls to the top.
            recyclerView.smoothScrollToPosition(mPosition);

            Log.e(LOG, "Article list size " + items.size());
        });

        // On a first fetch articleList is still the initial empty list, so hiding the bar is left
        // to isListEmpty.
        if (articleList.size() > 0) hideBar();
    }

    /**
     * Pass the id of the tapped draft article to the host activity
     *
     * @param position int
     */
    @Override
    public void onArticleRowClicked(int position) {
        // position is an adapter position, and it indexes articleList because both hold the same
        // PagedList.
        Article article = articleList.get(position);

        // The listener receives the article id of the clicked row, not its position.
        mCallback.draftArticleListClick(article.getArticle_id());
    }

    /**
     * Keep the host activity as the click listener
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnDraftArticleListClickListener; otherwise attaching
        // fails with a message naming the context.
        try {
            // The cast runs at attach time, before any view exists, so mCallback is ready for row
            // taps and a wrong host fails as soon as the fragment is added.
            mCallback = (OnDraftArticleListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDraftArticleListClickListener");
        }
    }

    /**
     * Show the progress bar
     */
    private void showBar() {
        // Only getAllWidgets calls this, once for each view that is built, so a refresh does not
        // show the bar again.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar
     */
    private void hideBar() {
        // INVISIBLE keeps the bar's layout space, so the list does not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
