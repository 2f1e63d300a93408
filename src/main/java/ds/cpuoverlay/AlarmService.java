/*
 * A one-shot service: each start checks the autostart flag, may start MyService, then ends itself.
 */
package ds.cpuoverlay;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Started by AlarmReceiver: starts the overlay when autostart is on, then stops.
 */
public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("cooltool", MODE_PRIVATE);
        // A missing key reads as false, so autostart stays off until it is set.
        if (prefs.getBoolean("autostart", false)) {
            startService(new Intent(this, MyService.class));
        }
        stopSelf();
        // Not sticky, so the system does not restart it after a kill; each start already finished
        // its work.
        return START_NOT_STICKY;
    }
}
