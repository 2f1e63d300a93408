/*
 * Each instance serves one colour spot: a click opens a chooser, and the pick is stored, shown on
 * that spot and saved.
 */
package ds.cpuoverlay;

import android.view.View;

/**
 * Colour spot j: the picked colour goes to label j alone.
 */
public class ColorSpotListener implements View.OnClickListener, ColorPickListener {
    private final MagicCPUActivity activity;
    private final int index;

    public ColorSpotListener(MagicCPUActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        new ColorChooser(activity, this).show();
    }

    @Override
    public void onColorPicked(int color) {
        // The key is the index followed by colorView; e.g. index 3 stores under 3colorView.
        activity.prefs.edit().putInt(String.valueOf(index) + "colorView", color).commit();
        activity.colorSpots[index].setColor(color);
        activity.saveSettings();
    }
}
