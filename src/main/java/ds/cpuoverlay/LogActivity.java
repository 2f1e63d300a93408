/*
 * Shows a log screen whose loading runs in a LogLoadTask started in onCreate. The task is
 * cancelled in onDestroy so its work can stop once the screen is gone.
 */
package ds.cpuoverlay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LogActivity extends Activity implements LabelHost
{
    private LogLoadTask loadTask;
    TextView logView;
    String[] labels = { "Time", "CPU", "Freq", "RAM", "Traffic", "Battery", "Current", "Temperature" };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);
        logView = (TextView) findViewById(R.id.logText);
        loadTask = new LogLoadTask(this);
        loadTask.execute();
    }

    @Override
    protected void onDestroy(){
        if (loadTask != null) {
            // Passing true lets the task's running thread be interrupted.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
