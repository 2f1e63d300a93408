/*
 * Backs the black list view with the apps BlackListLoader found; each row's tick is read fresh
 * from the black_list prefs in getView, so the click listener's toggles show on redraw.
 */
package ds.cpuoverlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The launchable apps of the black list, each checked while its package is in the black_list
 * prefs. count is how many rows show; 0 empties the list until the next load.
 */
public class BlackListAdapter extends BaseAdapter {
    private final MagicCPUActivity activity;
    private final List<ResolveInfo> apps;
    private final PackageManager pm;
    /**
     * Package-visible so the item click listener can add and remove keys; each key is a package
     * name.
     */
    final SharedPreferences blackList;
    /**
     * Not final: the switch listener sets it to 0 and calls notifyDataSetChanged to hide all rows
     * while apps is kept.
     */
    int count;

    public BlackListAdapter(MagicCPUActivity activity, List<ResolveInfo> apps) {
        this.activity = activity;
        this.apps = apps;
        this.pm = activity.getPackageManager();
        this.blackList = activity.getSharedPreferences("black_list", Context.MODE_PRIVATE);
        this.count = apps.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row of this layout or null; only null inflates a new one.
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null)
            row = (CheckedTextView) activity.getLayoutInflater().inflate(R.layout.settings_black_list_row, parent, false);
        ResolveInfo app = apps.get(position);
        row.setText(app.loadLabel(pm));
        // Only the key's presence counts, not its stored value.
        row.setChecked(blackList.contains(app.activityInfo.packageName));
        return row;
    }
}
