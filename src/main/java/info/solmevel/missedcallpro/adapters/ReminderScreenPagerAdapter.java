package info.solmevel.missedcallpro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import info.solmevel.android.missedcallcore.database.dto.ReminderScreenDTO;
import info.solmevel.android.missedcallcore.fragments.base.BaseFragment;
import info.solmevel.missedcallpro.fragments.CallScreenFragment;
import info.solmevel.missedcallpro.fragments.SmsScreenFragment;

import java.util.Locale;

/**
 * Adapter for the reminder screen. Every {@link info.solmevel.android.missedcallcore.database.dto.ReminderScreenDTO} gets
 * into another {@link android.support.v4.app.Fragment}. The fragments are provided by {@link ReminderScreenPagerAdapter#getItem(int)} method.
 *
 */
public class ReminderScreenPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Screens shown by this adapter, keyed by their position
     */
    private final SparseArray<ReminderScreenDTO> screens;

    public ReminderScreenPagerAdapter(FragmentManager fm) {
        super(fm);
        screens = new SparseArray<>();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so edits to the screens show up instead of old fragments being
        // kept.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // Type 1 maps to a call screen and type 2 to an SMS screen; any other type leaves the
        // result null.
        switch (screens.get(position).getType()) {
            case 1:
                fragment = CallScreenFragment.newInstance(screens.get(position));
                break;
            case 2:
                fragment = SmsScreenFragment.newInstance(screens.get(position));
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return screens.get(position).getName().toUpperCase(Locale.getDefault());
    }

    /**
     * Get the {@link android.util.SparseArray} with all the screens
     *
     * @return the screens of this adapter
     */
    public SparseArray<ReminderScreenDTO> getScreens() {
        return screens;
    }

    public void addScreen(ReminderScreenDTO screen) {
        // The key is the current size, so screens get positions 0, 1, 2 in the order added and
        // stay in step with getCount and getItem.
        screens.append(screens.size(), screen);
    }
}
