package ds.cpuoverlay;

import android.content.DialogInterface;
import android.net.TrafficStats;

/**
 * Reset traffic confirmed: the counters as they stand now become the bases the totals count
 * from, kept in the prefs so the reset survives a restart.
 */
public class ResetTrafficConfirmListener implements DialogInterface.OnClickListener {
    private final MagicCPUActivity activity;

    public ResetTrafficConfirmListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App.mobileRxBase = TrafficStats.getMobileRxBytes();
        App.mobileTxBase = TrafficStats.getMobileTxBytes();
        App.totalRxBase = TrafficStats.getTotalRxBytes();
        App.totalTxBase = TrafficStats.getTotalTxBytes();
        activity.prefs.edit()
                .putLong("mobileRxBase", App.mobileRxBase)
                .putLong("mobileTxBase", App.mobileTxBase)
                .putLong("totalRxBase", App.totalRxBase)
                .putLong("totalTxBase", App.totalTxBase)
                .commit();
    }
}
