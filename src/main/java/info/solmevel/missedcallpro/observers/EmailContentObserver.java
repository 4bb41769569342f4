/*
 * Sends a broadcast to EmailReceiver each time the observed content reports a change.
 */
package info.solmevel.missedcallpro.observers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import info.solmevel.missedcallpro.receivers.EmailReceiver;

/**
 * ContentObserver for the email content to notify the {@link EmailReceiver}
 *
 */
public class EmailContentObserver extends ContentObserver {

    private final Context context;

    public EmailContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    @TargetApi(16)
    public void onChange(boolean selfChange) {
        // Both callback forms end in the two-argument method, which ignores the Uri, so null is
        // passed.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Naming the receiver class makes the intent explicit, so it is delivered only to
        // EmailReceiver in this app's package, with the action string marking the event.
        Intent intent = new Intent(context, EmailReceiver.class);
        intent.setAction("info.solmevel.missedcall.EMAIL_RECEIVED");
        context.sendBroadcast(intent);
    }
}
