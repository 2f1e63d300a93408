package ds.cpuoverlay;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Reset settings confirmed: clears the settings and reopens the screen, which then seeds the
 * defaults.
 */
public class ResetSettingsConfirmListener implements DialogInterface.OnClickListener {
    private final MagicCPUActivity activity;

    public ResetSettingsConfirmListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.prefs.edit().clear().commit();
        activity.startActivity(new Intent(activity, MagicCPUActivity.class));
        activity.finish();
    }
}
