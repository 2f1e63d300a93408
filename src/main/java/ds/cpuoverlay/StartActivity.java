package ds.cpuoverlay;

import android.app.Activity;
import android.os.Bundle;

/**
 * What close and back hand over to: no screen of its own, it finishes at once.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
