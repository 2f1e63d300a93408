package ds.cpuoverlay;

/**
 * Runs once the screen has settled after onCreate; from then on changes are saved.
 */
public class DelayedInitRunnable implements Runnable {
    private final MagicCPUActivity activity;

    public DelayedInitRunnable(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.settingsLoaded = true;
    }
}
