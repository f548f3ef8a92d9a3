/*
 * Keeps two lists of fragments and titles that addFragment extends together, so position n gives
 * the nth fragment and its title. The pager reads both through the FragmentPagerAdapter methods.
 */
package com.qualavo.wordroid.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualavo.wordroid.VPFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One VPFragment a tab; each tab's title is the category that its fragment loads.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager, Context context) {
        super(manager);
    }

    /**
     * The fragment is created here, with the title passed as its category argument. Adding a tab
     * after the pager has read getCount needs notifyDataSetChanged, as ViewPager expects.
     */
    public void addFragment(String title) {
        Fragment fragment = new VPFragment();
        Bundle args = new Bundle();
        args.putString("category", title);
        fragment.setArguments(args);
        fragments.add(fragment);
        titles.add(title);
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
        return titles.get(position);
    }
}
