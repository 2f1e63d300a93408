package ds.cpuoverlay;

import android.os.AsyncTask;

/**
 * Reads the top process off the UI thread and hands it to the panel's loading text.
 */
public class RefreshTask extends AsyncTask<Integer, Void, String> {
    private final CpuText text;

    public RefreshTask(CpuText text) {
        this.text = text;
    }

    @Override
    protected String doInBackground(Integer... params) {
        return CpuText.readTopProcess();
    }

    @Override
    protected void onPostExecute(String result) {
        text.processText = result;
        // Lets CpuText.startRefreshTask start the next read.
        App.taskRunning = false;
    }
}
