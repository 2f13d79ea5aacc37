/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package com.cyrofen.cams.main.place;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment; the tab title is the fragment's "page-title" argument.
 */
public class PlacesPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public PlacesPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every fragment must carry an arguments Bundle; the title is read each time the pager
        // asks and is not cached.
        return fragments.get(position).getArguments().getString("page-title");
    }
}
