package ds.cpuoverlay;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layouts of the 1-px edge view: it spans the whole screen height only in full screen, where the
 * panel hides while pref fullScreenHide is on.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MyService service;

    public LayoutListener(MyService service) {
        this.service = service;
    }

    @Override
    public void onGlobalLayout() {
        boolean fullScreen = service.edgeView.getHeight() == service.screenHeight;
        if (service.prefs.getBoolean("fullScreenHide", false) && fullScreen) {
            service.panel.setVisibility(View.INVISIBLE);
        } else {
            service.panel.setVisibility(View.VISIBLE);
        }
    }
}
