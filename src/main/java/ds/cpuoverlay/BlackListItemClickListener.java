package ds.cpuoverlay;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

/**
 * A tap on an app of the black list adds its package to the black_list prefs, or removes it
 * when it is there. The overlay compares these keys with the running process names, which are
 * the package names.
 */
public class BlackListItemClickListener implements AdapterView.OnItemClickListener {
    private final MagicCPUActivity activity;

    public BlackListItemClickListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlackListAdapter adapter = activity.blackListAdapter;
        String packageName = ((ResolveInfo) adapter.getItem(position)).activityInfo.packageName;
        boolean listed = adapter.blackList.contains(packageName);
        if (listed)
            adapter.blackList.edit().remove(packageName).commit();
        else
            adapter.blackList.edit().putBoolean(packageName, true).commit();
        ((CheckedTextView) view).setChecked(!listed);
    }
}
