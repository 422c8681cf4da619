/*
 * Lists the articles a user has liked in a swipe-to-refresh RecyclerView, driven by a LiveData
 * list from the ExploreTesoViewModel shared across the activity. The view and the adapter are
 * built in onCreateView, and the list is observed from onActivityCreated only after a network
 * check passes; if the check fails, a later swipe starts observing. Each emitted list is kept for
 * click lookups and is also submitted to the adapter. The public isListEmpty and loadFailed finish
 * a load by hiding the progress bar and the swipe spinner. A row click sends the article's id and
 * name to the hosting activity.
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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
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

public class LikedArticlesFragment extends Fragment implements ArticlesAdapter.ArticlesListAdapterListener {
    private static final String LOG = LikedArticlesFragment.class.getSimpleName();
    /**
     * Assigned only by newInstance, so it points at the last instance built that way; an instance
     * re-created through the empty constructor is not recorded.
     */
    public static LikedArticlesFragment likedArticlesFragment;
    private ProgressDialog pDialog;
    private ArticlesAdapter articlesAdapter;
    /**
     * The observer sets this to 0 on the first list and nothing else updates it, so every emission
     * scrolls the list back to its first row.
     */
    private int mPosition = RecyclerView.NO_POSITION;
    private static final String USER_ID = "user_id";
    private int mUserId;
    /**
     * Starts empty, not null, so fetchArticleList can check its size before data arrives;
     * onArticleRowClicked reads articles from it by position.
     */
    private List<Article> articleList = new ArrayList<>();
    private SessionManager session;
    private OnLikedArticleListClickListener mCallback;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExploreTesoViewModel exploreTesoViewModel;
    private RecyclerView recyclerView;
    private TextView emptyView;

    public interface OnLikedArticleListClickListener{
        void likedArticleListClick(int article_id, String name);
    }

    public LikedArticlesFragment(){

    }
    /**
     * Putting the user id in the arguments lets onCreate recover it when the fragment is
     * re-created without this factory method.
     */
    public static LikedArticlesFragment newInstance(int userId) {
        LikedArticlesFragment fragment = new LikedArticlesFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        fragment.setArguments(args);
        likedArticlesFragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
        }
        // onCreate runs after attach, so requireActivity does not throw here; getUserToken relies
        // on this session.
        session = new SessionManager(requireActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity().getApplicationContext());
        // With the activity as owner, this fragment and its siblings in the same activity receive
        // one shared ViewModel instance.
        exploreTesoViewModel = new ViewModelProvider(requireActivity(), factory).get(ExploreTesoViewModel.class);

        // Offline at start, the fragment shows a toast and observes nothing; the progress bar
        // stays visible until a swipe hides it or a load ends.
        if(!isNetworkAvailable(requireActivity())){
            Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        else fetchArticleList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_liked_articles, container, false);
        getAllWidgets(view);
        // setAdapter needs the recyclerView that getAllWidgets looked up, so this order must stay.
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
     * Binds the views, shows the progress bar and installs a swipe handler that uses
     * exploreTesoViewModel, which is set later in onActivityCreated.
     */
    public void getAllWidgets(View view) {
        swipeRefreshLayout = view.findViewById(R.id.article_liked_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No load is started when offline, so the spinner would keep turning; it is
                // stopped here directly.
                if(!isNetworkAvailable(requireActivity())){
                    Toast.makeText(requireActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    hideBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
                else{
                    // An existing data source is refreshed through the view model. A fragment that
                    // observes nothing yet, for instance one created offline, starts observing here.
                    if(exploreTesoViewModel.likedArticlesListDataFactory.getLikedArticlesLiveDataSource() != null){
                        exploreTesoViewModel.refreshLikedArticlesList();
                    }
                    // Observing only when there are no observers yet avoids a duplicate observer
                    // on every swipe after an online start.
                    if (!exploreTesoViewModel.getLikedArticlesList().hasObservers()) fetchArticleList();
                }
            }
        });
        progressBar = view.findViewById(R.id.liked_articles_list_progress_bar);
        showBar();

        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);

        recyclerView = view.findViewById(R.id.liked_articles_list_recycler_view);
        emptyView = view.findViewById(R.id.liked_articles_empty_list_view);

    }

    private void setAdapter() {
        articlesAdapter = new ArticlesAdapter(requireActivity(), this);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(articlesAdapter);

    }

    /**
     * Shows the empty-list text when given true and hides it when given false; either way the
     * progress bar and the spinner stop.
     */
    public void isListEmpty(boolean isEmpty){
        if(isEmpty){
            Log.e(LOG, "List is empty");
            emptyView.setText(R.string.empty_liked_articles_list);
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

    private void fetchArticleList() {
        // getViewLifecycleOwner throws if there is no view, so this may run only once onCreateView
        // has returned; the observer is removed with the view.
        exploreTesoViewModel.getLikedArticlesList().observe(getViewLifecycleOwner(), articleList -> {
            this.articleList = articleList;
            articlesAdapter.submitList(articleList);
            if (mPosition == RecyclerView.NO_POSITION) mPosition = 0;
            recyclerView.smoothScrollToPosition(mPosition);
            Log.e(LOG, "Article list size " + this.articleList.size());
        });
        // Checks the list held at the time of the call, not the list delivered later; if it is
        // empty the bar stays visible.
        if(articleList.size() > 0) hideBar();
    }

    @Override
    public void onArticleRowClicked(int position) {
        // The position refers to the list last stored by the observer, which matches what the
        // adapter was given.
        Article article = articleList.get(position);
        mCallback.likedArticleListClick(article.getArticle_id(), article.getName());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener makes attaching throw a
            // ClassCastException that names that context.
            mCallback = (OnLikedArticleListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnLikedArticleListClickListener");
        }
    }

    private void showBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false for a null context. From Q on, it needs an active network with cellular, Wi-Fi
     * or Ethernet transport. Before Q, it asks NetworkInfo.isConnected, and an exception there
     * means offline.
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
