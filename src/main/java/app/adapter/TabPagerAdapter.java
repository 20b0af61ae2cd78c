package app.adapter;

import androidx.fragment.app.Fragment;

import h.m.a.i_2;
import h.m.a.p;

import java.util.List;

/**
 * Page count comes from fragments, and titles is indexed by the same position.
 */
public class TabPagerAdapter extends p {

    public String[] titles;
    public List<Fragment> fragments;
    
    public TabPagerAdapter(i_2 fm, 
                           List<Fragment> fragments, 
                           String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        // Throws ArrayIndexOutOfBoundsException if titles has fewer entries than fragments.
        return titles[position];
    }
}
