package ds.cpuoverlay;

import android.content.Intent;

/**
 * Sends each joystick move to the overlay as a dpad_intent broadcast. Called on the UI thread
 * for the release and on the repeat task's thread while pressed.
 */
public class JoystickListener {
    private final MagicCPUActivity activity;

    public JoystickListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    /**
     * @param dx knob offset from the centre, in px
     * @param dy knob offset from the centre, in px
     * @param pressed false once, on release
     */
    public void onMove(int dx, int dy, boolean pressed) {
        Intent intent = new Intent("dpad_intent");
        intent.putExtra("dx", dx);
        intent.putExtra("dy", dy);
        intent.putExtra("pressed", pressed);
        activity.sendBroadcast(intent);
    }
}
