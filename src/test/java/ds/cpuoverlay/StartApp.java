/*
 * Drives the app under Robolectric, from the manifest's launcher activity to the overlay service
 * it starts, then renders views to files. The launcher class is found through the package manager,
 * the toggle click records a service start, and that recorded intent builds and starts MyService.
 * The main looper is pumped so posted updates reach the overlay's text view before it is read and
 * drawn.
 */
package ds.cpuoverlay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric (mvn test -Dtest=StartApp): opens the manifest's launcher entry,
 * switches the overlay on with the on/off toggle, lets it tick, and writes PNG pictures of the
 * settings screen and of the overlay panel under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// GpsStatus as the device serves it to this app; Robolectric refuses it on SDK 35.
@Config(shadows = OverlayTest.GpsShadow.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(launch, 0);
        // If the manifest declares no launcher activity, resolveActivity returns null and this
        // line throws.
        Class<? extends Activity> launcher = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        Activity settings = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work that setup posted to the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        settings.findViewById(R.id.ToggleButton1).performClick();
        // Robolectric only records startService, so the recorded intent is replayed into a
        // controller-built service with the same extras.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // Each round sleeps on the real clock so work on other threads can progress, then advances
        // the main looper by 100 ms: about 3 s in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        System.out.println("Overlay text: " + service.get().cpuText.getText());

        new File("target").mkdirs();
        save(settings.getWindow().getDecorView(), 480, 800, "target/settings.png");
        save(service.get().panel, 0, 0, "target/overlay.png");
        // Destroyed only after rendering, because the panel must still be live to draw.
        service.destroy();
    }

    private static void save(View view, int width, int height, String path) throws Exception {
        // A size of 0 lets the view choose its own size: settings is forced to 480x800, while the
        // panel wraps its content.
        view.measure(width == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap throws if the view measured to zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
