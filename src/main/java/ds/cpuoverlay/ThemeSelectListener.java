/*
 * Passes each spinner selection to the activity as a theme index; an empty selection changes
 * nothing.
 */
package ds.cpuoverlay;

import android.view.View;
import android.widget.AdapterView;

/**
 * Theme spinner: applies the chosen theme.
 */
public class ThemeSelectListener implements AdapterView.OnItemSelectedListener {
    private final MagicCPUActivity activity;

    public ThemeSelectListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    /**
     * Android spinners also report their initial selection once laid out, so applyTheme runs when
     * the page first shows as well.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The row index goes over as is, e.g. the third row gives theme 2.
        activity.applyTheme(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
