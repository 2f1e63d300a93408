package ds.cpuoverlay;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the edit dialog: closes it, keeping the label's text.
 */
public class CustomizeCancelClickListener implements View.OnClickListener {
    private final CustomizeList list;
    private final Dialog dialog;

    public CustomizeCancelClickListener(CustomizeList list, Dialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
