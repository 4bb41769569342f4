package info.solmevel.missedcallpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.solmevel.missedcallpro.service.NotificationService;

/**
 * Tells the {@link NotificationService} (type 2) that an SMS arrived.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        serviceIntent.putExtra("type", 2);
        context.startService(serviceIntent);
    }
}
