package ds.cpuoverlay;

/**
 * Runs after the exit animation: takes the panel and the edge view off the screen and drops the
 * service's references.
 */
public class DelayedCleanup implements Runnable {
    private final MyService service;

    public DelayedCleanup(MyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.windowManager.removeView(service.panel);
        service.windowManager.removeView(service.edgeView);
        MyService.clearPanel(service);
        MyService.clearEdgeView(service);
        MyService.clearWindowManager(service);
    }
}
