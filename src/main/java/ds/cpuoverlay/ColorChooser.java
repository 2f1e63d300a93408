/*
 * Builds its swatch grid in the constructor, so it is ready before show; each swatch keeps its
 * colour as a tag and shares one click handler, which reports that colour to the listener and
 * dismisses.
 */
package ds.cpuoverlay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A plain colour chooser: the palette of settings_palette as swatches, four to a row. A tap on
 * a swatch reports its colour and closes the dialog.
 */
public class ColorChooser extends Dialog implements View.OnClickListener {
    private final ColorPickListener listener;

    public ColorChooser(Context context, ColorPickListener listener) {
        super(context, R.style.MyDialogTheme);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_color_chooser);
        LinearLayout rows = (LinearLayout) findViewById(R.id.paletteRows);
        int[] palette = context.getResources().getIntArray(R.array.settings_palette);
        // 48 dp converted to pixels; e.g. at density 2.0 each swatch is 96 px square.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < palette.length; i++) {
            // A new row opens at 0, 4, 8 and so on, so row is set before its first use; 10 colours
            // give rows of 4, 4 and 2.
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            View swatch = new View(context);
            swatch.setBackgroundColor(palette[i]);
            swatch.setTag(Integer.valueOf(palette[i]));
            swatch.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // These margins are raw pixels.
            params.setMargins(4, 4, 4, 4);
            row.addView(swatch, params);
        }
    }

    @Override
    public void onClick(View swatch) {
        listener.onColorPicked(((Integer) swatch.getTag()).intValue());
        dismiss();
    }
}
