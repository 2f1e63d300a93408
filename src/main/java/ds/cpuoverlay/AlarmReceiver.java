/*
 * Starts AlarmService each time an alarm broadcast arrives, logging the receipt first; the
 * receiver itself does no other work.
 */
package ds.cpuoverlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("#", "ALARM onReceive");
        context.startService(new Intent(context, AlarmService.class));
    }
}
