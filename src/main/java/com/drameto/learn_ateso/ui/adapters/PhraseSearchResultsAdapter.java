/*
 * Shows a list of Phrase results, with each row's header set to the translation and its second
 * line to the Ateso phrase. getCount and getItem read the list passed to the constructor directly,
 * and getView inflates or reuses a row of the given layout and fills both text views from that
 * Phrase.
 */
package com.drameto.learn_ateso.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.models.Phrase;

import java.util.List;

public class PhraseSearchResultsAdapter extends ArrayAdapter {
    private int searchResultItemLayout;
    private Context mContext;
    private List<Phrase> phraseSearchList;

    public PhraseSearchResultsAdapter(Context context,int layoutResID, List<Phrase> phraseSearchList) {
        super(context, layoutResID, phraseSearchList);
        this.phraseSearchList = phraseSearchList;
        mContext = context;
        searchResultItemLayout = layoutResID;
    }

    @Override
    public int getCount() {
        // Counts the list held by this adapter, so items added to or removed from that list appear
        // once notifyDataSetChanged is called.
        return phraseSearchList.size();
    }

    @Override
    public Phrase getItem(int i) {
        return phraseSearchList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is, and only its two texts are overwritten below. Inflation
        // happens only when no view is passed in.
        if (view == null){
            // Passing the parent gives the row its layout params. attachToRoot is false because
            // the list view adds the row itself.
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(searchResultItemLayout, viewGroup, false);
        }

        Phrase phrase = getItem(i);

        TextView resultHeader = view.findViewById(R.id.result_header);
        resultHeader.setText(phrase.getTranslation());

        TextView resultSub = view.findViewById(R.id.result_sub);
        resultSub.setText(phrase.getAtesoPhrase());

        return view;
    }

}
