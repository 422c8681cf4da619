/*
 * Robolectric tests of MainActivity's Explore lists against a stub backend started fresh for each
 * test. One test fills the backend over the API, scrolls each list through all its rows and checks
 * their order, a row's date label and the intent a tap starts; the other stops the backend before
 * the screen is built and checks the failure toast and the progress bars. localTime recomputes the
 * expected date label from the stored value, independent of the app's own formatting.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.scrollThrough;
import static com.drameto.learn_ateso.TestSupport.text;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Heritage;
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
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import backend.StubBackend;

/** Job 1: the start shows everything posted, page after page, and a tap opens the details. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * Stopped early by the failure test and stopped again by tearDown.
     */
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
        // This account only fills the backend over the API; the screen itself is browsed without
        // any UI login.
        Result poster = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        String token = "Bearer " + poster.getAccess_token();
        int userId = poster.getUser().getUser_id();
        // scrollThrough is later asked for exactly 25 articles and 11 heritage items and events,
        // so a count changed here must change there too.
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
        // The list is newest first: position i holds "Article " + (25 - i), so position 0 is
        // "Article 25" and position 24 is "Article 1".
        for (int i = 0; i < 25; i++) {
            assertEquals("Article " + (25 - i), adapter.getCurrentList().get(i).getName());
        }

        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(1).select();
        // The heritage list view exists only once its tab page is created, so it is awaited before
        // scrolling.
        waitFor("the heritage list", () -> main.findViewById(R.id.heritage_list_recycler_view) != null);
        RecyclerView heritage = main.findViewById(R.id.heritage_list_recycler_view);
        scrollThrough(heritage, 11);
        // A row shows when it was posted in the device's time.
        heritage.scrollToPosition(0);
        // After scrolling back to the top, row 0 has to be bound again before its label can be
        // read.
        waitFor("first heritage row", () -> heritage.findViewHolderForAdapterPosition(0) != null);
        // The expected date comes from the row's own stored posted_on, so the check holds whatever
        // time the backend recorded.
        String heritagePostedOn = ((PagedListAdapter<Heritage, ?>) heritage.getAdapter()).getCurrentList().get(0).getPosted_on();
        assertEquals("On: " + localTime(heritagePostedOn),
                text(heritage.findViewHolderForAdapterPosition(0).itemView, R.id.heritage_posted_on_tv));
        main.findViewById(R.id.events_button).performClick();
        waitFor("the events list", () -> main.findViewById(R.id.events_list_recycler_view) != null);
        // The events list is reached through the events button, as with the heritage tab its view
        // is awaited first.
        scrollThrough(main.findViewById(R.id.events_list_recycler_view), 11);

        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(0).select();
        // Back on Explore's articles tab; the articles reference still points at the list scrolled
        // at the start.
        main.findViewById(R.id.explore_button).performClick();
        articles.scrollToPosition(0);
        waitFor("first row", () -> articles.findViewHolderForAdapterPosition(0) != null);
        // The article row uses a "Posted On: " prefix, while the heritage row uses "On: ".
        assertEquals("Posted On: " + localTime(adapter.getCurrentList().get(0).getPosted_on()),
                text(articles.findViewHolderForAdapterPosition(0).itemView, R.id.article_posted_on));
        articles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tap passes the first article's article_id under the "articleID" extra; 0 would mean
        // it was missing.
        assertEquals(adapter.getCurrentList().get(0).getArticle_id(), details.getIntExtra("articleID", 0));
    }

    /** A list that can't be fetched says so and stops its progress bar, in both Explore tabs. */
    @Test
    public void failedLoadSaysSoAndStopsTheBars() {
        // Nothing answers at the backend's address any more.
        backend.stop();
        // The screen is built after the stop, so its first fetches fail.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the failure message", () -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // The bar must end INVISIBLE; GONE or still VISIBLE would both fail this wait.
        waitFor("the articles bar stopped", () -> main.findViewById(R.id.articles_list_progress_bar).getVisibility() == View.INVISIBLE);
        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(1).select();
        // The heritage bar is null until the second tab's page is created, so the check guards
        // against that first.
        waitFor("the heritage bar stopped", () -> main.findViewById(R.id.heritage_list_progress_bar) != null
                && main.findViewById(R.id.heritage_list_progress_bar).getVisibility() == View.INVISIBLE);
    }

    /** A row's date: the stored UTC "yyyy-MM-dd HH:mm:ss" as this device's local time. */
    private static String localTime(String stored) {
        // Example: stored "2030-05-01 10:00:00" on a device at UTC+3 becomes 13:00 local,
        // formatted "May 01, 2030 01:00 PM"; Locale.ENGLISH fixes the month name and AM/PM
        // whatever the device's language.
        return LocalDateTime.parse(stored, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a", Locale.ENGLISH));
    }
}
