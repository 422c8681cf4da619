/*
 * Tests the My Heritage screen under Robolectric against a StubBackend started and stopped around
 * each test. Content is seeded through api() calls, the user logs in through the UI, and
 * openMyHeritage reaches the screen through MainActivity's menu by building the activity from the
 * intent the menu click started. The tests check the three tabs and what tapping their rows opens,
 * the logged-out notice's two buttons with the empty tab bar, and that the Drafts and Posted lists
 * scroll past a single page.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.HeritageDetailsActivity;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.activities.MyHeritageActivity;
import com.drameto.learn_ateso.ui.fragments.AddHeritageFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubBackend;

/** Job 5: My Heritage, reached from MainActivity's menu: its three tabs, the login notice, the ad slot. */
@RunWith(RobolectricTestRunner.class)
public class MyHeritageTest {

    /**
     * Stub server started in setUp for each test and stopped in tearDown, so each test seeds its
     * own content.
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

    /** Opens My Heritage from a MainActivity the way a user does, through the menu. */
    static MyHeritageActivity openMyHeritage() {
        // Each call builds a new MainActivity and a new screen, so it can be called twice in one
        // test, as the logged-out test does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_heritage);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MyHeritageActivity.class, started).setup().get();
    }

    /** Job 5: the tabs show the user's drafts, posts and likes; a draft opens the edit dialog, the others details. */
    @Test
    public void tabsShowTheUsersHeritageAndOpenIt() throws Exception {
        // The other user posts first, so the test expects that post to have heritage id 1; it is
        // the one liked below and the one the Liked row must open.
        Result other = TestSupport.registerAndLogin("Apio", "apio@example.com", "secret1");
        api().postHeritage("Bearer " + other.getAccess_token(), other.getUser().getUser_id(), "Dancers at Soroti",
                picture("dance.jpg"), name("dance.jpg")).execute();
        Result me = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        String token = "Bearer " + me.getAccess_token();
        int myId = me.getUser().getUser_id();
        // This user's post comes second and is expected to have id 2, matched later against the
        // Posted row's extra.
        api().postHeritage(token, myId, "Clay pot", picture("pot.jpg"), name("pot.jpg")).execute();
        api().saveDraftHeritage(token, myId, "Granary, unfinished").execute();
        // Liking id 1 puts the other user's post, not the user's own, in the Liked tab.
        api().likeHeritage(token, myId, 1).execute();

        TestSupport.loginThroughUi("okello@example.com", "secret1");
        MyHeritageActivity activity = openMyHeritage();
        TabLayout tabs = activity.findViewById(R.id.my_heritage_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Drafts", tabs.getTabAt(0).getText().toString());
        assertEquals("Posted", tabs.getTabAt(1).getText().toString());
        assertEquals("Liked", tabs.getTabAt(2).getText().toString());

        // The draft opens the edit dialog filled from the backend.
        TestSupport.tapOnlyRow(activity, R.id.draft_heritage_list_recycler_view, R.id.heritage_caption_tv, R.id.heritage_post_container, "Granary, unfinished");
        // The fragment is reached through its static addHeritageFragment field; the field, its
        // dialog and the caption are all checked because they appear after the tap rather than
        // during it.
        waitFor("the edit dialog with the draft's caption", () -> AddHeritageFragment.addHeritageFragment != null
                && AddHeritageFragment.addHeritageFragment.getDialog() != null
                && "Granary, unfinished".equals(((EditText) AddHeritageFragment.addHeritageFragment.getDialog()
                .findViewById(R.id.edit_text_heritage_caption)).getText().toString()));
        AddHeritageFragment.addHeritageFragment.dismiss();
        // No ad service: the banner stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // Selecting the tab brings the Posted page forward so its list can be found.
        tabs.getTabAt(1).select();
        TestSupport.tapOnlyRow(activity, R.id.posted_heritage_list_recycler_view, R.id.heritage_caption_tv, R.id.heritage_post_container, "Clay pot");
        // Robolectric records the start instead of launching it; the intent shows the target class
        // and the heritageID extra, 2 for the user's own post.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeritageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("heritageID", 0));

        tabs.getTabAt(2).select();
        TestSupport.tapOnlyRow(activity, R.id.liked_heritage_list_recycler_view, R.id.heritage_caption_tv, R.id.heritage_post_container, "Dancers at Soroti");
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeritageDetailsActivity.class.getName(), details.getComponent().getClassName());
        // 1 is the other user's post, the one liked during seeding.
        assertEquals(1, details.getIntExtra("heritageID", 0));
    }

    /** Job 5, logged out: only the login notice; Ok goes to LoginActivity, Cancel just closes. */
    @Test
    public void loggedOutShowsOnlyTheLoginNotice() {
        MyHeritageActivity activity = openMyHeritage();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // While logged out no tabs are added, so the notice is all the screen shows.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.my_heritage_tabs)).getTabCount());
        // Ok is expected to start LoginActivity and finish the screen.
        TestSupport.click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second, fresh screen tests Cancel: nothing is started, yet it still finishes.
        MyHeritageActivity again = openMyHeritage();
        TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    /** Job 5 lists: the Drafts and Posted tabs page through more than one page. */
    @Test
    public void draftAndPostedTabsPageThroughAll() throws Exception {
        Result me = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        String token = "Bearer " + me.getAccess_token();
        int myId = me.getUser().getUser_id();
        // Eleven drafts and eleven posts, so each list has more rows than one page holds.
        for (int i = 1; i <= 11; i++) {
            api().saveDraftHeritage(token, myId, "Draft " + i).execute();
            api().postHeritage(token, myId, "Pot " + i, picture("pot.jpg"), name("pot.jpg")).execute();
        }

        TestSupport.loginThroughUi("okello@example.com", "secret1");
        MyHeritageActivity activity = openMyHeritage();
        // The drafts list may not be in the view tree as soon as the screen is built, so the test
        // waits for it before scrolling.
        waitFor("the drafts list", () -> activity.findViewById(R.id.draft_heritage_list_recycler_view) != null);
        TestSupport.scrollThrough(activity.findViewById(R.id.draft_heritage_list_recycler_view), 11);
        ((ViewPager2) activity.findViewById(R.id.exp_view_pager)).setCurrentItem(1, false);
        // After switching to the Posted page its list is waited for the same way.
        waitFor("the posted list", () -> activity.findViewById(R.id.posted_heritage_list_recycler_view) != null);
        TestSupport.scrollThrough(activity.findViewById(R.id.posted_heritage_list_recycler_view), 11);
    }
}
