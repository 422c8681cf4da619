package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.ArticleDetailsActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

/** Job 1: the start shows everything posted, page after page, and a tap opens the details. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The three browse lists load every page in order; a row's tap opens its details. */
    @Test
    public void startShowsAllPostedItemsPageAfterPageAndOpensDetails() throws Exception {
        Result poster = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        String token = "Bearer " + poster.getAccess_token();
        int userId = poster.getUser().getUser_id();
        for (int i = 1; i <= 25; i++) {
            api().postArticle(token, userId, "Article " + i, "Text " + i, picture("a.jpg"), name("a.jpg")).execute();
        }
        for (int i = 1; i <= 11; i++) {
            api().postHeritage(token, userId, "Heritage " + i, picture("h.jpg"), name("h.jpg")).execute();
            api().postEvent(token, userId, "Event " + i, "About " + i, "2030-05-01 10:00:00",
                    picture("e.jpg"), name("e.jpg")).execute();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView articles = main.findViewById(R.id.articles_list_recycler_view);
        scrollThrough(articles, 25);
        PagedListAdapter<Article, ?> adapter = (PagedListAdapter<Article, ?>) articles.getAdapter();
        for (int i = 0; i < 25; i++) {
            assertEquals("Article " + (25 - i), adapter.getCurrentList().get(i).getName());
        }

        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(1).select();
        waitFor("the heritage list", () -> main.findViewById(R.id.heritage_list_recycler_view) != null);
        scrollThrough(main.findViewById(R.id.heritage_list_recycler_view), 11);
        main.findViewById(R.id.events_button).performClick();
        waitFor("the events list", () -> main.findViewById(R.id.events_list_recycler_view) != null);
        scrollThrough(main.findViewById(R.id.events_list_recycler_view), 11);

        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(0).select();
        main.findViewById(R.id.explore_button).performClick();
        articles.scrollToPosition(0);
        waitFor("first row", () -> articles.findViewHolderForAdapterPosition(0) != null);
        articles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(adapter.getCurrentList().get(0).getArticle_id(), details.getIntExtra("articleID", 0));
    }

    /** Scrolls to the end of the list page by page until it holds all the items. */
    private static void scrollThrough(RecyclerView list, int items) {
        for (int shown = 10; shown < items; shown += 10) {
            int target = shown;
            waitFor("a page", () -> list.getAdapter().getItemCount() >= target);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        waitFor("all " + items + " items", () -> list.getAdapter().getItemCount() == items);
    }
}
