package ds.cpuoverlay;

import android.content.DialogInterface;

/**
 * The "no" answer: only closes the dialog.
 */
public class ResetSettingsCancelListener implements DialogInterface.OnClickListener {

    public ResetSettingsCancelListener(MagicCPUActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
