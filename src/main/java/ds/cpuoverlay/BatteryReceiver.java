package ds.cpuoverlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery broadcasts: charge level in percent and temperature in whole °C for the panel.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private final MyService service;

    public BatteryReceiver(MyService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        service.cpuText.batteryPercent = level * 100 / scale;
        // The broadcast gives tenths of a degree; e.g. 365 gives 36.
        service.cpuText.temperatureC = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }
}
