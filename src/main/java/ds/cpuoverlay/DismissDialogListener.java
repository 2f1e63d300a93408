package ds.cpuoverlay;

import android.app.Dialog;
import android.view.View;

/**
 * OK button of the about box: closes it.
 */
public class DismissDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public DismissDialogListener(MagicCPUActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
