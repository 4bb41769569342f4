package info.solmevel.missedcallpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import info.solmevel.missedcallpro.service.MissedCallNotificationHandlerIntentService;

/**
 * Reached by the missed call alarm; hands each tick to the
 * {@link MissedCallNotificationHandlerIntentService} together with the result receiver of the
 * alarm, which counts the alerts.
 */
public class MissedCallNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ResultReceiver resultReceiver = intent.getParcelableExtra(
                MissedCallNotificationHandlerIntentService.MISSED_CALL_RESULT_RECEIVER);

        Intent serviceIntent = new Intent(context, MissedCallNotificationHandlerIntentService.class);
        serviceIntent.putExtra(MissedCallNotificationHandlerIntentService.MISSED_CALL_RESULT_RECEIVER, resultReceiver);
        context.startService(serviceIntent);
    }
}
