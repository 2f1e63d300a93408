package ds.cpuoverlay;

import android.view.View;

/**
 * Text colour button: the picked colour becomes the text colour and goes to all label spots.
 */
public class TextColorListener implements View.OnClickListener, ColorPickListener {
    private final MagicCPUActivity activity;

    public TextColorListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ColorChooser(activity, this).show();
    }

    @Override
    public void onColorPicked(int color) {
        activity.prefs.edit().putInt("textColorInt", color).commit();
        activity.textColorImage.setBackgroundColor(color);
        MagicCPUActivity.applyColorToSpots(activity, color);
        activity.saveSettings();
    }
}
