package ds.cpuoverlay;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class BackupAgentCool extends BackupAgentHelper {
    @Override
    public void onCreate() {
        // Backs up the "cooltool" preferences file, the same one CustomizeList reads and writes,
        // under the helper key "prefs".
        addHelper("prefs", new SharedPreferencesBackupHelper(this, "cooltool"));
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        // The restore runs on a binder thread with no message loop, so the toast is posted to the
        // main one. It is posted before the restore runs, so it appears even if restoring then throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BackupAgentCool.this, "Backup restored", 
                        Toast.LENGTH_SHORT).show();
            }
        });
        super.onRestore(data, appVersionCode, newState);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Log.e("#", "Backup SUCCESS!");
        super.onBackup(oldState, data, newState);
    }
}
