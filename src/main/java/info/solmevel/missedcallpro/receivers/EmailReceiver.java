package info.solmevel.missedcallpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.solmevel.missedcallpro.observers.EmailContentObserver;
import info.solmevel.missedcallpro.service.NotificationService;

/**
 * Tells the {@link NotificationService} (type 3) that the Gmail labels changed, as the
 * {@link EmailContentObserver} reports.
 */
public class EmailReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        serviceIntent.putExtra("type", 3);
        context.startService(serviceIntent);
    }
}
