package ds.cpuoverlay;

import android.widget.CompoundButton;

/**
 * Black list switch: saves it, then loads the apps when on, or empties the list when off.
 */
public class BlackListCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MagicCPUActivity activity;

    public BlackListCheckListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.saveSettings();
        if (isChecked) {
            activity.startBlackListLoad();
        } else if (activity.blackListAdapter != null) {
            // Nothing to empty when the list was never loaded.
            activity.blackListAdapter.count = 0;
            activity.blackListAdapter.notifyDataSetChanged();
        }
    }
}
