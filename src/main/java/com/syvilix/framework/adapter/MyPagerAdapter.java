/*
 * Feeds a replaceable list of fragments to a ViewPager by position, and only the page being shown
 * reaches onResume.
 */
package com.syvilix.framework.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器, 只有当前页进入resumed状态(BaseFragment据此懒加载)
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public MyPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        // The caller's list is kept as it is, not copied, and notifyDataSetChanged makes the pager
        // ask getCount again.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
