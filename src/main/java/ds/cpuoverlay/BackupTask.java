package ds.cpuoverlay;

import android.app.backup.BackupManager;
import android.widget.Toast;

/**
 * Backup button: asks the backup service (BackupAgentCool) to back up the settings.
 */
public class BackupTask {
    private final MagicCPUActivity activity;

    public BackupTask(MagicCPUActivity activity) {
        this.activity = activity;
    }

    final void startBackup() {
        new BackupManager(activity).dataChanged();
        Toast.makeText(activity, R.string.settings_backup_requested, Toast.LENGTH_SHORT).show();
    }
}
