package info.solmevel.missedcallpro.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import info.solmevel.android.missedcallcore.database.dao.CallDAO;
import info.solmevel.android.missedcallcore.database.dao.ContactDAO;
import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.android.missedcallcore.database.dao.SmsDAO;
import info.solmevel.android.missedcallcore.database.dto.ReminderScreenDTO;
import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.android.missedcallcore.utils.PhoneUtil;
import info.solmevel.android.missedcallcore.utils.bitmap.BitmapLoader;
import info.solmevel.android.missedcallcore.utils.bitmap.BitmapWorkerTask;
import info.solmevel.missedcallpro.R;
import info.solmevel.missedcallpro.adapters.ReminderScreenPagerAdapter;
import info.solmevel.missedcallpro.service.NotificationService;

import java.io.InputStream;

/**
 * The reminder screen: one page per unread missed call, then one per unread SMS, each kind newest
 * first, leaving out the numbers on that kind's ignore list. Opened again while shown, it reloads
 * its pages.
 */
public class ReminderScreenFragmentActivity extends FragmentActivity {

    /** Page type of a missed call */
    private static final int TYPE_CALL = 1;

    /** Page type of an SMS */
    private static final int TYPE_SMS = 2;

    /** The view pager of the pages */
    private ViewPager viewPager;

    /** The adapter of the pages */
    private ReminderScreenPagerAdapter pagerAdapter;

    /** The decoded pictures, shared by the pages; an eighth of the memory the app may use */
    private LruCache<String, Bitmap> memoryCache;

    /** The {@link ContactDAO} */
    private ContactDAO contactDAO;

    /** The {@link IgnoreListDAO} */
    private IgnoreListDAO ignoreListDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reminder_screen_fragment_activity);

        contactDAO = new ContactDAO(this);
        ignoreListDAO = new IgnoreListDAO(this);

        // Sizes in kilobytes
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        pagerAdapter = new ReminderScreenPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        loadScreens();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        ignoreListDAO.close();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        loadScreens();
    }

    /**
     * Fills the adapter with the unread missed calls and SMS and shows them.
     */
    private void loadScreens() {
        pagerAdapter.getScreens().clear();

        Cursor calls = new CallDAO(this).getUnreadedMissedCalls();
        if (calls != null) {
            while (calls.moveToNext()) {
                String number = calls.getString(calls.getColumnIndex("number"));
                if (!ignoreListDAO.isCallIgnore(number)) {
                    pagerAdapter.addScreen(createScreen(TYPE_CALL, calls.getLong(calls.getColumnIndex("_id")), number,
                            calls.getLong(calls.getColumnIndex("date")), null));
                }
            }
            calls.close();
        }

        Cursor sms = new SmsDAO(this).getUnreadedSms();
        if (sms != null) {
            while (sms.moveToNext()) {
                String number = sms.getString(sms.getColumnIndex("address"));
                if (!ignoreListDAO.isSmsIgnore(number)) {
                    pagerAdapter.addScreen(createScreen(TYPE_SMS, sms.getLong(sms.getColumnIndex("_id")), number,
                            sms.getLong(sms.getColumnIndex("date")), sms.getString(sms.getColumnIndex("body"))));
                }
            }
            sms.close();
        }

        Logger.debug("Reminder screen pages: " + pagerAdapter.getCount());
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a page, named after the number's contact, else the number. A private number shows
     * as the private number text and has no contact.
     */
    private ReminderScreenDTO createScreen(int type, long id, String number, long date, String body) {
        if (number.matches("^-[0-9].*")) {
            String privateNumber = getString(R.string.private_num);
            return new ReminderScreenDTO(id, type, privateNumber, privateNumber, date, true, null, body);
        }

        String name = number;
        Long contactId = null;
        Cursor contact = contactDAO.getContactByNumber(number);
        if (contact != null) {
            if (contact.moveToFirst()) {
                name = contact.getString(contact.getColumnIndex("display_name"));
                contactId = contact.getLong(contact.getColumnIndex("contact_id"));
            }
            contact.close();
        }
        return new ReminderScreenDTO(id, type, number, name, date, false, contactId, body);
    }

    /**
     * Loads a bitmap off the UI thread into the image view, through the cache of this screen.
     */
    public void loadBitmap(BitmapLoader loader, ImageView imageView) {
        new BitmapWorkerTask(imageView, memoryCache).execute(loader);
    }

    /**
     * The picture of the contact, null when it has none.
     */
    public InputStream loadContactPicture(long contactId) {
        return contactDAO.getContactPicture(contactId);
    }

    /**
     * SMS button: writes an SMS to the number of the page shown.
     */
    public void sms(View v) {
        PhoneUtil.smsSend(this, currentScreen().getNumber());
    }

    /**
     * Call button: calls the number of the page shown.
     */
    public void call(View v) {
        PhoneUtil.call(this, currentScreen().getNumber());
    }

    /**
     * Close button: stops all reminders and closes the screen.
     */
    public void close(View v) {
        NotificationService.sendStopAllReminderBroadcastMessage(this);
        finish();
    }

    private ReminderScreenDTO currentScreen() {
        return pagerAdapter.getScreens().get(viewPager.getCurrentItem());
    }
}
