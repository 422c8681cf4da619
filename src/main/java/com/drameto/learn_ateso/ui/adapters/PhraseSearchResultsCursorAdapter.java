/*
 * Renders search suggestions from a Cursor that uses the SearchManager suggestion columns. It puts
 * SUGGEST_COLUMN_TEXT_2 in the header as the Ateso word and SUGGEST_COLUMN_TEXT_1 below as the
 * definition. newView inflates phrase_search_item once per row view, and bindView fills it for the
 * cursor's current row. Tapping a row collapses the SearchView given to the constructor.
 */
package com.drameto.learn_ateso.ui.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.drameto.learn_ateso.R;

public class PhraseSearchResultsCursorAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private SearchView searchView;

    public PhraseSearchResultsCursorAdapter(Context context, Cursor c, SearchView searchView) {
        // autoRequery is false, so the adapter does not re-query the cursor when its data changes.
        // New results arrive only when a new cursor is supplied.
        super(context, c, false);
        mContext = context;
        this.searchView = searchView;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.phrase_search_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks either
        // suggestion column.
        String ateso_word = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2));
        String definition = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));

        TextView resultHeader = view.findViewById(R.id.search_result_header);
        resultHeader.setText(ateso_word);

        TextView resultSub = view.findViewById(R.id.search_result_sub);
        resultSub.setText(definition);

        // Set on every bind, this listener replaces the one left on a recycled view. Each row
        // therefore acts on the same SearchView.
        view.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Set the search view iconified
                searchView.setIconified(true);
            }
        });
    }
}
