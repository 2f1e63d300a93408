/*
 * Opens dialog 1 through the activity's managed dialogs; the click only asks, and nothing is reset
 * here.
 */
package ds.cpuoverlay;

import android.view.View;

/**
 * Reset traffic button: asks first (dialog 1).
 */
public class ResetTrafficListener implements View.OnClickListener {
    private final MagicCPUActivity activity;

    public ResetTrafficListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }
}
