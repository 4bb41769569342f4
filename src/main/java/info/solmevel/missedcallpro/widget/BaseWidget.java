package info.solmevel.missedcallpro.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.widget.RemoteViews;

import info.solmevel.android.missedcallcore.database.dao.ContactDAO;
import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.missedcallpro.R;

/**
 * Common part of the home-screen widgets. Every placed instance of a widget shows the shared
 * {@code widget} layout: a big first line ({@code android.R.id.text1}) and a small second line
 * ({@code android.R.id.text2}), read from the device's providers on each redraw.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        redraw(context);
    }

    /**
     * The two lines shown now: index 0 goes to text1, index 1 to text2.
     */
    protected abstract CharSequence[] readLines(Context context);

    /**
     * Redraws every placed instance of this widget class. The providers are not read when none is
     * placed, since the observers call this on every change.
     */
    protected void redraw(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

        if (appWidgetIds.length == 0) {
            return;
        }

        CharSequence[] lines = readLines(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setTextViewText(android.R.id.text1, lines[0]);
        views.setTextViewText(android.R.id.text2, lines[1]);
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        Logger.debug(getClass().getSimpleName() + " updated: " + lines[0]);
    }

    /**
     * Number of rows in the cursor, which is closed; 0 for a null cursor.
     */
    protected static int countAndClose(Cursor cursor) {
        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * The contact name of the number, else the number itself, or the private-number text for the
     * negative numbers the call log gives to hidden callers.
     */
    protected static String nameOf(Context context, String number) {
        String name = number;
        Cursor contactCursor = new ContactDAO(context).getContactByNumber(number);

        if (contactCursor != null && contactCursor.moveToFirst()) {
            name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
        } else if (number.matches("^-[0-9].*")) {
            name = context.getString(R.string.private_num);
        }
        if (contactCursor != null) {
            contactCursor.close();
        }

        return name;
    }
}
