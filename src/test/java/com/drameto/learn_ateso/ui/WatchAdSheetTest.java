/*
 * Robolectric tests that show the watch-ad bottom sheet over a test-only host activity and click
 * its buttons. The `show` helper creates the sheet with an instruction text, lets the main looper
 * run, and returns the sheet's view. Each host appends one word to its `calls` builder per
 * listener callback, so comparing the string checks both which listeners ran and in what order.
 * The partial hosts check that a button whose listener interface the host lacks adds nothing. A
 * stub backend is started before each test and stopped after it.
 */
package com.drameto.learn_ateso.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.ui.fragments.ShowAdBottomSheetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

/** Job 16: the watch-ad sheet shows its instructions and hands each button to its host. */
@RunWith(RobolectricTestRunner.class)
public class WatchAdSheetTest {

    /** A test-only host: nothing in the app hosts the sheet; it records which listener was called. */
    public static class Host extends AppCompatActivity implements ShowAdBottomSheetFragment.WatchAdButtonClickListener,
            ShowAdBottomSheetFragment.WhyAdsButtonClickListener, ShowAdBottomSheetFragment.CancelButtonClickListener {
        /**
         * Each callback appends its word with a trailing space, so the expected strings such as
         * "watch why cancel " must keep that final space.
         */
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onWatchAdButtonClicked() {
            calls.append("watch ");
        }

        @Override
        public void onWhyAdsButtonClicked() {
            calls.append("why ");
        }

        @Override
        public void onCancelButtonClicked() {
            calls.append("cancel ");
        }
    }

    /** A test-only host that listens to the watch button alone. */
    public static class WatchOnlyHost extends AppCompatActivity implements ShowAdBottomSheetFragment.WatchAdButtonClickListener {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onWatchAdButtonClicked() {
            calls.append("watch ");
        }
    }

    /** A test-only host that listens to the why and cancel buttons, not to watch. */
    public static class WhyAndCancelHost extends AppCompatActivity implements
            ShowAdBottomSheetFragment.WhyAdsButtonClickListener, ShowAdBottomSheetFragment.CancelButtonClickListener {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onWhyAdsButtonClicked() {
            calls.append("why ");
        }

        @Override
        public void onCancelButtonClicked() {
            calls.append("cancel ");
        }
    }

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        // The backend from `TestSupport` is held in a field so that `tearDown` can stop it after
        // every test.
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Job 16: instructions shown; watch, why and cancel each reach the host's own listener. */
    @Test
    public void sheetShowsInstructionsAndHandsButtonsToHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View view = show(host);
        // The text checked here is the one `show` passes to `newInstance`, so the two literals
        // must stay equal.
        assertEquals("Watch a short ad to go on",
                ((TextView) view.findViewById(R.id.watch_ad_instructions)).getText().toString());
        view.findViewById(R.id.watch_ad_button).performClick();
        // The string is checked after every click, not only at the end, so a button that fires the
        // wrong listener, or fires twice, fails at that click.
        assertEquals("watch ", host.calls.toString());
        view.findViewById(R.id.why_ads_button).performClick();
        assertEquals("watch why ", host.calls.toString());
        view.findViewById(R.id.cancel_watch_ad_sheet).performClick();
        assertEquals("watch why cancel ", host.calls.toString());
    }

    /** A host may implement only some of the listeners: each of those is called, the other buttons do nothing. */
    @Test
    public void hostWithSomeListenersGetsJustThose() {
        WatchOnlyHost watchOnly = Robolectric.buildActivity(WatchOnlyHost.class).setup().get();
        tapAll(show(watchOnly));
        // The why and cancel taps leave no trace for this host, and the test also fails if either
        // of those taps throws.
        assertEquals("watch ", watchOnly.calls.toString());

        WhyAndCancelHost whyAndCancel = Robolectric.buildActivity(WhyAndCancelHost.class).setup().get();
        tapAll(show(whyAndCancel));
        // Only the watch tap is missing here, so the two remaining words keep their tap order.
        assertEquals("why cancel ", whyAndCancel.calls.toString());
    }

    /** Shows the sheet over the host and returns its view. */
    private static View show(AppCompatActivity host) {
        ShowAdBottomSheetFragment sheet = ShowAdBottomSheetFragment.newInstance("Watch a short ad to go on");
        // The fragment tag "ad" is only used to add the sheet to the host's fragment manager.
        sheet.show(host.getSupportFragmentManager(), "ad");
        // `show` commits its fragment transaction asynchronously; running the main looper until
        // idle creates the sheet's view, without which `requireView` throws
        // `IllegalStateException`.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.requireView();
    }

    /** Taps watch, why and cancel in that order. */
    private static void tapAll(View view) {
        // The tap order here, watch then why then cancel, sets the word order the assertions
        // expect.
        view.findViewById(R.id.watch_ad_button).performClick();
        view.findViewById(R.id.why_ads_button).performClick();
        view.findViewById(R.id.cancel_watch_ad_sheet).performClick();
    }
}
