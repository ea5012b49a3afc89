/*
 * Pages a fixed list of fragments, taking each page's title from a parallel list at the same
 * index. It records the page shown as primary in a static field shared by every instance.
 */
package com.lanrivik.hdao.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lanrivik.hdao.base.AppBaseFragment;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<AppBaseFragment> mFragments;
    private List<String> mTitles;
    private Context context;

    public FragmentAdapter(FragmentManager fm, List<AppBaseFragment> mFragments, List<String> mTitles) {
        super(fm);
        this.mFragments = mFragments;
        this.mTitles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list needs an entry for each fragment index, or this get throws.
        return mTitles.get(position);
    }

    public static AppBaseFragment mCurrentFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The current fragment is recorded only after setContext has supplied a non-null context,
        // and only when the primary page changes.
        if (mCurrentFragment != object && context != null) {
            mCurrentFragment = ((AppBaseFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
