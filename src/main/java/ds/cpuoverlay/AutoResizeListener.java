package ds.cpuoverlay;

import android.widget.CompoundButton;

/**
 * Auto-resize check: the width seek bar then sets extra width rather than the width, so its
 * label changes with it.
 */
public class AutoResizeListener implements CompoundButton.OnCheckedChangeListener {
    private final MagicCPUActivity activity;

    public AutoResizeListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            activity.widthText.setText(activity.getResources().getString(R.string.additional_width_));
        else
            activity.widthText.setText(activity.getResources().getString(R.string.width_));
        activity.saveSettings();
    }
}
