/*
 * Robolectric tests that drive the article, event and heritage details screens as a reader would,
 * then check what the stub backend stored by asking it through the API client. Each test starts a
 * fresh backend with two accounts: the poster, whose token posts the items over the API, and the
 * reader, who is logged in through the UI so the taps act as that user. openFirstRow is the shared
 * way into a details screen: it waits for a MainActivity list to show a row, taps it and builds
 * the screen from the intent the tap started. report and assertReported work as a pair, one
 * filling and sending the report dialog and the other reading the single report the backend kept.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.click;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.text;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.ArticleDetailsActivity;
import com.drameto.learn_ateso.ui.activities.EventDetailsActivity;
import com.drameto.learn_ateso.ui.activities.HeritageDetailsActivity;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.StubBackend;

/** Jobs 2, 3 and 4: the details screens reached from MainActivity, their toggles, reports and rules. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Started in setUp and stopped in tearDown, so every test begins with no items, likes or
     * reports.
     */
    private StubBackend backend;
    private String token;
    /**
     * Owner of every item the tests post; the logged-out test also uses it to read counts, since
     * this account never likes anything.
     */
    private int posterId;
    /**
     * The account that likes, shows interest and reports; assertReported expects this id as
     * reported_by.
     */
    private int readerId;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // The poster's token is kept with its "Bearer " prefix because each post call below sends
        // it as is.
        Result poster = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        token = "Bearer " + poster.getAccess_token();
        posterId = poster.getUser().getUser_id();
        // Only the reader's id is kept: its actions go through the UI session that loginThroughUi
        // creates, not through a token.
        readerId = TestSupport.registerAndLogin("Akello", "akello@example.com", "secret2").getUser().getUser_id();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Job 2: the article shows, like / unlike follow the backend's count, a report is stored. */
    @Test
    public void articleDetailsLikeUnlikeAndReport() throws Exception {
        // The article is posted before MainActivity is built, so the list it loads already holds
        // it as the first row.
        api().postArticle(token, posterId, "Ateso greetings", "Yoga noi", picture("a.jpg"), name("a.jpg")).execute();
        TestSupport.loginThroughUi("akello@example.com", "secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity details = openFirstRow(main, R.id.articles_list_recycler_view, ArticleDetailsActivity.class).get();
        // The id is read from the extra the row tap put in the intent, so the backend checks below
        // look at the same article the screen shows; 0 means the extra was missing.
        int id = details.getIntent().getIntExtra("articleID", 0);

        // The details arrive after the screen is built, so the title is awaited before the other
        // fields are read.
        waitFor("the article", () -> text(details, R.id.article_details_title).equals("Ateso greetings"));
        assertEquals("Yoga noi", text(details, R.id.article_details_content));
        assertTrue(text(details, R.id.article_details_posted_by).contains("Okello"));
        assertFalse(text(details, R.id.article_details_posted_on).isEmpty());
        // A fresh article has no likes, so the label starts at the backend's count of zero.
        assertEquals("0 likes", text(details, R.id.article_details_likes));

        Button like = details.findViewById(R.id.article_details_like_button);
        assertEquals("Like", like.getText().toString());
        click(like);
        // The label changes only once the backend answers, so the test waits for "1 likes" and
        // only then expects the button to read "Unlike".
        waitFor("liked", () -> text(details, R.id.article_details_likes).equals("1 likes"));
        assertEquals("Unlike", like.getText().toString());
        // Asked as readerId, so getIs_liked reports whether the reader liked it; asked as posterId
        // it would stay false.
        Article stored = api().getArticleDetails(readerId, id).execute().body().getArticle();
        assertEquals(1, stored.getLikes_number());
        assertTrue(stored.getIs_liked());
        // The same button now unlikes: one more tap brings both the label and the stored count
        // from 1 back to 0.
        click(like);
        waitFor("unliked", () -> text(details, R.id.article_details_likes).equals("0 likes"));
        assertEquals("Like", like.getText().toString());
        assertEquals(0, api().getArticleDetails(readerId, id).execute().body().getArticle().getLikes_number());

        // The typed title and details are stored as one comment, "title: details", which is what
        // assertReported compares.
        report(details, R.id.article_details_report_button, "Wrong spelling", "Yoga is written yoga");
        assertReported("article", id, "Wrong spelling: Yoga is written yoga");
    }

    /** Job 3: the event shows, interest and its withdrawal follow the backend's count, a report is stored. */
    @Test
    public void eventDetailsInterestAndReport() throws Exception {
        // The date string is sent in the same "yyyy-MM-dd HH:mm:ss" form the screen is later
        // expected to contain.
        api().postEvent(token, posterId, "Harvest dance", "Songs at Soroti", "2030-05-01 10:00:00",
                picture("e.jpg"), name("e.jpg")).execute();
        TestSupport.loginThroughUi("akello@example.com", "secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The events list is shown only after the events button is tapped, so the tap must come
        // before openFirstRow looks for its rows.
        click(main.findViewById(R.id.events_button));
        Activity details = openFirstRow(main, R.id.events_list_recycler_view, EventDetailsActivity.class).get();
        int id = details.getIntent().getIntExtra("eventID", 0);

        waitFor("the event", () -> text(details, R.id.event_details_title).equals("Harvest dance"));
        assertEquals("Songs at Soroti", text(details, R.id.event_details_description));
        // contains rather than equals, so any text the label puts around the stored date does not
        // fail the test.
        assertTrue(text(details, R.id.event_details_date).contains("2030-05-01 10:00:00"));
        assertEquals("0 interested", text(details, R.id.event_details_interested));

        Button interest = details.findViewById(R.id.event_details_interest_button);
        assertEquals("Interested", interest.getText().toString());
        click(interest);
        waitFor("interested", () -> text(details, R.id.event_details_interested).equals("1 interested"));
        assertEquals("Not interested", interest.getText().toString());
        // Read as readerId so getIs_interested refers to the reader, the user who tapped.
        Event stored = api().getEventDetails(readerId, id).execute().body().getEvent();
        assertEquals(1, stored.getInterested_number());
        assertTrue(stored.getIs_interested());
        click(interest);
        waitFor("withdrawn", () -> text(details, R.id.event_details_interested).equals("0 interested"));
        assertEquals("Interested", interest.getText().toString());
        assertEquals(0, api().getEventDetails(readerId, id).execute().body().getEvent().getInterested_number());

        report(details, R.id.event_details_report_button, "Wrong date", "It is in June");
        assertReported("event", id, "Wrong date: It is in June");
    }

    /** Job 4: the heritage caption shows, like / unlike follow the backend's count, a report is stored. */
    @Test
    public void heritageDetailsLikeUnlikeAndReport() throws Exception {
        api().postHeritage(token, posterId, "Emuria granary", picture("h.jpg"), name("h.jpg")).execute();
        TestSupport.loginThroughUi("akello@example.com", "secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(1).select();
        // The heritage list lives on the second Explore tab, index 1, selected on the line above.
        Activity details = openFirstRow(main, R.id.heritage_list_recycler_view, HeritageDetailsActivity.class).get();
        int id = details.getIntent().getIntExtra("heritageID", 0);

        waitFor("the heritage", () -> text(details, R.id.heritage_details_caption).equals("Emuria granary"));
        assertEquals("0 likes", text(details, R.id.heritage_details_likes));

        Button like = details.findViewById(R.id.heritage_details_like_button);
        click(like);
        waitFor("liked", () -> text(details, R.id.heritage_details_likes).equals("1 likes"));
        assertEquals("Unlike", like.getText().toString());
        Heritage stored = api().getHeritageDetails(readerId, id).execute().body().getHeritage();
        assertEquals(1, stored.getLikes_number());
        assertTrue(stored.getIs_liked());
        click(like);
        waitFor("unliked", () -> text(details, R.id.heritage_details_likes).equals("0 likes"));
        assertEquals("Like", like.getText().toString());
        assertEquals(0, api().getHeritageDetails(readerId, id).execute().body().getHeritage().getLikes_number());

        report(details, R.id.heritage_details_report_button, "Wrong place", "It is from Kumi");
        assertReported("heritage", id, "Wrong place: It is from Kumi");
    }

    /** Rule: a logged-out tap on like, interest or report shows the login notice and sends nothing; a login made
     * meanwhile counts once the screen is back. */
    @Test
    public void loggedOutTapsAskForLogin() throws Exception {
        // No loginThroughUi happens before MainActivity is built in this test, so every details
        // screen opens with no signed-in user.
        api().postArticle(token, posterId, "Ateso greetings", "Yoga noi", picture("a.jpg"), name("a.jpg")).execute();
        api().postEvent(token, posterId, "Harvest dance", "Songs", "2030-05-01 10:00:00",
                picture("e.jpg"), name("e.jpg")).execute();
        api().postHeritage(token, posterId, "Emuria granary", picture("h.jpg"), name("h.jpg")).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The controller is kept, not just the activity, so the screen can be stopped while the
        // login happens and brought back afterwards.
        ActivityController<ArticleDetailsActivity> screen =
                openFirstRow(main, R.id.articles_list_recycler_view, ArticleDetailsActivity.class);
        Activity article = screen.get();
        waitFor("the article", () -> text(article, R.id.article_details_title).equals("Ateso greetings"));
        assertLoginNotice(article, R.id.article_details_like_button);
        assertLoginNotice(article, R.id.article_details_report_button);
        // The notice's Ok leads to the login screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The next started activity of the article screen must be LoginActivity; the notice's Ok
        // is what started it.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping stands for leaving the screen for the login screen;
        // restart().resume() below returns to it.
        screen.pause().stop();

        ((TabLayout) main.findViewById(R.id.explore_tabs)).getTabAt(1).select();
        Activity heritage = openFirstRow(main, R.id.heritage_list_recycler_view, HeritageDetailsActivity.class).get();
        waitFor("the heritage", () -> text(heritage, R.id.heritage_details_caption).equals("Emuria granary"));
        assertLoginNotice(heritage, R.id.heritage_details_like_button);

        click(main.findViewById(R.id.events_button));
        Activity event = openFirstRow(main, R.id.events_list_recycler_view, EventDetailsActivity.class).get();
        waitFor("the event", () -> text(event, R.id.event_details_title).equals("Harvest dance"));
        assertLoginNotice(event, R.id.event_details_interest_button);

        // Read as posterId, who never liked anything, so any count above zero could only come from
        // one of the logged-out taps.
        assertEquals(0, api().getArticleDetails(posterId, article.getIntent().getIntExtra("articleID", 0))
                .execute().body().getArticle().getLikes_number());
        assertEquals(0, api().getHeritageDetails(posterId, heritage.getIntent().getIntExtra("heritageID", 0))
                .execute().body().getHeritage().getLikes_number());
        assertEquals(0, api().getEventDetails(posterId, event.getIntent().getIntExtra("eventID", 0))
                .execute().body().getEvent().getInterested_number());
        // No report was stored, although the article's report button was tapped while logged out.
        assertTrue(backend.reports().isEmpty());

        // Logged in meanwhile, the article screen's like counts for the new user.
        TestSupport.loginThroughUi("akello@example.com", "secret2");
        // The screen comes back only after the UI login, so the like that follows must use the
        // session created meanwhile.
        screen.restart().resume();
        click(article.findViewById(R.id.article_details_like_button));
        waitFor("liked", () -> text(article, R.id.article_details_likes).equals("1 likes"));
        // Stored as liked by readerId, the account logged in meanwhile.
        assertTrue(api().getArticleDetails(readerId, article.getIntent().getIntExtra("articleID", 0))
                .execute().body().getArticle().getIs_liked());
    }

    /** Waits for the list's first row, taps it and builds the details screen it starts. */
    private static <T extends Activity> ActivityController<T> openFirstRow(MainActivity main, int listId,
                                                                       Class<T> screen) {
        // The list view can be null until its page is created, so the check guards against that
        // before asking for row 0.
        waitFor("a row", () -> {
            RecyclerView list = main.findViewById(listId);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = main.findViewById(listId);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        // Under Robolectric the tap only records the intent; the screen is built from that intent
        // below so it gets the row's extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The class is checked first, so a tap that opened the wrong screen fails here and not
        // inside the activity build.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps report, fills the dialog, taps its Report button and waits for the backend's thanks. */
    private static void report(Activity details, int buttonId, String title, String text) {
        click(details.findViewById(buttonId));
        // The report dialog is taken as the latest dialog shown, which the tap on the line above
        // has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.report_issue_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.report_issue_details)).setText(text);
        Button report = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Report", report.getText().toString());
        click(report);
        // The thanks toast is the sign that the backend answered, so assertReported can read the
        // stored report right after this returns.
        waitFor("report answer", () -> "Thank you, the issue has been reported".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The one stored report names the item's kind and id, the reader and the typed title and details. */
    private void assertReported(String kind, int id, String comment) {
        // Exactly one report: each test sends one, so a second stored report would fail here.
        assertEquals(1, backend.reports().size());
        Map<String, Object> stored = backend.reports().get(0);
        assertEquals(kind, stored.get("issue_category"));
        // stored.get returns an Object, so the int id is boxed to Integer and the match needs the
        // backend to keep issue_id as an Integer, not as a Long or text.
        assertEquals(id, stored.get("issue_id"));
        assertEquals(readerId, stored.get("reported_by"));
        assertEquals(comment, stored.get("comment"));
    }

    /** Tapping the button opens a new login notice and leaves the button enabled (nothing sent). */
    private static void assertLoginNotice(Activity details, int buttonId) {
        // The dialog seen before the tap is kept so assertNotSame proves the tap opened a new
        // notice rather than finding an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(details.findViewById(buttonId));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotSame(before, notice);
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Login or register"));
        // Checked straight after the tap, without waiting, so it sees the state the tap itself
        // left.
        assertTrue(details.findViewById(buttonId).isEnabled());
    }
}
