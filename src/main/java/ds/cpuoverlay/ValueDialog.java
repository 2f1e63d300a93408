/*
 * Wraps a NumberPicker in an alert dialog with a single OK button; the dialog is its own click
 * handler and hands the picker's value to whatever listener setValueSelectListener stored.
 */
package ds.cpuoverlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * Picks a number from 0 to maxValue; OK reports it to the ValueSelectListener.
 */
public class ValueDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final NumberPicker picker;
    private ValueSelectListener listener;

    public ValueDialog(Context context, int value, int maxValue) {
        super(context);
        // The range is set before the value so the starting value lands inside 0..maxValue.
        picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    }

    final void setValueSelectListener(ValueSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // setValueSelectListener must have been called before OK is pressed; the value sent is the
        // picker's current one, not the one passed in.
        listener.onValueSelected(picker.getValue());
    }
}
