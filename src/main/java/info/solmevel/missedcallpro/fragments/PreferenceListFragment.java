package info.solmevel.missedcallpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import info.solmevel.android.missedcallcore.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support Fragment showing the android.preference hierarchy of one preference XML in a list, so
 * preference pages can live in a ViewPager. The framework keeps the PreferenceManager members this
 * needs hidden, so its own PreferenceManager is made and driven through reflection.
 */
public class PreferenceListFragment extends Fragment {

    /**
     * Told once the hierarchy of a page is inflated and shown, with the xml id it came from. The
     * activity holding the pages implements it.
     */
    public interface OnPreferenceAttachedListener {
        void onPreferenceAttached(PreferenceScreen root, int xmlId);
    }

    /**
     * First request code of the preferences that start activities for a result (ringtone picker).
     * It stays below 0x10000, the limit FragmentActivity allows for its own requests.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView listView;

    public static PreferenceListFragment newInstance(String title, int xmlId) {
        PreferenceListFragment fragment = new PreferenceListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("xml", xmlId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page title, shown by the pager's title strip.
     */
    public String getTitle() {
        return getArguments().getString("title");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            // Assigned before inflating: the defaults written while inflating reach the
            // activity's change listener, which may already ask this page for a preference.
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);

            PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource",
                    new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                    getActivity(), getArguments().getInt("xml"), null);
            invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
        } catch (Exception e) {
            Logger.error("PreferenceListFragment: onCreate", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * Binds the hierarchy to the list and tells the activity. Runs again whenever the pager
     * recreates the view, so the summaries are set again then.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.bind(listView);
        }
        if (getActivity() instanceof OnPreferenceAttachedListener) {
            ((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(screen, getArguments().getInt("xml"));
        }
    }

    /**
     * Null while the hierarchy is not set, e.g. during the inflation in onCreate.
     */
    public Preference findPreference(CharSequence key) {
        return preferenceManager.findPreference(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        invoke("dispatchActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    /**
     * Lets the preferences release what they hold (open dialogs, listeners).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    private PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    /**
     * Calls a hidden PreferenceManager method. A failure is logged and gives null.
     */
    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (Exception e) {
            Logger.error("PreferenceListFragment: " + name, e);
            return null;
        }
    }
}
