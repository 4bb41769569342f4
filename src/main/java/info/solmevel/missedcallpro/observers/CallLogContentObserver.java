/*
 * Refreshes LastCallWidget and MissedCallCountWidget each time the observed content reports a
 * change.
 */
package info.solmevel.missedcallpro.observers;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import info.solmevel.missedcallpro.widget.LastCallWidget;
import info.solmevel.missedcallpro.widget.MissedCallCountWidget;

/**
 * ContentObserver for the call log to update the {@link LastCallWidget}
 *
 */
public class CallLogContentObserver extends ContentObserver {

    private final Context context;

    public CallLogContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    @TargetApi(16)
    public void onChange(boolean selfChange) {
        // Forwarding with a null Uri makes both callback forms end in the same method, which
        // ignores the Uri anyway.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The Handler given to the constructor decides the thread this runs on.
        LastCallWidget.notifyLastCallWidget(context);
        MissedCallCountWidget.notifyMissedCallCountWidget(context);
    }
}
