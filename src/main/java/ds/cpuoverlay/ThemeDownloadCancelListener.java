package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * The "no" answer: only closes the dialog.
 */
public class ThemeDownloadCancelListener implements DialogInterface.OnClickListener {

    public ThemeDownloadCancelListener(MagicCPUActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
