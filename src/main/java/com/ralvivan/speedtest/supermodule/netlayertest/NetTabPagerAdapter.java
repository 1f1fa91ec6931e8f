/*
 * Feeds a tab pager with a fixed list of fragments and their tab titles, pairing both lists by
 * position.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 网络分析测试界面 选项卡 适配器
 */

public class NetTabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;


    public NetTabPagerAdapter(FragmentManager fm, List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry at every position fragments has, or this throws
        // IndexOutOfBoundsException for the extra tabs.
        return titles.get(position);
    }
}
