/*
 * Supplies the two pages of a ViewPager2: articles at position 0 and heritage at position 1. Each
 * page is given the user id passed to the constructor. TAB_TITLES lists the tab labels in the same
 * order as the positions.
 */
package com.drameto.learn_ateso.ui.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.ui.fragments.ArticlesFragment;
import com.drameto.learn_ateso.ui.fragments.HeritageFragment;

public class ExploreTabsPagerAdapter extends FragmentStateAdapter {

    /**
     * Index i holds the title resource for the page created at position i.
     */
    @StringRes
    public static final int[] TAB_TITLES = new int[]{R.string.exp_tab_articles, R.string.exp_tab_heritage};

    private int user_id;

    public ExploreTabsPagerAdapter(@NonNull FragmentActivity fragmentActivity, int user_id) {
        super(fragmentActivity);
        this.user_id = user_id;
    }

    /**
     * Returns a new instance of {@link Fragment} associated with the
     * specified {@code position}.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // FragmentStateAdapter calls this when a page is first needed and again after a page's
        // fragment has been destroyed, so each call builds a new instance.
        switch (position) {
            case 0:
                return ArticlesFragment.newInstance("Articles", user_id);
            case 1:
                return HeritageFragment.newInstance("Our Heritage", user_id);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the number of switch cases and TAB_TITLES entries.
        return 2;
    }
}
