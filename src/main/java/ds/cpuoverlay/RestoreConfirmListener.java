package ds.cpuoverlay;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Restore confirmed: asks the backup service (BackupAgentCool) to restore the settings, and
 * reopens the screen once it is done so the restored values show.
 */
public class RestoreConfirmListener extends RestoreObserver implements DialogInterface.OnClickListener {
    private final MagicCPUActivity activity;

    public RestoreConfirmListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackupManager(activity).requestRestore(this);
    }

    @Override
    public void restoreFinished(int error) {
        activity.startActivity(new Intent(activity, MagicCPUActivity.class));
        activity.finish();
    }
}
