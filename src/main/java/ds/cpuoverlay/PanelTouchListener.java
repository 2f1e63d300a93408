package ds.cpuoverlay;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the panel: drag (pref dnd), snap to the edges on release (pref snap), and the
 * ticker that tells a long tap.
 */
public class PanelTouchListener implements View.OnTouchListener {
    private final MyService service;
    private int startX, startY;
    private float touchX, touchY;

    public PanelTouchListener(MyService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = service.layoutParams.x;
                startY = service.layoutParams.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                MyService.startTicker(service, startX, startY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (service.cpuText.dragEnabled) {
                    int x = startX + (int) (event.getRawX() - touchX);
                    int y = startY + (int) (event.getRawY() - touchY);
                    // Once the panel moves the touch is a drag, not a long tap.
                    if (x != service.layoutParams.x || y != service.layoutParams.y) {
                        MyService.stopTicker(service);
                        service.layoutParams.x = x;
                        service.layoutParams.y = y;
                        service.windowManager.updateViewLayout(service.panel, service.layoutParams);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                MyService.stopTicker(service);
                if (service.cpuText.snapEnabled) {
                    MyService.snapToEdges(service);
                }
                service.savePosition();
                break;
            default:
                break;
        }
        return true;
    }
}
