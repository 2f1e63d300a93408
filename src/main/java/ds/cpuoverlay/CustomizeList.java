/*
 * Lets the user reorder the twelve overlay items by drag and drop and edit each item's prefix and
 * postfix text, then saves both to the "cooltool" preferences. onCreate loads the labels, the
 * saved order and the texts. The edit dialog writes into prefixes or postfixes, and onSaveClick
 * writes everything back and sets labelsChanged. Cancelling leaves the preferences untouched.
 */
package ds.cpuoverlay;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;

public class CustomizeList extends ListActivity {
    private final int itemCount;
    /**
     * Label texts in display order, built in onCreate from the saved order.
     */
    final ArrayList<String> order;
    final String[] labels;
    SharedPreferences prefs;
    /**
     * prefixes and postfixes are indexed by item number (the index into labels), not by list
     * position.
     */
    final String[] prefixes;
    final String[] postfixes;
    private final TouchListView.DropListener touchListener;
    LabelAdapter adapter;

    public CustomizeList() {
        this.itemCount = 12;
        this.labels = new String[itemCount];
        this.prefixes = new String[itemCount];
        this.postfixes = new String[itemCount];
        this.order = new ArrayList<String>();
        this.touchListener = new TouchReorderListener(this);
    }

    // Shows the dialog for editing the prefix or postfix of the item at the given list position
    static void showEditDialog(CustomizeList list, boolean postfix, int position) {
        Dialog dialog = new Dialog(list, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customize_dialog);
        Button okButton = (Button) dialog.findViewById(R.id.customizeOkBtn);
        Button cancelButton = (Button) dialog.findViewById(R.id.customizeCancelBtn);
        EditText edit = (EditText) dialog.findViewById(R.id.customizeEdit);
        TextView title = (TextView) dialog.findViewById(R.id.customizeText2);
        // The row's id is used as the item number into prefixes and postfixes, so it must be in
        // 0..11.
        int index = (int) list.adapter.getItemId(position);
        if (!postfix) {
            title.setText(R.string.prefix);
            edit.setText(list.prefixes[index]);
        } else {
            title.setText(R.string.postfix);
            edit.setText(list.postfixes[index]);
        }
        okButton.setOnClickListener(new CustomizeOkClickListener(list, postfix, index, edit, dialog));
        cancelButton.setOnClickListener(new CustomizeCancelClickListener(list, dialog));
        dialog.setOnShowListener(new CustomizeShowListener(list, edit));
        dialog.getWindow().setWindowAnimations(android.R.style.Animation_Translucent);
        dialog.show();
    }

    public void onCancelClick(View view) {
        // Nothing is saved.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_layout);
        Toast.makeText(this, R.string.set_order, Toast.LENGTH_LONG).show();
        prefs = getSharedPreferences("cooltool", MODE_PRIVATE);
        TouchListView listView = (TouchListView)getListView();
        labels[0] = getResources().getString(R.string.show_cpu_load);
        labels[1] =  getResources().getString(R.string.show_cpu_frequency);
        labels[2] = getResources().getString(R.string.show_memory_usage);
        labels[3] = getResources().getString(R.string.time);
        labels[4] = getResources().getString(R.string.network_traffic_speed);
        labels[5] = getResources().getString(R.string.show_network);
        labels[6] = getResources().getString(R.string.wi_fi_signal);
        labels[7] = getResources().getString(R.string.battery);
        labels[8] = getResources().getString(R.string.battery_temperature);
        labels[9] = getResources().getString(R.string.battery_ma);
        labels[10] = getResources().getString(R.string.gsm_signal);
        labels[11] = getResources().getString(R.string.gps_satellites);
        // The stored order is item numbers separated by spaces. The default holds 13 tokens, the
        // last being the 12 that onSaveClick also appends, and only the first twelve are read.
        // Each of those must parse to 0..11, and fewer than twelve tokens would overrun the array.
        // With the default, row 0 shows labels[3], the time.
        String[] savedOrder = prefs.getString("labelsOrder", "3 7 0 1 2 8 6 4 5 10 11 9 12").split(" ");
        for (int i = 0; i < itemCount; i++) {
            order.add(labels[Integer.parseInt(savedOrder[i])]);
            prefixes[i] = prefs.getString("prefix" + i, App.defaultPrefixes[i]);
            postfixes[i] = prefs.getString("postfix" + i, App.defaultPostfixes[i]);
        }
        adapter = new LabelAdapter(this);
        setListAdapter(adapter);
        listView.setDropListener(touchListener);
    }

    public void onSaveClick(View view) {
        SharedPreferences.Editor editor = prefs.edit();
        String orderString = "";
        for (int i = 0; i < itemCount; i++) {
            editor.putString("prefix" + i, prefixes[i]);
            editor.putString("postfix" + i, postfixes[i]);
            // Row ids are written in list order, so a list showing items 3, 7, 0 ... yields "3 7 0
            // ... " with a trailing space before the 12 appended below.
            orderString = orderString + adapter.getItemId(i) + " ";
        }
        editor.putString("labelsOrder", orderString + String.valueOf(12));

        editor.putBoolean("labelsChanged", true);
        // commit writes synchronously, so the values are stored before the caller sees RESULT_OK.
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }
}
