package ds.cpuoverlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Commands to the running overlay: new settings, joystick moves and screen on/off.
 */
public class CommandReceiver extends BroadcastReceiver {
    /** dpad_intent extras: the joystick delta in px and whether it is still pressed. */
    static final String EXTRA_DX = "dx";
    static final String EXTRA_DY = "dy";
    static final String EXTRA_PRESSED = "pressed";

    private final MyService service;

    public CommandReceiver(MyService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("cooltool_intent".equals(action)) {
            service.applySettings();
        } else if ("dpad_intent".equals(action)) {
            if (intent.getBooleanExtra(EXTRA_PRESSED, false)) {
                // Moves by the delta, keeping the whole panel on screen.
                int x = service.layoutParams.x + intent.getIntExtra(EXTRA_DX, 0);
                int y = service.layoutParams.y + intent.getIntExtra(EXTRA_DY, 0);
                service.layoutParams.x = Math.max(0, Math.min(x, service.screenWidth - service.panel.getWidth()));
                service.layoutParams.y = Math.max(0, Math.min(y, service.screenHeight - service.panel.getHeight()));
                service.windowManager.updateViewLayout(service.panel, service.layoutParams);
            } else {
                // release
                service.savePosition();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            service.cpuText.setUpdatesEnabled(false);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            service.cpuText.setUpdatesEnabled(true);
        }
    }
}
