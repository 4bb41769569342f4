/*
 * Refreshes LastSmsWidget and SmsCountWidget each time the observed content reports a change.
 */
package info.solmevel.missedcallpro.observers;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import info.solmevel.missedcallpro.widget.LastSmsWidget;
import info.solmevel.missedcallpro.widget.SmsCountWidget;

/**
 * ContentObserver for the {@link android.provider.Telephony.Sms} content to update the {@link LastSmsWidget}
 *
 */
public class SmsContentObserver extends ContentObserver {

    private final Context context;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    @TargetApi(16)
    public void onChange(boolean selfChange) {
        // A null Uri is passed because the two-argument method below never reads it; both callback
        // forms share one body.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Every change triggers both refreshes, whatever selfChange is, on the thread chosen by
        // the constructor's Handler.
        LastSmsWidget.notifyLastSmsWidget(context);
        SmsCountWidget.notifySmsCountWidget(context);
    }
}
