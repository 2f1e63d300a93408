package ds.cpuoverlay;

/**
 * Moves a dropped label to its new place in the list's order.
 */
public class TouchReorderListener implements com.commonsware.cwac.tlv.e {
    private final CustomizeList list;

    public TouchReorderListener(CustomizeList list) {
        this.list = list;
    }

    @Override
    public void a(int from, int to) {
        String item = list.order.remove(from);
        list.order.add(to, item);
        list.adapter.notifyDataSetChanged();
    }
}
