/*
 * Opens a colour chooser on each click and, as that chooser's listener, receives the picked colour
 * back here.
 */
package ds.cpuoverlay;

import android.view.View;

/**
 * Back colour button: the picked colour becomes the panel background.
 */
public class BackColorListener implements View.OnClickListener, ColorPickListener {
    private final MagicCPUActivity activity;

    public BackColorListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ColorChooser(activity, this).show();
    }

    @Override
    public void onColorPicked(int color) {
        // Stored under backColorInt before the preview swatch shows it and saveSettings is called.
        activity.prefs.edit().putInt("backColorInt", color).commit();
        activity.backColorImage.setBackgroundColor(color);
        activity.saveSettings();
    }
}
