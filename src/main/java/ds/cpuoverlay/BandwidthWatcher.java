/*
 * Only afterTextChanged acts: it calls saveSettings once per change to the field, so typing a
 * five-digit value saves five times; the other two callbacks do nothing.
 */
package ds.cpuoverlay;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the settings on each edit of the bandwidth field.
 */
public class BandwidthWatcher implements TextWatcher {
    private final MagicCPUActivity activity;

    public BandwidthWatcher(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.saveSettings();
    }
}
