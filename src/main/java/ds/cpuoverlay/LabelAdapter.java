package ds.cpuoverlay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Rows of the label list in display order. A row's prefix and postfix buttons open the edit
 * dialog for the label at that row.
 */
public class LabelAdapter extends BaseAdapter implements View.OnClickListener {
    private final CustomizeList list;

    public LabelAdapter(CustomizeList list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.order.size();
    }

    @Override
    public Object getItem(int position) {
        return list.order.get(position);
    }

    /**
     * The label's fixed index in labels, whatever its place in the list.
     */
    @Override
    public long getItemId(int position) {
        return Arrays.asList(list.labels).indexOf(list.order.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(list).inflate(R.layout.customize_row, parent, false);
            row.findViewById(R.id.customizeRowPrefix).setOnClickListener(this);
            row.findViewById(R.id.customizeRowPostfix).setOnClickListener(this);
        }
        ((TextView) row.findViewById(R.id.customizeRowLabel)).setText(list.order.get(position));
        // The buttons carry their row's position for onClick.
        row.findViewById(R.id.customizeRowPrefix).setTag(position);
        row.findViewById(R.id.customizeRowPostfix).setTag(position);
        return row;
    }

    @Override
    public void onClick(View view) {
        CustomizeList.showEditDialog(list, view.getId() == R.id.customizeRowPostfix, (Integer) view.getTag());
    }
}
