package ds.cpuoverlay;

import com.commonsware.cwac.tlv.TouchListView;

/**
 * Moves a dropped label to its new place in the list's order.
 */
public class TouchReorderListener implements TouchListView.DropListener {
    private final CustomizeList list;

    public TouchReorderListener(CustomizeList list) {
        this.list = list;
    }

    @Override
    public void drop(int from, int to) {
        String item = list.order.remove(from);
        list.order.add(to, item);
        list.adapter.notifyDataSetChanged();
    }
}
