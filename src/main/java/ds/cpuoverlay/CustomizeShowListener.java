/*
 * Set as the edit dialog's show listener; it runs after the dialog window appears, when the field
 * can take focus.
 */
package ds.cpuoverlay;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * When the edit dialog shows, focuses its field and brings up the keyboard.
 */
public class CustomizeShowListener implements DialogInterface.OnShowListener {
    private final CustomizeList list;
    private final EditText edit;

    public CustomizeShowListener(CustomizeList list, EditText edit) {
        this.list = list;
        this.edit = edit;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Focus must come first: showSoftInput expects the view that is focused and will receive
        // the input.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
}
