package ds.cpuoverlay;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
 * Task killer: kills the background processes of other apps and says how many.
 */
public class TaskKiller {

    static void kill(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = list.get(i);
            // Only background processes; visible apps and services (this overlay too) stay.
            if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                for (String packageName : info.pkgList) {
                    am.killBackgroundProcesses(packageName);
                }
                count++;
            }
        }
        Toast.makeText(context, context.getString(R.string.processes_killed, count), Toast.LENGTH_SHORT).show();
    }
}
