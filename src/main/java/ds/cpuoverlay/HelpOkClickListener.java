package ds.cpuoverlay;

import android.view.View;

/**
 * OK of the help screen: closes it.
 */
public class HelpOkClickListener implements View.OnClickListener {
    private final HelpActivity activity;

    public HelpOkClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
