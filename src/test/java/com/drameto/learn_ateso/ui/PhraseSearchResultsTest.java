/*
 * Builds both phrase search adapters directly on a bare AppCompatActivity host with a ListView as
 * parent, so no screen of the app is involved. The list adapter binds Phrase objects, showing the
 * translation over the phrase, and reuses convert views. The cursor adapter binds a suggestion
 * cursor's two text columns and is handed the SearchView it collapses when a row is clicked.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Phrase;
import com.drameto.learn_ateso.ui.adapters.PhraseSearchResultsAdapter;
import com.drameto.learn_ateso.ui.adapters.PhraseSearchResultsCursorAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.StubBackend;

/** Job 15: the two phrase search adapters bind their rows. */
@RunWith(RobolectricTestRunner.class)
public class PhraseSearchResultsTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Job 15: list rows show translation over phrase (recycled rows rebound); suggestion rows show word over definition and a tap iconifies the SearchView. */
    @Test
    public void adaptersBindPhraseRowsAndSuggestionTapIconifies() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListView parent = new ListView(host);

        PhraseSearchResultsAdapter list = new PhraseSearchResultsAdapter(host, R.layout.phrase_search_result_item,
                Arrays.asList(new Phrase("Ejok noi", "Thank you"), new Phrase("Yoga", "Hello")));
        // A null convertView makes the adapter inflate a new row.
        View row = list.getView(0, null, parent);
        assertEquals("Thank you", text(row, R.id.result_header));
        assertEquals("Ejok noi", text(row, R.id.result_sub));
        // Passing the first row back as convertView must return that same view rebound to the
        // second phrase, so stale text would fail the next asserts.
        assertSame(row, list.getView(1, row, parent));
        assertEquals("Hello", text(row, R.id.result_header));
        assertEquals("Yoga", text(row, R.id.result_sub));

        SearchView searchView = new SearchView(host);
        // Expanded first so the later iconified state can only come from the row click.
        searchView.setIconified(false);
        // The cursor has _ID, which a CursorAdapter needs, plus the two suggestion text columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2});
        cursor.addRow(new Object[]{1, "a house", "akai"});
        PhraseSearchResultsCursorAdapter suggestions = new PhraseSearchResultsCursorAdapter(host, cursor, searchView);
        View suggestion = suggestions.getView(0, null, parent);
        // The second text column becomes the header and the first the sub line, so "akai" leads
        // and "a house" follows.
        assertEquals("akai", text(suggestion, R.id.search_result_header));
        assertEquals("a house", text(suggestion, R.id.search_result_sub));
        assertFalse(searchView.isIconified());
        suggestion.performClick();
        assertTrue(searchView.isIconified());
    }
}
