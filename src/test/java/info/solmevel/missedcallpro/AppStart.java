package info.solmevel.missedcallpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.solmevel.missedcallpro.activitys.SettingsActivity;
import info.solmevel.missedcallpro.adapters.SettingsScreenPagerAdapter;
import info.solmevel.missedcallpro.service.NotificationService;

/**
 * The start: runs the app under Robolectric as the device would and prints what the settings
 * screen shows. Not part of the test run; start it with {@code mvn test -Dtest=AppStart}, adding
 * {@code -Dstart.gmail=true} for a device with the Gmail app installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.install();
		if (Boolean.getBoolean("start.gmail")) {
			PackageInfo gmail = new PackageInfo();
			gmail.packageName = "com.google.android.gm";
			shadowOf(app.getPackageManager()).installPackage(gmail);
		}
		// The device starts the service on the app's request; its binder answers the bind.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
				service.onBind(null));

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		SettingsScreenPagerAdapter adapter = (SettingsScreenPagerAdapter) viewPager.getAdapter();
		for (int page = 0; page < adapter.getCount(); page++) {
			viewPager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + adapter.getPageTitle(page));
			ListView list = (ListView) adapter.getItem(page)
					.getView().findViewById(android.R.id.list);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Preference preference = (Preference) list.getAdapter().getItem(i);
				System.out.println("   " + preference.getTitle()
						+ (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
			}
		}
	}
}
