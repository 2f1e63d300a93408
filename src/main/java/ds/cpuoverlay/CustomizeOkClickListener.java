package ds.cpuoverlay;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * OK of the edit dialog: stores the field's text as the label's prefix or postfix and closes the
 * dialog. Nothing is saved to prefs until the list's Save.
 */
public class CustomizeOkClickListener implements View.OnClickListener {
    private final CustomizeList list;
    private final boolean postfix;
    // The label's fixed index, not its list position.
    private final int index;
    private final EditText edit;
    private final Dialog dialog;

    public CustomizeOkClickListener(CustomizeList list, boolean postfix, int index, EditText edit, Dialog dialog) {
        this.list = list;
        this.postfix = postfix;
        this.index = index;
        this.edit = edit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (postfix) {
            list.postfixes[index] = edit.getText().toString();
        } else {
            list.prefixes[index] = edit.getText().toString();
        }
        list.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
