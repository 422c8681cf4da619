/*
 * Runs the whole app and prints what it shows instead of asserting results; the only checks are
 * the timeouts inside waitFor. It selects each Explore tab in turn and prints that tab's list,
 * then taps Events and prints the events list. print waits until a list has rows or its empty text
 * is visible, and texts walks each row's view tree to join the visible texts.
 */
package com.drameto.learn_ateso;

import static com.drameto.learn_ateso.TestSupport.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

/**
 * The README's start: launches MainActivity under Robolectric against the backend stand-in (the one
 * at learn_ateso.api_url, or a new one on loopback), lets the first pages load and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the app and prints what the Explore tabs and the Events screen show. */
    @Test
    public void start() throws Exception {
        // Read before startBackend, which overwrites the property with the new backend's URL.
        String given = System.getProperty(LocalRetrofitApi.API_URL_PROPERTY);
        StubBackend backend = TestSupport.startBackend();
        if (given != null && !given.isEmpty()) {
            // A given URL wins: the freshly started backend is stopped and the property is set
            // back to the given value.
            backend.stop();
            System.setProperty(LocalRetrofitApi.API_URL_PROPERTY, given);
        }
        System.out.println("Backend: " + System.getProperty(LocalRetrofitApi.API_URL_PROPERTY));
        // setup drives the activity through create, start and resume and makes it visible, so the
        // first tab's fetch begins here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.explore_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            System.out.println("== Tab: " + tabs.getTabAt(i).getText());
            // Tab 0 is read as the articles list and every other tab as the heritage list, so the
            // view ids are chosen by tab index.
            print(main, i == 0 ? R.id.articles_list_recycler_view : R.id.heritage_list_recycler_view,
                    i == 0 ? R.id.articles_empty_list_view : R.id.heritage_empty_list_view);
        }
        main.findViewById(R.id.events_button).performClick();
        System.out.println("== Events");
        print(main, R.id.events_list_recycler_view, R.id.events_empty_list_view);
        backend.stop();
    }

    /** Waits for a list's first page, then prints its rows' texts or the empty-list text. */
    private static void print(MainActivity main, int listId, int emptyId) {
        waitFor("the first page", () -> {
            RecyclerView list = main.findViewById(listId);
            TextView empty = main.findViewById(emptyId);
            // findViewById gives null until the tab's page view exists, so a missing list keeps
            // the wait going.
            return list != null && (list.getChildCount() > 0 || empty.getVisibility() == View.VISIBLE);
        });
        RecyclerView list = main.findViewById(listId);
        TextView empty = main.findViewById(emptyId);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
        // Only children currently laid out are printed, so rows beyond the screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println("- " + row.toString().trim());
        }
    }

    /** Joins the texts shown inside a row. */
    private static void texts(View view, StringBuilder out) {
        // Hidden and empty TextViews add nothing, and a TextView is treated as a leaf. For
        // example, a row with a title and a body gives "title | body | ", printed as "title | body
        // |" after the trim.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
