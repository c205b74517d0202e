/*
 * Pages the given fragments in list order; a null list gives no pages.
 */
package com.lorriria.sdk.adpater;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 登录页 ViewPager 的适配器，页面顺序同列表顺序
 */
public class ModoLoginFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public ModoLoginFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so this is normally
        // called once per position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
