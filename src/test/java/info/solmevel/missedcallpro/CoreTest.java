package info.solmevel.missedcallpro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import info.solmevel.android.missedcallcore.database.helper.DatabaseAdapter;
import info.solmevel.android.missedcallcore.log.Logger;

/**
 * Logging and the ignore database, as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Logger.setLogLevel(Logger.Level.VERBOSE);
    }

    @Test
    public void logsCarryTheAppTagUpToTheLevelSet() {
        Logger.setLogLevel(Logger.Level.INFO);
        Logger.debug("hidden");
        Logger.info("shown");
        Logger.error("also shown");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MissedCallPro");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
    }

    @Test
    public void upgradeFromVersionOneEmptiesBothIgnoreTables() {
        SQLiteOpenHelper versionOne = new SQLiteOpenHelper(app, "database.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE ignorecallcontacts (_id INTEGER PRIMARY KEY, data1 TEXT)");
                db.execSQL("INSERT INTO ignorecallcontacts (data1) VALUES ('555')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        versionOne.getWritableDatabase();
        versionOne.close();

        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        SQLiteDatabase database = adapter.getDatabase();
        assertEquals(2, database.getVersion());
        assertEquals(0, count(database, "ignorecallcontacts"));
        assertEquals(0, count(database, "ignoresmscontacts"));
        assertEquals(4, database.rawQuery("PRAGMA table_info(ignorecallcontacts)", null).getCount());
        adapter.close();
        // A closed adapter opens again.
        assertEquals(0, count(adapter.open().getDatabase(), "ignoresmscontacts"));
        adapter.close();
    }

    private static long count(SQLiteDatabase database, String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }
}
