package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * The "no" answer: only closes the dialog.
 */
public class UpgradeCancelListener implements DialogInterface.OnClickListener {

    public UpgradeCancelListener(MagicCPUActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
