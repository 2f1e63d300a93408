package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * The "no" answer: only closes the dialog.
 */
public class RestoreCancelListener implements DialogInterface.OnClickListener {

    public RestoreCancelListener(MagicCPUActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
