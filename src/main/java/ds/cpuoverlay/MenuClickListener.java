package ds.cpuoverlay;

import android.view.View;

/**
 * The menu text on the first page opens the options menu.
 */
public class MenuClickListener implements View.OnClickListener {
    private final MagicCPUActivity activity;

    public MenuClickListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openOptionsMenu();
    }
}
