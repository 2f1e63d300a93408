package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * Theme download confirmed: opens the store search for the theme packages.
 */
public class ThemeDownloadConfirmListener implements DialogInterface.OnClickListener {
    private final MagicCPUActivity activity;

    public ThemeDownloadConfirmListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openUrl("market://search?q=ds.cooltool.theme");
    }
}
