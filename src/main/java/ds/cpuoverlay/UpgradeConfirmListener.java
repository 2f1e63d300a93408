package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * Upgrade confirmed: opens the pro version's store page. Nothing is unlocked here.
 */
public class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    private final MagicCPUActivity activity;

    public UpgradeConfirmListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openUrl("market://details?id=ds.cpuoverlay.pro");
    }
}
