package ds.cpuoverlay;

import android.text.Spannable;
import android.view.View;

/**
 * The refresh tick, run on CpuText.scheduler's thread: builds the text there and hands it to the
 * UI thread.
 */
public class UpdateTask implements Runnable {
    private final CpuText text;

    public UpdateTask(CpuText text) {
        this.text = text;
    }

    @Override
    public void run() {
        Spannable built = text.buildText();
        // The black list is checked here, off the UI thread; the UI thread only applies the result.
        boolean hide = text.blackListActive && CpuText.hasRunningBlacklistedApp(text);
        text.post(new ShowTextRunnable(text, built, hide));
    }

    /**
     * Sets the built text and redraws the background on the UI thread.
     */
    static class ShowTextRunnable implements Runnable {
        private final CpuText text;
        private final Spannable built;
        private final boolean hide;

        ShowTextRunnable(CpuText text, Spannable built, boolean hide) {
            this.text = text;
            this.built = built;
            this.hide = hide;
        }

        @Override
        public void run() {
            text.setText(built);
            CpuText.drawGraph(text);
            // The top process is read by a RefreshTask; its result shows on a later tick.
            if (text.showProcess) {
                CpuText.startRefreshTask(text);
            }
            if (text.blackListActive) {
                text.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
