package ds.cpuoverlay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Share menu item: run first off the UI thread, where it builds the chooser, then again on the
 * UI thread, where it opens the chooser and closes the progress dialog.
 */
public class ShareRunnable implements Runnable {
    private final MagicCPUActivity activity;
    private final Intent intent;
    private final Resources resources;
    private final ProgressDialog progress;
    private Intent chooser;

    public ShareRunnable(MagicCPUActivity activity, Intent intent, Resources resources, ProgressDialog progress) {
        this.activity = activity;
        this.intent = intent;
        this.resources = resources;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (chooser == null) {
            chooser = Intent.createChooser(intent, resources.getString(R.string.settings_share_via));
            activity.runOnUiThread(this);
        } else {
            activity.startActivity(chooser);
            progress.dismiss();
        }
    }
}
