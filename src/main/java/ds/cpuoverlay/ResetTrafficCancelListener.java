package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * The "no" answer: only closes the dialog.
 */
public class ResetTrafficCancelListener implements DialogInterface.OnClickListener {

    public ResetTrafficCancelListener(MagicCPUActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
