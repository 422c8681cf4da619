/*
 * Supplies ViewPager2 with three pages about one user's heritage posts: drafts, posted and liked.
 * Each fragment is built with the fixed string "name" and the user id passed to the constructor.
 * TAB_TITLES lists string resources in page order, so entry i names page i.
 */
package com.drameto.learn_ateso.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.ui.fragments.DraftHeritageFragment;
import com.drameto.learn_ateso.ui.fragments.LikedHeritageFragment;
import com.drameto.learn_ateso.ui.fragments.PostedHeritageFragment;

public class MyHeritageTabsPagerAdapter extends FragmentStateAdapter {

    public final static int[] TAB_TITLES = new int[]{
            R.string.tab_name_drafts,
            R.string.tab_name_posted_heritage,
            R.string.tab_name_liked_heritage
    };

    private int user_id;

    public MyHeritageTabsPagerAdapter(FragmentActivity activity, int user_id) {
        super(activity);
        this.user_id = user_id;
    }

    @Override
    public Fragment createFragment(int position) {
        // Appropriate Fragment for each page.
        switch (position) {
            case 0:
                return DraftHeritageFragment.newInstance("name", user_id);
            case 1:
                return PostedHeritageFragment.newInstance("name", user_id);
            case 2:
                return LikedHeritageFragment.newInstance("name", user_id);
        }

        // Only positions 0 to 2 yield a fragment. getItemCount returns 3, so ViewPager2 does not
        // ask for other positions.
        return null;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

}
