/*
 * Shows one ignore list, either SMS or calls as chosen by the "IgnoreListFlag" extra, and lets the
 * user add numbers picked in ContactListActivity or delete the checked rows. onCreate sets
 * tableName and type, which the loader, the delete task and the add task all read, so it must run
 * before any of them. Loader 0 reads every row of that table through IgnoreListDAO and feeds the
 * adapter. Each add or delete writes on an AsyncTask and then restarts the loader on the UI
 * thread. The delete button is enabled only while at least one row is checked.
 */
package info.solmevel.missedcallpro.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import info.solmevel.android.missedcallcore.database.dao.ContactDAO;
import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.android.missedcallcore.database.loaders.SimpleCursorLoader;
import info.solmevel.android.missedcallcore.database.tables.IgnoreCallContacts;
import info.solmevel.android.missedcallcore.database.tables.IgnoreSmsContacts;
import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.missedcallpro.R;

/**
 * Shows the SMS or call ignore list and lets the user add contacts to it or delete the checked entries.
 */
public class IgnoreListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /** The contact picker result int */
    private static final int CONTACT_PICKER_RESULT = 1001;

    /** The type of the ignore list (0: SMS, 1: call) */
    private int type = 1;

    /** The table name of the ignore list */
    private String tableName;

    /** The list view of ignorelist */
    private ListView listView;

    /** The delete button */
    private Button deleteButton;

    /** The simple cursor adapter */
    private SimpleCursorAdapter simpleCursorAdapter;

    /** The {@link IgnoreListDAO} */
    private IgnoreListDAO ignoreListDAO;

    /** The {@link ContactDAO} */
    private ContactDAO contactDAO;

    /**
     * Wires the list, the two DAOs and the adapter; the list stays empty until onResume starts the
     * loader.
     */
    @Override
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ignorelist);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        deleteButton = (Button) findViewById(R.id.delete);

        ignoreListDAO = new IgnoreListDAO(this);
        contactDAO = new ContactDAO(this);

        // The flag defaults to 0 when absent, so a plain start opens the SMS list; 1 opens the
        // call list.
        switch (getIntent().getIntExtra("IgnoreListFlag", 0)) {
        case 0:
            tableName = IgnoreSmsContacts.TABLENAME;
            type = 0;
            break;
        case 1:
            tableName = IgnoreCallContacts.TABLENAME;
            type = 1;
            break;
        }

        // These are the ignore table's own columns, the same keys onActivityResult writes; here
        // the number goes to text1 and the name to text2, the reverse of the contact picker.
        String[] fromColumns = { "data1", "display_name" };
        int[] toIds = { android.R.id.text1, android.R.id.text2 };

        // Flags 0 on Honeycomb and later means the adapter never requeries by itself; fresh data
        // only arrives through loader restarts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.ignore_list_item, null, fromColumns, toIds, 0);
        } else {
            simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.ignore_list_item, null, fromColumns, toIds);
        }

        listView.setAdapter(simpleCursorAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Keeping rows unfocusable lets clicks reach the list, so rows toggle their check and
        // onItemClick fires.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(this);

        // Nothing is checked before data arrives, so the button starts disabled.
        deleteButtonChangeState();
    }

    /**
     * Enables delete only when at least one row is checked, using the id query that the running
     * release offers.
     */
    @TargetApi (Build.VERSION_CODES.FROYO)
    private void deleteButtonChangeState() {
        boolean state;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            state = listView.getCheckedItemIds().length > 0;
        } else {
            state = listView.getCheckItemIds().length > 0;
        }
        deleteButton.setEnabled(state);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarting on each resume re-reads the table, covering changes made while the activity
        // was in the background.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Opens the contact picker with request code 1001; its answer is handled in onActivityResult.
     */
    public void add(View v) {
        Intent contactPickerIntent = new Intent(this, ContactListActivity.class);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    @TargetApi (Build.VERSION_CODES.FROYO)
    public void delete(View v) {

        // Reads the checked ids on the UI thread, then removes them from the current table off it.
        // It returns true only when something was checked, and only then reloads the list and
        // disables delete.
        final long[] ids;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // These are the _id values of the ignore-table rows, which removeContactFromIgnoreList
            // takes together with tableName.
            ids = listView.getCheckedItemIds();
        } else {
            ids = listView.getCheckItemIds();
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                boolean retVal = false;

                if (ids.length > 0) {
                    retVal = true;
                }
                for (long id : ids) {
                    ignoreListDAO.removeContactFromIgnoreList(tableName, id);
                }
                return retVal;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result){
                    getSupportLoaderManager().restartLoader(0, null, IgnoreListActivity.this);
                    // The button is switched off directly instead of calling
                    // deleteButtonChangeState.
                    deleteButton.setEnabled(false);
                }
            }

        }.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is acted on, so backing out of the picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CONTACT_PICKER_RESULT:

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {

                            // The ids are contact phone row ids from ContactListActivity, and each
                            // is looked up through ContactDAO to get its number, name and
                            // contact_id.
                            long[] ids = data.getLongArrayExtra("selected");
                            for (long id : ids) {

                                Cursor c = contactDAO.getContactById(id);
                                int numberIndex = c.getColumnIndex("data1");
                                int nameIndex = c.getColumnIndex("display_name");
                                int contactIdIndex = c.getColumnIndex("contact_id");

                                // When the id matches no row, moveToFirst is false, nothing is
                                // inserted, and the cursor is still closed below.
                                if (c != null && c.moveToFirst()) {

                                    String number = c.getString(numberIndex);
                                    String name = c.getString(nameIndex);

                                    // Skip numbers that are already on the ignore list
                                    switch (type) {
                                    case 0:
                                        if (ignoreListDAO.isSmsIgnore(number)) {
                                            // The cursor is closed before continue because
                                            // continue skips the close at the end of the loop
                                            // body.
                                            c.close();
                                            continue;
                                        }
                                        break;
                                    case 1:
                                        if (ignoreListDAO.isCallIgnore(number)) {
                                            c.close();
                                            continue;
                                        }
                                        break;
                                    }

                                    ContentValues values = new ContentValues();

                                    // Storing contact_id next to the number and name keeps the
                                    // ignore entry linked to its contact.
                                    values.put("contact_id", c.getInt(contactIdIndex));
                                    values.put("data1", number);
                                    values.put("display_name", name);
                                    // For example, picking three numbers of which one is already
                                    // ignored for calls inserts two rows into the call table.
                                    ignoreListDAO.insertContactToIgnoreList(tableName, values);

                                }

                                // This closes the cursor for both the inserted and the
                                // empty-lookup cases; rows skipped as duplicates were already
                                // closed.
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception ends the loop and is only logged; rows inserted before
                            // it stay, and onPostExecute still reloads the list.
                            Logger.error("IgnoreListActivity: onActivityResult", e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Reloads so the new rows appear, then recomputes the button from the
                        // current checks.
                        getSupportLoaderManager().restartLoader(0, null, IgnoreListActivity.this);
                        deleteButtonChangeState();
                    };

                }.execute();
                break;

            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                // Runs on the loader's background thread and returns every row of the table chosen
                // in onCreate.
                return ignoreListDAO.getAllContactFromIgnoreList(tableName);
            }
        };
    }

    @Override
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The previous cursor is closed here because swapCursor does not close it.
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
            // Releasing the adapter's cursor on reset keeps the list from reading data the loader
            // is discarding.
            Cursor oldCursor = simpleCursorAdapter.swapCursor(null);

            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        } else {
            simpleCursorAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple choice mode the list toggles the clicked row's check before calling this
        // listener, so the button reflects the new selection.
        deleteButtonChangeState();
    }

}
