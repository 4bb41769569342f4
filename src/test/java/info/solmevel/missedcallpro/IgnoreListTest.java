package info.solmevel.missedcallpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.missedcallpro.activitys.ContactListActivity;
import info.solmevel.missedcallpro.activitys.IgnoreListActivity;

/**
 * The ignore lists as the settings open them: pick contacts, list them once each, delete checked rows.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestDevice.install();
        contact(1, "Bob", "222");
        contact(2, "Ann", "111");
        contact(3, "Cid", "333");
    }

    @Test
    public void callListAddsOnceAndDeletesCheckedRows() throws Exception {
        IgnoreListActivity ignoreList = open(IgnoreListActivity.class, 1);
        ListView list = ignoreList.findViewById(android.R.id.list);
        View delete = ignoreList.findViewById(R.id.delete);
        await(() -> loaded(list, 0));
        assertFalse(delete.isEnabled());

        pick(ignoreList, 0, 1);                       // Ann, Bob
        await(() -> loaded(list, 2));
        pick(ignoreList, 0, 2);                       // Ann again, Cid
        await(() -> loaded(list, 3));
        assertEquals("222 Bob|111 Ann|333 Cid|", rows(list));

        check(list, 0);
        assertTrue(delete.isEnabled());
        assertTrue(list.getChildAt(0).isActivated());
        delete.performClick();
        await(() -> loaded(list, 2));
        assertEquals("111 Ann|333 Cid|", rows(list));
        assertFalse(delete.isEnabled());

        ListView smsList = open(IgnoreListActivity.class, 0).findViewById(android.R.id.list);
        await(() -> loaded(smsList, 0));
    }

    @Test
    public void callAndSmsListsAreKeptApart() {
        ContentValues values = new ContentValues();
        values.put("data1", "111");
        new IgnoreListDAO(app).insertContactToIgnoreList("ignoresmscontacts", values);

        IgnoreListDAO dao = new IgnoreListDAO(app);
        assertTrue(dao.isSmsIgnore("111"));
        assertFalse(dao.isCallIgnore("111"));
        assertFalse(dao.isSmsIgnore("222"));
    }

    /** Add, check the picker's rows at these positions, OK, and hand the result back. */
    private void pick(IgnoreListActivity ignoreList, int... positions) throws Exception {
        press(ignoreList, R.string.add);
        ShadowActivity.IntentForResult request = shadowOf(ignoreList).getNextStartedActivityForResult();
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        await(() -> loaded(list, 3));
        assertEquals("Ann 111|Bob 222|Cid 333|", rows(list));
        for (int position : positions) {
            check(list, position);
        }
        press(picker, R.string.ok);
        shadowOf(ignoreList).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** Clicks the button showing this word. */
    private static void press(Activity activity, int word) {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(word),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    private <T extends Activity> T open(Class<T> type, int flag) {
        Intent intent = new Intent(app, type).putExtra("IgnoreListFlag", flag);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void contact(long contactId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, contactId);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    private static boolean loaded(ListView list, int count) {
        return ((CursorAdapter) list.getAdapter()).getCursor() != null
                && list.getCount() == count && list.getChildCount() == count;
    }

    private static void check(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the rows show: "text1 text2|" each. */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(' ')
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('|');
        }
        return text.toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
