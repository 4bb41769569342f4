package info.solmevel.missedcallpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import info.solmevel.missedcallpro.service.NotificationService;

/**
 * Passes every phone state change to the {@link NotificationService} (type 1), which starts the
 * missed call reminder once the phone is idle again.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        serviceIntent.putExtra("type", 1);
        serviceIntent.putExtra("state", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        context.startService(serviceIntent);
    }
}
