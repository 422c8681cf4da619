package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.click;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.pickPicture;
import static com.drameto.learn_ateso.TestSupport.pullToRefresh;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.ArticleDetailsActivity;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.activities.MyArticlesActivity;
import com.drameto.learn_ateso.ui.fragments.AddArticleFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.StubBackend;

/** Jobs 7 and 8: My Articles (tabs, login notice, items) and the add / edit article dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyArticlesTest {

    private static final String EMAIL = "akello@example.com";
    private static final String PASSWORD = "secret1";

    private StubBackend backend;
    private String token;
    private int userId;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        Result me = TestSupport.registerAndLogin("Akello", EMAIL, PASSWORD);
        token = "Bearer " + me.getAccess_token();
        userId = me.getUser().getUser_id();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Job 7: logged in, the three tabs show the user's drafts, posts and likes; taps open them. */
    @Test
    public void tabsShowTheUsersArticlesAndOpenThem() throws Exception {
        Result other = TestSupport.registerAndLogin("Opio", "opio@example.com", "secret2");
        api().postArticle("Bearer " + other.getAccess_token(), other.getUser().getUser_id(),
                "Their story", "Their text", picture("t.jpg"), name("t.jpg")).execute();
        int theirs = api().browseAllArticles(0, 10).execute().body().getBrowsedArticlesList().get(0)
                .getArticle_id();
        api().postArticle(token, userId, "My story", "My text", picture("m.jpg"), name("m.jpg")).execute();
        int mine = api().getUserPostedArticles(token, 0, 10, userId).execute().body().getPostedArticlesList()
                .get(0).getArticle_id();
        api().saveDraftArticle(token, userId, "My draft", "Draft text").execute();
        api().likeArticle(token, userId, theirs).execute();

        MyArticlesActivity my = openMyArticles();
        TabLayout tabs = my.findViewById(R.id.my_articles_tabs);
        assertEquals("Drafts", tabs.getTabAt(0).getText().toString());
        assertEquals("Posted", tabs.getTabAt(1).getText().toString());
        assertEquals("Liked", tabs.getTabAt(2).getText().toString());

        // Posted and liked rows open the article's details.
        selectTab(my, 1);
        assertDetailsOpened(my, row(rows(my, R.id.posted_articles_list_recycler_view, 1), 0), mine);

        selectTab(my, 2);
        assertDetailsOpened(my, row(rows(my, R.id.liked_articles_list_recycler_view, 1), 0), theirs);

        // Drafts: a tap opens the edit dialog on that draft.
        selectTab(my, 0);
        click(row(rows(my, R.id.draft_articles_list_recycler_view, 1), 0));
        EditText title = dialogView(my, R.id.new_article_title_et);
        waitFor("the draft's title", () -> "My draft".equals(title.getText().toString()));
    }

    /** Job 7 rule: logged out, My Articles shows the login notice, whose Ok goes to login. */
    @Test
    public void loggedOutShowsLoginNotice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_articles);
        MyArticlesActivity my = Robolectric.buildActivity(MyArticlesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Login or Register",
                ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        assertTrue(my.isFinishing());
    }

    /**
     * Job 8: post a new article with a picture from the picker (the Posted tab then hides its
     * empty-list text), save a draft with a picture, open it with its values, update it, and post
     * it without a new picture.
     */
    @Test
    public void addDialogPostsSavesUpdatesAndPostsADraft() throws Exception {
        MyArticlesActivity my = openMyArticles();
        selectTab(my, 1);
        waitFor("the empty Posted text", () -> my.findViewById(R.id.posted_articles_empty_list_view) != null
                && my.findViewById(R.id.posted_articles_empty_list_view).getVisibility() == View.VISIBLE);
        View emptyPosted = my.findViewById(R.id.posted_articles_empty_list_view);

        fillNewArticle(my, "Harvest", "Millet time");
        pickPicture(my, dialogView(my, R.id.add_image_button), "harvest.jpg");
        submit(my, R.id.post_article_button, "Article posted successfully");
        List<Article> posted = api().getUserPostedArticles(token, 0, 10, userId).execute().body()
                .getPostedArticlesList();
        assertEquals(1, posted.size());
        assertEquals("Millet time", posted.get(0).getContent());
        assertTrue(posted.get(0).getImage_name().startsWith("LAIMG_"));
        pullToRefresh(my, R.id.article_posted_list_swipe_refresh);
        rows(my, R.id.posted_articles_list_recycler_view, 1);
        assertEquals(View.GONE, emptyPosted.getVisibility());

        selectTab(my, 0);
        fillNewArticle(my, "Wedding", "");
        pickPicture(my, dialogView(my, R.id.add_image_button), "wedding.jpg");
        submit(my, R.id.save_draft_button, "Draft saved successfully");
        Article draft = api().getUserDraftArticles(token, 0, 10, userId).execute().body()
                .getDraftArticlesList().get(0);
        assertTrue(draft.getImage_name().startsWith("LAIMG_"));

        // Open the draft: its saved values fill the form; update it, then post it as it is.
        pullToRefresh(my, R.id.article_draft_list_swipe_refresh);
        click(row(rows(my, R.id.draft_articles_list_recycler_view, 1), 0));
        EditText title = dialogView(my, R.id.new_article_title_et);
        waitFor("the draft's title", () -> "Wedding".equals(title.getText().toString()));
        ((EditText) dialogView(my, R.id.edit_text_article)).setText("Bride price talks");
        submit(my, R.id.save_draft_button, "Draft updated successfully");
        Article updated = api().getArticleDetails(userId, draft.getArticle_id()).execute().body().getArticle();
        assertEquals("Bride price talks", updated.getContent());
        assertEquals(draft.getImage_name(), updated.getImage_name());

        click(row(rows(my, R.id.draft_articles_list_recycler_view, 1), 0));
        EditText content = dialogView(my, R.id.edit_text_article);
        waitFor("the draft's content", () -> "Bride price talks".equals(content.getText().toString()));
        submit(my, R.id.post_article_button, "Article posted successfully");
        Article edited = api().getArticleDetails(userId, draft.getArticle_id()).execute().body().getArticle();
        assertEquals("posted", edited.getArticle_status());
        assertEquals(draft.getImage_name(), edited.getImage_name());
        assertEquals(0, api().getUserDraftArticles(token, 0, 10, userId).execute().body()
                .getDraftArticlesList().size());
    }

    /**
     * Job 8 rules: an empty title or content, a new post without a picture and an empty draft are
     * refused by the dialog and send nothing; a draft saves without a picture, but posting it
     * without one is refused.
     */
    @Test
    public void dialogChecksRefuseAndSendNothing() throws Exception {
        MyArticlesActivity my = openMyArticles();

        fillNewArticle(my, "", "Only content");
        click(dialogView(my, R.id.post_article_button));
        assertEquals("Article title and content are required", ShadowToast.getTextOfLatestToast());
        assertEquals("Article Title is required",
                ((EditText) dialogView(my, R.id.new_article_title_et)).getError().toString());

        ((EditText) dialogView(my, R.id.new_article_title_et)).setText("A title");
        click(dialogView(my, R.id.post_article_button));
        assertEquals("Please add an image", ShadowToast.getTextOfLatestToast());

        ((EditText) dialogView(my, R.id.new_article_title_et)).setText("");
        ((EditText) dialogView(my, R.id.edit_text_article)).setText("");
        click(dialogView(my, R.id.save_draft_button));
        assertEquals("Please add some content first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api().getUserDraftArticles(token, 0, 10, userId).execute().body()
                .getDraftArticlesList().size());
        assertEquals(0, api().getUserPostedArticles(token, 0, 10, userId).execute().body()
                .getPostedArticlesList().size());

        // A draft without a picture is kept; posting it still needs a picture.
        ((EditText) dialogView(my, R.id.new_article_title_et)).setText("Proverbs");
        submit(my, R.id.save_draft_button, "Draft saved successfully");
        Article draft = api().getUserDraftArticles(token, 0, 10, userId).execute().body()
                .getDraftArticlesList().get(0);
        assertEquals("Proverbs", draft.getArticleName());
        assertNull(draft.getImage_name());

        pullToRefresh(my, R.id.article_draft_list_swipe_refresh);
        click(row(rows(my, R.id.draft_articles_list_recycler_view, 1), 0));
        EditText title = dialogView(my, R.id.new_article_title_et);
        waitFor("the draft's title", () -> "Proverbs".equals(title.getText().toString()));
        ((EditText) dialogView(my, R.id.edit_text_article)).setText("Ejok noi");
        click(dialogView(my, R.id.post_article_button));
        assertEquals("Please add an image", ShadowToast.getTextOfLatestToast());
        assertEquals("draft", api().getArticleDetails(userId, draft.getArticle_id()).execute().body()
                .getArticle().getArticle_status());
    }

    /** Logs in through the UI and opens My Articles from MainActivity's menu. */
    private MyArticlesActivity openMyArticles() {
        TestSupport.loginThroughUi(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_articles);
        return Robolectric.buildActivity(MyArticlesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Swipes the pager straight to a tab's page (a tapped tab scrolls smoothly past the pages in
     * between, and under Robolectric a list filled while it is off screen may then never lay out).
     */
    private static void selectTab(MyArticlesActivity my, int position) {
        ((ViewPager2) my.findViewById(R.id.exp_view_pager)).setCurrentItem(position, false);
        frame();
    }

    /**
     * Lets one display frame pass: layout after data arrives runs on the next frame, and waitFor
     * alone does not move Robolectric's clock.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps the add button and types the title and content. */
    private void fillNewArticle(MyArticlesActivity my, String title, String content) {
        click(my.findViewById(R.id.add_article_fab));
        ((EditText) dialogView(my, R.id.new_article_title_et)).setText(title);
        ((EditText) dialogView(my, R.id.edit_text_article)).setText(content);
    }

    /** Taps a dialog button and waits for the dialog to close with the backend's message. */
    private void submit(MyArticlesActivity my, int buttonId, String message) {
        AddArticleFragment dialog = dialog(my);
        ShadowToast.reset();
        click(dialogView(my, buttonId));
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isAdded());
    }

    /** The open add / edit dialog. */
    private static AddArticleFragment dialog(MyArticlesActivity my) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AddArticleFragment) my.getSupportFragmentManager().findFragmentByTag("AddArticleFragment");
    }

    /** A view of the open add / edit dialog. */
    private static <T extends View> T dialogView(MyArticlesActivity my, int id) {
        return dialog(my).requireView().findViewById(id);
    }

    /** Waits until the list shows the given number of rows. */
    private static RecyclerView rows(Activity activity, int listId, int count) {
        waitFor("a list with " + count + " row(s)", () -> {
            RecyclerView list = activity.findViewById(listId);
            frame();
            return list != null && list.getAdapter().getItemCount() == count
                    && list.findViewHolderForAdapterPosition(0) != null;
        });
        return activity.findViewById(listId);
    }

    /** The row view at a position. */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.article_container);
    }

    /** Taps a row and checks that the article's details screen was started for it. */
    private static void assertDetailsOpened(Activity activity, View row, int articleId) {
        click(row);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(articleId, details.getIntExtra("articleID", 0));
    }
}
