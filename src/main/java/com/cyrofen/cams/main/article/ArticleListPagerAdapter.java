package com.cyrofen.cams.main.article;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrofen.cams.main.place.PlacesPagerAdapter;

import java.util.List;

/**
 * One page per fragment; a tab's title is the fragment's "page-title" argument, as in PlacesPagerAdapter.
 */
public class ArticleListPagerAdapter extends PlacesPagerAdapter {

    public ArticleListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
