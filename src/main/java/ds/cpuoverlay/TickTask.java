package ds.cpuoverlay;

/**
 * One tick of the touch ticker; the second tick with the panel not moved is a long tap.
 */
public class TickTask implements Runnable {
    private final MyService service;
    private final int x;
    private final int y;

    public TickTask(MyService service, int x, int y) {
        this.service = service;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // The first tick runs at the touch itself, the second one second later.
        service.tickCount++;
        if (service.tickCount > 1 && service.layoutParams.x == x && service.layoutParams.y == y) {
            MyService.stopTicker(service);
            service.handler.post(new LongTapRunnable(service));
        }
    }

    /**
     * Runs the long tap action on the service's handler thread.
     */
    static class LongTapRunnable implements Runnable {
        private final MyService service;

        LongTapRunnable(MyService service) {
            this.service = service;
        }

        @Override
        public void run() {
            MyService.performLongTapAction(service);
        }
    }
}
