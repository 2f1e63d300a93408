package ds.cpuoverlay;

import android.content.Context;
import android.util.Log;

/**
 * Logs the trace of an uncaught exception, then hands it on to the handler it replaced.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final Context context;

    public CrashReporter(Thread.UncaughtExceptionHandler previousHandler, Context context) {
        this.previousHandler = previousHandler;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(context.getPackageName(), "Uncaught exception in " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, ex);
    }
}
