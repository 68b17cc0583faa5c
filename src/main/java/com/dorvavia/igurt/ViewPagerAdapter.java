/*
 * Supplies three pages and their tab titles to a pager. Positions 0, 1 and 2 map to IGurtFragment,
 * RootDesignFragment and DocumentationFragment, with titles read from string resources. Any other
 * position falls back to the first page's fragment and title. The framework bounds positions with
 * getCount, then asks getItem and getPageTitle for each position.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * This adapter class provides the individual views for a viewpager.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Interface to the Android framework
     */
    private Context mContext;
    /**
     * Must match the cases handled in getItem and getPageTitle; raising it without adding cases
     * makes the extra pages repeat the first page.
     */
    private static final int NUMBER_OF_PAGES = 3;

    SparseArray<View> views = new SparseArray<>();
    FragmentManager mFragmentManager;

    /**
     * behavior goes straight to FragmentPagerAdapter; context is kept only to resolve page title
     * strings.
     */
    ViewPagerAdapter(FragmentManager fm, int behavior, Context context) {
        super(fm, behavior);
        mContext = context;
        mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new IGurtFragment();
                break;
            case 1:
                fragment = new RootDesignFragment();
                break;
            case 2:
                fragment = new DocumentationFragment();
                break;

            default:
                fragment = new IGurtFragment();


        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence pageTitle;
        switch (position) {
            case 0:
                pageTitle = mContext.getResources().getString(R.string.overview);
                break;
            case 1:
                pageTitle = mContext.getResources().getString(R.string.assignment);
                break;
            case 2:
                pageTitle = mContext.getResources().getString(R.string.documentation);
                break;
            default:
                pageTitle = mContext.getResources().getString(R.string.overview);
        }
        return pageTitle;
    }
}
