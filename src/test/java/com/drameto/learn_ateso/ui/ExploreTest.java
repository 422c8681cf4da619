package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.ArticleDetailsActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;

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

    @Test
    public void startShowsAllPostedArticlesInOrderAndOpensDetails() throws Exception {
        Result poster = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        String token = "Bearer " + poster.getAccess_token();
        int userId = poster.getUser().getUser_id();
        for (int i = 1; i <= 25; i++) {
            api().postArticle(token, userId, "Article " + i, "Text " + i, picture("a.jpg"), name("a.jpg")).execute();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.articles_list_recycler_view);
        for (int shown = 10; shown < 25; shown += 10) {
            int target = shown;
            waitFor("a page of articles", () -> list.getAdapter().getItemCount() >= target);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        waitFor("all 25 articles", () -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(0);
        waitFor("first row", () -> list.findViewHolderForAdapterPosition(0) != null);

        // Newest first, and each row's tap opens its details.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(25, details.getIntExtra("articleID", 0));
    }
}
