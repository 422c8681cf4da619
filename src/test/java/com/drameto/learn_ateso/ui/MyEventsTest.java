/*
 * Drives the My Events screen end to end under Robolectric against a StubBackend that is started
 * before each test and stopped after it. Each test seeds users and events through direct api()
 * calls, logs in through the UI, then opens MyEventsActivity by clicking MainActivity's menu item
 * and building the activity from the intent that click started. The first test checks the
 * logged-out notice, the three tab labels and what tapping a row in each tab starts. The second
 * checks that each list scrolls past one page and that a tab rebuilt while offline fills after a
 * refresh.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.EventDetailsActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.activities.MyEventsActivity;
import com.drameto.learn_ateso.ui.fragments.AddEventFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.StubBackend;

/** Job 9: My Events, reached from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

    /**
     * Stub server started in setUp for each test and stopped in tearDown, so each test seeds its
     * own users and events.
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

    /** Opens My Events from MainActivity's menu as a user would. */
    static MyEventsActivity openMyEvents(MainActivity main) {
        // Robolectric records the menu click's activity start instead of launching it, so the
        // intent is read back and the activity is built from it, keeping any extras MainActivity
        // put on it.
        shadowOf(main).clickMenuItem(R.id.action_my_events);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MyEventsActivity.class, started).setup().get();
    }

    /** Shows a tab's page and taps the one row of its list. */
    private static void tapOnlyRow(MyEventsActivity activity, int tab, int listId, String title) {
        ((ViewPager2) activity.findViewById(R.id.exp_view_pager)).setCurrentItem(tab, false);
        // Passing false switches pages without smooth scrolling, so the page is current at once
        // and its row can be looked up in the same call.
        TestSupport.tapOnlyRow(activity, listId, R.id.event_caption_tv, R.id.event_post_container, title);
    }

    /**
     * Job 9: logged out, the login notice closes the screen; logged in, the Drafts / Posted /
     * Interested tabs show the backend's events, a draft opens the edit dialog with its values and
     * a posted or interested event opens EventDetailsActivity.
     */
    @Test
    public void myEventsShowsNoticeThenTabsAndOpensItems() throws Exception {
        // No login has happened yet, so opening the screen is expected to raise the login notice.
        MyEventsActivity loggedOut = openMyEvents(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login or Register", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button closes the screen without logging in, which the next assert checks.
        TestSupport.click(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(loggedOut.isFinishing());

        // Two accounts are needed: one whose drafts, posts and interests are listed, and another
        // whose event supplies the Interested tab.
        Result me = TestSupport.registerAndLogin("Akello", "akello@example.com", "secret1");
        Result other = TestSupport.registerAndLogin("Opio", "opio@example.com", "secret2");
        // Calls made directly to the API pass the access token with the Bearer prefix.
        String myToken = "Bearer " + me.getAccess_token();
        int myId = me.getUser().getUser_id();
        api().saveDraftEvent(myToken, myId, "My draft", "Plans", "2031-05-20 14:30:00").execute();
        api().postEvent(myToken, myId, "My dance", "Drums", "2031-06-01 18:00:00", picture("d.jpg"), name("d.jpg")).execute();
        api().postEvent("Bearer " + other.getAccess_token(), other.getUser().getUser_id(), "Their feast", "Food",
                "2031-07-01 12:00:00", picture("f.jpg"), name("f.jpg")).execute();
        // This user posts only one event, so the first posted entry is its id, later compared with
        // the extra EventDetailsActivity receives.
        int postedId = api().getUserPostedEvents(myToken, 0, 10, myId).execute().body().getPostedEventList().get(0).getEvent_id();
        // The first browsed event is taken as the other user's feast; the Interested row tapped
        // later is expected to carry that title and this id.
        int feastId = api().browseAllEvents(0, 10).execute().body().getBrowsedEventList().get(0).getEvent_id();
        api().showInterestInEvent(myToken, myId, feastId).execute();

        // The seeding above goes straight to the API; this login is the one the app's own screens
        // see.
        TestSupport.loginThroughUi("akello@example.com", "secret1");
        MyEventsActivity activity = openMyEvents(Robolectric.buildActivity(MainActivity.class).setup().get());
        TabLayout tabs = activity.findViewById(R.id.my_events_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Drafts", tabs.getTabAt(0).getText().toString());
        assertEquals("Posted", tabs.getTabAt(1).getText().toString());
        assertEquals("Interested", tabs.getTabAt(2).getText().toString());

        tapOnlyRow(activity, 0, R.id.draft_events_list_recycler_view, "My draft");
        // Tapping the draft row is expected to show AddEventFragment under this tag.
        AddEventFragment dialog = (AddEventFragment) activity.getSupportFragmentManager().findFragmentByTag("AddEventFragment");
        TextView title = dialog.requireView().findViewById(R.id.new_event_title_et);
        // The dialog's fields can fill after it appears, so the test waits for the title instead
        // of reading it at once.
        waitFor("the draft's values in the edit dialog", () -> "My draft".equals(title.getText().toString()));
        dialog.dismiss();
        // Running pending main-looper work lets the dismissal finish before the next tab is shown.
        shadowOf(Looper.getMainLooper()).idle();

        tapOnlyRow(activity, 1, R.id.posted_events_list_recycler_view, "My dance");
        // The intent's class and eventID extra show which event would open, without launching
        // EventDetailsActivity.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(postedId, details.getIntExtra("eventID", 0));

        tapOnlyRow(activity, 2, R.id.interested_events_list_recycler_view, "Their feast");
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(feastId, details.getIntExtra("eventID", 0));
    }

    /**
     * Job 9 lists: each tab pages through more than one page; a Posted tab rebuilt while offline
     * shows its list once a pull to refresh comes online.
     */
    @Test
    public void tabsPageThroughAllAndAnOfflineRebuiltTabShowsItsListOnRefresh() throws Exception {
        Result me = TestSupport.registerAndLogin("Akello", "akello@example.com", "secret1");
        Result other = TestSupport.registerAndLogin("Opio", "opio@example.com", "secret2");
        String myToken = "Bearer " + me.getAccess_token();
        String otherToken = "Bearer " + other.getAccess_token();
        int myId = me.getUser().getUser_id();
        int otherId = other.getUser().getUser_id();
        // Eleven drafts, eleven own posts and eleven of the other user's posts, so each tab has
        // more rows than one page holds.
        for (int i = 1; i <= 11; i++) {
            api().saveDraftEvent(myToken, myId, "Draft " + i, "Plans", "2031-05-20 14:30:00").execute();
            api().postEvent(myToken, myId, "Dance " + i, "Drums", "2031-06-01 18:00:00", picture("d.jpg"), name("d.jpg")).execute();
            api().postEvent(otherToken, otherId, "Feast " + i, "Food", "2031-07-01 12:00:00", picture("f.jpg"), name("f.jpg")).execute();
        }
        // A page size of 20 fetches all 11 feasts in one request, so interest is shown in each and
        // the Interested tab also gets 11 rows.
        for (Event feast : api().getUserPostedEvents(otherToken, 0, 20, otherId).execute().body().getPostedEventList()) {
            api().showInterestInEvent(myToken, myId, feast.getEvent_id()).execute();
        }

        TestSupport.loginThroughUi("akello@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_events);
        // The controller is kept, not just the activity, so the same screen can be recreated
        // later.
        ActivityController<MyEventsActivity> controller = Robolectric.buildActivity(MyEventsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        int[] lists = {R.id.draft_events_list_recycler_view, R.id.posted_events_list_recycler_view,
                R.id.interested_events_list_recycler_view};
        for (int tab = 0; tab < 3; tab++) {
            MyEventsActivity activity = controller.get();
            ((ViewPager2) activity.findViewById(R.id.exp_view_pager)).setCurrentItem(tab, false);
            int listId = lists[tab];
            // The page's list view may not exist right after switching tabs, so the test waits
            // until findViewById finds it.
            waitFor("the tab's list", () -> activity.findViewById(listId) != null);
            TestSupport.scrollThrough(activity.findViewById(listId), 11);
        }

        // Going offline before recreate makes the rebuilt screen load its tabs with no network.
        TestSupport.setOnline(false);
        controller.recreate();
        MyEventsActivity rebuilt = controller.get();
        ((ViewPager2) rebuilt.findViewById(R.id.exp_view_pager)).setCurrentItem(1, false);
        // Idling lets the offline load on the Posted page run out before the network returns.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.setOnline(true);
        // Back online, only the pull to refresh can fill the list, which the final wait checks by
        // a nonzero item count.
        TestSupport.pullToRefresh(rebuilt, R.id.event_posted_list_swipe_refresh);
        waitFor("the posted list after the refresh", () -> ((RecyclerView) rebuilt
                .findViewById(R.id.posted_events_list_recycler_view)).getAdapter().getItemCount() > 0);
    }
}
