/*
 * Serves a fixed list of fragments to a pager, one page per list entry; getItem and getPageTitle
 * index fragments and titles by the same position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public String[] titles;
    public List<Fragment> fragments;
    
    public TabPagerAdapter(FragmentManager fm, 
                           List<Fragment> fragments, 
                           String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least fragments.size() entries, otherwise a later page throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
