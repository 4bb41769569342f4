package info.solmevel.missedcallpro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import info.solmevel.missedcallpro.fragments.PreferenceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the settings screen: one {@link PreferenceListFragment} page per preference XML, in
 * the order they are added to {@link #getFragments()}.
 */
public class SettingsScreenPagerAdapter extends FragmentPagerAdapter {

    private final List<PreferenceListFragment> fragments = new ArrayList<>();

    public SettingsScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The pages; add to it before the adapter is set on the pager.
     */
    public List<PreferenceListFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After the activity is recreated the fragment manager gives back the restored page instead of
     * the new one in the list; it takes the list's place, so getItem keeps giving the page shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PreferenceListFragment fragment = (PreferenceListFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
