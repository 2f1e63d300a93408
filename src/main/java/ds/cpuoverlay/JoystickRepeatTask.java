package ds.cpuoverlay;

/**
 * Scheduled every 50 ms while the joystick is held: reports its current delta as pressed.
 */
public class JoystickRepeatTask implements Runnable {
    private final Joystick joystick;

    public JoystickRepeatTask(Joystick joystick) {
        this.joystick = joystick;
    }

    @Override
    public void run() {
        joystick.listener.onMove(joystick.deltaX, joystick.deltaY, true);
    }
}
