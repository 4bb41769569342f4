/*
 * Lists every phone number in the device contacts as a multi-choice list and returns the checked
 * row ids to whoever started it for a result. onCreate builds the list with an adapter that has no
 * cursor yet. onResume restarts loader 0, which queries the contacts phone table in the
 * background, and onLoadFinished hands the resulting cursor to the adapter. The ok and cancel
 * handlers end the activity, with RESULT_OK plus a long array under "selected", or with
 * RESULT_CANCELED.
 */
package info.solmevel.missedcallpro.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import info.solmevel.android.missedcallcore.database.loaders.SimpleCursorLoader;
import info.solmevel.missedcallpro.R;

/**
 * The {@link android.app.Activity} which is responsible for loading a {@link android.database.Cursor} contained
 * of all the contacts phone numbers and displays those numbers in a {@link android.widget.ListView}.
 * 
 */
public class ContactListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /** The list view of the contacts */
    private ListView listView;

    /** The cursor adapter */
    private SimpleCursorAdapter simpleCursorAdapter;

    @Override
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contactlist);

        listView = (ListView) findViewById(android.R.id.list);
        // Multiple choice lets the user check several numbers at once; ok reads them back as ids.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(android.R.id.empty));

        String[] fromColumns = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

        // The display name is shown in text1 and the number in text2, pairing with fromColumns by
        // position.
        int[] toIds = { android.R.id.text1, android.R.id.text2 };

        // From Honeycomb the constructor with flags 0 is used, so the adapter does no requery of
        // its own and relies on the loader for fresh cursors; older releases only offer the form
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.ignore_list_item, null, fromColumns, toIds, 0);
        } else {
            simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.ignore_list_item, null, fromColumns, toIds);
        }

        listView.setAdapter(simpleCursorAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restartLoader rather than initLoader makes every return to the activity drop the old
        // load and query again, so contacts changed meanwhile appear.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @TargetApi (Build.VERSION_CODES.FROYO)
    public void ok(View v) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // With a cursor adapter the item ids are the _id values of the phone data rows;
            // IgnoreListActivity reads this array back under the same "selected" key.
            intent.putExtra("selected", listView.getCheckedItemIds());
        } else {
            intent.putExtra("selected", listView.getCheckItemIds());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void cancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                // A null projection returns all columns, which includes _id for the item ids and
                // both mapped columns; rows are sorted ascending by display name.
                return getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc");
            }
        };
    }

    @Override
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // swapCursor hands back the previous cursor without closing it, so it is closed here;
            // changeCursor on older releases closes the old one itself.
            Cursor oldCursor = simpleCursorAdapter.swapCursor(c);

            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        } else {
            simpleCursorAdapter.changeCursor(c);
        }
    }

    @Override
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public void onLoaderReset(Loader<Cursor> loader) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On reset the adapter lets go of its cursor so the list holds nothing the loader is
            // about to release.
            Cursor oldCursor = simpleCursorAdapter.swapCursor(null);

            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        } else {
            simpleCursorAdapter.changeCursor(null);
        }
    }

}
