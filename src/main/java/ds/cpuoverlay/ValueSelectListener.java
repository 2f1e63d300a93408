package ds.cpuoverlay;

import android.widget.EditText;

/**
 * Puts the number picked in a ValueDialog into the bandwidth field, whose watcher saves it.
 */
public class ValueSelectListener {
    private final MagicCPUActivity activity;

    public ValueSelectListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    final void onValueSelected(int value) {
        // The field's page is attached while the dialog is opened from it.
        ((EditText) activity.findViewById(R.id.bandwidthEdit)).setText(String.valueOf(value));
    }
}
