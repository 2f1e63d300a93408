package ds.cpuoverlay;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * GPS status for the panel: satellites used in the fix and in view.
 */
public class GpsListener implements GpsStatus.Listener {
    private final MyService service;

    public GpsListener(MyService service) {
        this.service = service;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        GpsStatus status = locationManager.getGpsStatus(null);
        int used = 0;
        int total = 0;
        for (GpsSatellite satellite : status.getSatellites()) {
            total++;
            if (satellite.usedInFix()) {
                used++;
            }
        }
        CpuText text = service.cpuText;
        text.satellitesUsed = used;
        text.satellitesInView = total;
        // buildText clears the counts once this is over 3 s old.
        text.lastGpsStatus = System.currentTimeMillis();
        // Graph mode 8 takes its samples here, one per status; the history exists after the first draw.
        if (text.graphMode == 8 && text.history != null) {
            text.history.add(Integer.valueOf(used));
        }
    }
}
