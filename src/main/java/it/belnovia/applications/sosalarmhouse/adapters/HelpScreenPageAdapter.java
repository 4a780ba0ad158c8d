package it.belnovia.applications.sosalarmhouse.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a prebuilt list of fragments (help or intro pages) in list order.
 */
public class HelpScreenPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public HelpScreenPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
