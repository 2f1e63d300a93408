package ds.cpuoverlay;

import android.widget.CompoundButton;

/**
 * Stats logging is a pro feature: the check is undone and the upgrade question asked (dialog
 * 4), as the other stats buttons do.
 */
public class StatsCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MagicCPUActivity activity;

    public StatsCheckListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setChecked(false);
            activity.showDialog(4);
        }
    }
}
