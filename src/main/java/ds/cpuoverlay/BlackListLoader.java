package ds.cpuoverlay;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Loads the launchable apps off the UI thread into the black list, then hides the progress bar
 * and shows the empty text when there are none.
 */
public class BlackListLoader extends AsyncTask<MagicCPUActivity, Void, List<ResolveInfo>> {
    private final MagicCPUActivity activity;
    private final ProgressBar bar;

    public BlackListLoader(MagicCPUActivity activity, ProgressBar bar) {
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    protected List<ResolveInfo> doInBackground(MagicCPUActivity... params) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        return params[0].getPackageManager().queryIntentActivities(launcher, 0);
    }

    @Override
    protected void onPostExecute(List<ResolveInfo> apps) {
        activity.blackListAdapter = new BlackListAdapter(activity, apps);
        activity.blackListView.setAdapter(activity.blackListAdapter);
        bar.setVisibility(View.GONE);
        // The empty text sits on the black list page beside the bar.
        if (apps.isEmpty())
            ((View) bar.getParent()).findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
    }
}
