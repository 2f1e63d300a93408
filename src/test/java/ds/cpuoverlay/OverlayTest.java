/*
 * Robolectric tests that run the overlay service MyService in-process and check what its panel
 * shows and does. start() creates the service and shuts its refresh timer, so each test runs
 * refresh ticks itself through tick(), which runs an UpdateTask and then idles the paused main
 * looper so the posted text lands. Inputs come from prefs written before start, broadcasts,
 * Robolectric shadows for traffic, telephony, battery and processes, and GpsShadow for satellites;
 * results are read from the panel text, layout params and saved prefs. Static state in App and
 * GpsShadow is reset before each test and the timer stopped after it.
 */
package ds.cpuoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import ds.cpuoverlay.battery.CurrentReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * GpsShadow is installed for every test in the class, so the service's LocationManager calls land
 * in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayTest.GpsShadow.class)
public class OverlayTest {
    /** GpsStatus as a device serves it to this app (target SDK 22); Robolectric refuses it on SDK 35. */
    @Implements(LocationManager.class)
    public static class GpsShadow extends ShadowLocationManager {
        /**
         * status is set by gps() and returned by getGpsStatus; listeners collects what the service
         * registers so gps() can call them, and setUp empties it between tests.
         */
        static GpsStatus status;
        static final List<GpsStatus.Listener> listeners = new ArrayList<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // ArrayList.add always returns true, so registration always reports success.
            return listeners.add(listener);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            listeners.remove(listener);
        }

        /**
         * The argument is ignored; every call returns the one status object gps() built last.
         */
        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus unused) {
            return status;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private MyService service;

    /**
     * Tests write settings here before start() and read saved positions (xCoord, yCoord, xCoord2)
     * back from it.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("cooltool", 0);
    }

    private static void idle() {
        // The main looper is paused, so posted runnables and broadcast deliveries run only here;
        // 50 ms covers the short delays these tests rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Starts the overlay with the saved prefs and stops its timer (it may have ticked once): the test runs the ticks. */
    private MyService start() throws Exception {
        // Only create() runs, no start command.
        service = Robolectric.buildService(MyService.class).create().get();
        idle();
        // Idling first lets the timer's possible first tick finish before it is shut.
        quiet();
        return service;
    }

    private void quiet() throws Exception {
        // shutdown stops later ticks and awaitTermination waits for a running one, failing the
        // test after 10 s; tests call this again after each cooltool_intent broadcast so no timer
        // tick interleaves with the hand-run ticks.
        service.cpuText.scheduler.shutdown();
        assertTrue(service.cpuText.scheduler.awaitTermination(10, TimeUnit.SECONDS));
    }

    private String tick() {
        // buildText runs here on the test thread; the text is only set when idle() runs the posted
        // ShowTextRunnable, so reading earlier would return the previous tick's text.
        new UpdateTask(service.cpuText).run();
        idle();
        return service.cpuText.getText().toString();
    }

    /** The labels of a tick, rows joined. */
    private String shown() {
        // Collapses newlines and tab padding to single spaces, e.g. "Bat:99%\nCPU:5%" becomes
        // "Bat:99% CPU:5%"; trailing whitespace becomes one space, which is why patterns end with
        // a space.
        return tick().replaceAll("\\s+", " ");
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are equal; with no offset applied the raw coordinates equal x and y,
        // which PanelTouchListener uses for the drag delta.
        service.panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void longTap(int x, int y) {
        // Two ticks match the ticker: the first only counts, the second posts the long tap if the
        // layout position still equals (x, y); idle() then runs it.
        new TickTask(service, x, y).run();
        new TickTask(service, x, y).run();
        idle();
    }

    private static void gps(int used, int inView) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < inView; i++) {
            // Satellites get ids 1..inView and only the first used are marked as used in the fix,
            // e.g. gps(1, 2) gives two in view, one used.
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30, 45, 90, true, true, i < used, false, 0, false, 0);
        }
        // GpsStatus has no public constructor, so its static create is called by reflection with
        // the built GnssStatus.
        GpsShadow.status = ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
                from(GnssStatus.class, builder.build()), from(int.class, 0));
        for (GpsStatus.Listener listener : GpsShadow.listeners) {
            // Listeners are called directly with a satellite status event, as the location service
            // would.
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }

    private void signal(CellSignalStrength strength) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow hands the new strength to registered phone state listeners; idle() lets any
        // posted callback run.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(strength)).build());
        idle();
    }

    private void battery(int level, int scale, int tenthsC) {
        // Sticky, so a receiver registered later still gets it; level 45 of scale 50 gives
        // Bat:90%, and temperature is in tenths, so 368 shows as 36°C.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsC));
        idle();
    }

    private void processes(String name, int importance) {
        // Replaces the whole process list with one process of the given package and importance.
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, new String[] {name});
        info.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Before
    public void setUp() {
        // These statics outlive a test: clearing listeners drops the last service's GPS listener,
        // taskRunning false lets a new RefreshTask start, and zero bases make traffic totals equal
        // the raw counters.
        GpsShadow.listeners.clear();
        App.taskRunning = false;
        App.mobileRxBase = App.mobileTxBase = App.totalRxBase = App.totalTxBase = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Stops the timer so no tick touches the next test's state.
        if (service != null) quiet();
    }

    @Test
    public void overlayShowsChosenLabelsInOrderWithPlatesAndGraph() throws Exception {
        // labelsOrder lists label indices; reversed here so GPS (11) leads, the cell label with
        // prefix "S:" (10) follows, CPU (0) comes last and the top process (12) after it;
        // numOfRows 12 keeps each label on its own row.
        prefs().edit().putString("labelsOrder", "11 10 9 8 7 6 5 4 3 2 1 0 12").putString("prefix10", "S:")
                .putBoolean("showFreq", true).putBoolean("showKbps", true).putBoolean("showWifi", true)
                .putBoolean("showTemp", true).putBoolean("battCurrent", true).putBoolean("cellSignal", true)
                .putBoolean("showGps", true).putBoolean("showProcess", true).putBoolean("cpuPlate", true)
                .putBoolean("ramPlate", true).putInt("delayPos", 2).putInt("numOfRows", 12).commit();
        // Net totals mobile received plus sent: 300K + 200K shows Net:500K, and the rate is 0KB/s
        // with no earlier reading.
        ShadowTrafficStats.setMobileRxBytes(300 * 1024);
        ShadowTrafficStats.setMobileTxBytes(200 * 1024);
        // RefreshTask's background read runs inline on the calling thread; its onPostExecute still
        // waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        start();
        battery(45, 50, 368);
        // RSSI -73 dBm gives GSM raw 20, shown as 20*100/31, i.e. 64%.
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());
        tick();
        gps(1, 2);
        // The top process was read off the UI thread and shows from the next tick on.
        assertFalse(App.taskRunning);
        String top = service.cpuText.processText;
        assertFalse(top.equals("\n" + context.getString(R.string.loading_)));
        // The current label shows -1 mA when the device has no current file, otherwise any
        // integer.
        String mA = CurrentReader.getInstance() == null ? "-1" : "-?\\d+";
        String shown = shown();
        assertTrue(shown, shown.matches("GPS:1/2 S:64% " + mA + "mA 36°C Bat:90% WiFi:-?\\d+dBm Net:500K 0KB/s "
                + "\\d\\d:\\d\\d RAM:\\d+MB -?\\d+MHz CPU:\\d+% " + Pattern.quote(top.trim()) + " "));
        // delayPos 2 selects a 2000 ms refresh.
        assertEquals(2000, service.cpuText.refreshMs);
        // Two plates left of the text, the CPU history graph behind it.
        assertEquals(2 * (service.cpuText.plateWidth + 1) + 4, service.cpuText.getPaddingLeft());
        // Two plates of plateWidth plus one pixel each, plus 4 px, pad the text on the left.
        assertTrue(service.cpuText.getBackground() instanceof BitmapDrawable);
        // Each tick adds a CPU sample; the two ticks run so far give at least two.
        assertTrue(service.cpuText.history.size() >= 2);
    }

    @Test
    public void newSettingsReachRunningOverlay() throws Exception {
        start();
        // With default settings the row shows time, battery, CPU and RAM in that order.
        assertTrue(shown().matches("\\d\\d:\\d\\d Bat:99% CPU:\\d+% RAM:.*"));
        // labelsChanged makes the service reread order and prefixes on the cooltool_intent
        // broadcast; it clears the flag afterwards, as the last assertion checks.
        prefs().edit().putBoolean("showCpu", false).putString("labelsOrder", "7 3 0 1 2 8 6 4 5 10 11 9 12")
                .putString("prefix7", "B:").putBoolean("labelsChanged", true).commit();
        send(new Intent("cooltool_intent"));
        quiet();
        assertTrue(shown().matches("B:99% \\d\\d:\\d\\d RAM:\\d+MB N/A "));
        assertFalse(prefs().getBoolean("labelsChanged", true));
    }

    @Test
    public void panelDragSnapsKeepsPositionPerOrientationAndLongTapRunsAction() throws Exception {
        // Long tap action 2 toggles the opacity, checked at the end of this test.
        prefs().edit().putInt("longtapAction2", 2).commit();
        start();
        // Start at (0, 0) moved by (100, 150) saves (100, 150).
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 250);
        touch(MotionEvent.ACTION_UP, 200, 250);
        assertEquals(100, prefs().getInt("xCoord", -1));
        assertEquals(150, prefs().getInt("yCoord", -1));
        // Within 25 px of the left edge it snaps there.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The panel moves from x 100 to 10, within 25 px of the left edge, so release saves 0.
        touch(MotionEvent.ACTION_MOVE, 10, 100);
        touch(MotionEvent.ACTION_UP, 10, 100);
        assertEquals(0, prefs().getInt("xCoord", -1));

        // Landscape keeps its own position under xCoord2, leaving the portrait xCoord at 0;
        // turning back to portrait restores (0, 150).
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(context.getResources().getConfiguration());
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertEquals(200, prefs().getInt("xCoord2", -1));
        assertEquals(0, prefs().getInt("xCoord", -1));
        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(context.getResources().getConfiguration());
        assertEquals(0, service.layoutParams.x);
        assertEquals(150, service.layoutParams.y);

        // Held still for a second: the long tap action (toggle opacity) runs.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The ticker shuts its own scheduler after the long tap fires, so termination marks the
        // second tick.
        assertTrue(service.scheduler.awaitTermination(5, TimeUnit.SECONDS));
        idle();
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(20, service.cpuText.textAlpha);

        // A touch the system cancels, then a new one: the first ticker stops.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        ScheduledThreadPoolExecutor first = service.scheduler;
        // ACTION_CANCEL is not handled by PanelTouchListener, so the ticker keeps running until
        // the next ACTION_DOWN starts a new one and the old scheduler is shut.
        touch(MotionEvent.ACTION_CANCEL, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        assertTrue(first.isShutdown());
        touch(MotionEvent.ACTION_UP, 50, 50);
    }

    @Test
    public void joystickMovesPanelAndReleaseKeepsIt() throws Exception {
        start();
        // While pressed, dpad_intent moves the panel by (dx, dy) without saving it.
        send(new Intent("dpad_intent").putExtra("dx", 30).putExtra("dy", 40).putExtra("pressed", true));
        assertEquals(30, service.layoutParams.x);
        assertEquals(40, service.layoutParams.y);
        // Large moves clamp to the screen: x to screenWidth minus the panel width, y to 0; the
        // saved xCoord is still the earlier 0.
        send(new Intent("dpad_intent").putExtra("dx", 5000).putExtra("dy", -500).putExtra("pressed", true));
        int x = service.screenWidth - service.panel.getWidth();
        assertEquals(x, service.layoutParams.x);
        assertEquals(0, service.layoutParams.y);
        assertEquals(0, prefs().getInt("xCoord", -1));
        // Releasing saves the clamped position.
        send(new Intent("dpad_intent").putExtra("dx", 5000).putExtra("dy", -500).putExtra("pressed", false));
        assertEquals(x, service.layoutParams.x);
        assertEquals(x, prefs().getInt("xCoord", -1));
    }

    @Test
    public void screenOffPausesUpdatesScreenOnResumes() throws Exception {
        // Built without start(), so the refresh timer is still running; tearDown stops whatever
        // runs at the end.
        service = Robolectric.buildService(MyService.class).create().get();
        assertFalse(service.cpuText.scheduler.isShutdown());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(service.cpuText.scheduler.isShutdown());
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(service.cpuText.scheduler.isShutdown());
    }

    @Test
    public void blackListedAppInFrontHidesPanel() throws Exception {
        // The black list is its own prefs file keyed by package name.
        context.getSharedPreferences("black_list", 0).edit().putBoolean("com.example.game", true).commit();
        processes("com.example.game", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        start();
        tick();
        // With blackListActivate off the panel stays visible though the listed app is in front.
        assertEquals(View.VISIBLE, service.cpuText.getVisibility());
        prefs().edit().putBoolean("blackListActivate", true).commit();
        send(new Intent("cooltool_intent"));
        quiet();
        tick();
        assertEquals(View.INVISIBLE, service.cpuText.getVisibility());
        // Once the app drops to the background the next tick shows the panel again.
        processes("com.example.game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        tick();
        assertEquals(View.VISIBLE, service.cpuText.getVisibility());
    }

    @Test
    public void fullScreenHidesPanelWhileOptionOn() throws Exception {
        prefs().edit().putBoolean("fullScreenHide", true).commit();
        start();
        // The edge view spans the whole screen height only in full screen.
        assertEquals(service.screenHeight, service.edgeView.getHeight());
        assertEquals(View.INVISIBLE, service.panel.getVisibility());
        // A 25 px top offset makes the edge view shorter than the screen, and the next global
        // layout shows the panel.
        service.edgeView.layout(0, 25, 1, service.screenHeight);
        service.edgeView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, service.panel.getVisibility());
        prefs().edit().putBoolean("fullScreenHide", false).commit();
        // With the option off, full height no longer hides the panel; the pref is read without a
        // broadcast.
        service.edgeView.layout(0, 0, 1, service.screenHeight);
        service.edgeView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, service.panel.getVisibility());
    }

    @Test
    public void trafficResetBasesSurviveRestart() throws Exception {
        // As the reset keeps them; a restart loads them again.
        prefs().edit().putLong("mobileRxBase", 100 * 1024).putLong("mobileTxBase", 50 * 1024).commit();
        ((App) context).onCreate();
        ShadowTrafficStats.setMobileRxBytes(400 * 1024);
        ShadowTrafficStats.setMobileTxBytes(250 * 1024);
        start();
        assertTrue(shown().contains("Net:500K"));
    }

    @Test
    public void trafficRateAndCounterReset() throws Exception {
        prefs().edit().putBoolean("showKbps", true).putInt("delayPos", 2).commit();
        App.mobileRxBase = 100 * 1024;
        ShadowTrafficStats.setMobileRxBytes(400 * 1024);
        ShadowTrafficStats.setMobileTxBytes(0);
        start();
        // 400K minus the 100K base gives Net:300K; no earlier reading gives 0KB/s.
        assertTrue(shown().contains("0KB/s Net:300K"));
        // 20 KB in a 2 s refresh.
        ShadowTrafficStats.setMobileRxBytes(420 * 1024);
        // 20 KB more over a 2 s refresh is 10KB/s; the total rises to 320K.
        assertTrue(shown().contains("10KB/s Net:320K"));
        // A counter below its base (e.g. after a reboot): bases are taken anew, totals start at 0.
        ShadowTrafficStats.setMobileRxBytes(50 * 1024);
        // This tick shows N/A and takes the current 50K as the new base.
        assertTrue(tick().contains("N/A"));
        assertEquals(50 * 1024, App.mobileRxBase);
        ShadowTrafficStats.setMobileRxBytes(70 * 1024);
        // 70K minus the 50K base gives Net:20K, and 20 KB over 2 s gives 10KB/s.
        assertTrue(shown().contains("10KB/s Net:20K"));
    }

    @Test
    public void debugWritesAveragesToLogAtInterval() throws Exception {
        // Refresh 0.5 s.
        prefs().edit().putBoolean("debug", true).putInt("logInterval", 0).putInt("delayPos", 0).commit();
        ShadowTrafficStats.setMobileRxBytes(1000 * 1024);
        start();
        battery(45, 50, 368);
        // logInterval 0 selects a 10 s log interval, so the first tick writes no row.
        assertEquals(10, service.cpuText.logIntervalSec);
        tick();
        Cursor rows = new LogDatabaseHelper(context).getReadableDatabase().rawQuery("SELECT * FROM Log", null);
        assertEquals(0, rows.getCount());
        // The interval has passed; 50 KB came in over the 0.5 s refresh (100 KB/s).
        service.cpuText.logIntervalSec = 0;
        ShadowTrafficStats.setMobileRxBytes(1050 * 1024);
        Thread.sleep(5);
        tick();
        rows = new LogDatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT Battery, Temperature, CPU, Time, Traffic FROM Log", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Battery 90 and temperature 36 come from the battery() broadcast; traffic is stored as
        // 50, half the 100 KB/s of the last tick.
        assertEquals(90, rows.getInt(0));
        assertEquals(36, rows.getInt(1));
        assertTrue(rows.getInt(2) >= 0 && rows.getInt(2) <= 100);
        assertEquals(50, rows.getInt(4));
    }

    @Test
    public void alarmStartsOverlayOnlyWithAutostart() {
        Application app = (Application) context;
        // The boot broadcast only starts AlarmService; that service decides whether the overlay
        // starts.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
        for (boolean autostart : new boolean[] {false, true}) {
            prefs().edit().putBoolean("autostart", autostart).commit();
            ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
            Intent started = shadowOf(app).getNextStartedService();
            // MyService starts only with autostart on, and AlarmService stops itself either way.
            assertEquals(autostart, started != null && MyService.class.getName().equals(started.getComponent().getClassName()));
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        }
    }

    @Test
    public void labelTextAndWrapping() throws Exception {
        prefs().edit().putBoolean("showCpu", false).putBoolean("showMem", false).putBoolean("showTime", false)
                .putBoolean("showTemp", true).putBoolean("fahrenheits", true).putBoolean("tabulation", true)
                .putInt("numOfRows", 1).putString("prefix7", "Battery:").commit();
        ShadowTrafficStats.setMobileRxBytes(1536 * 1024);
        ShadowTrafficStats.setMobileTxBytes(0);
        start();
        // Padded to 8 columns, 16 when longer; two rows.
        assertEquals("Battery:99%     \n68°F    Net:1.5M", tick());
        // A postfix of "false" drops the unit, so temperature shows 68 and traffic 1.5; without
        // tabulation labels end with one space.
        prefs().edit().putBoolean("tabulation", false).putString("postfix8", "false").putString("postfix5", "false")
                .putString("prefix7", "B:").putBoolean("labelsChanged", true).commit();
        send(new Intent("cooltool_intent"));
        quiet();
        assertEquals("B:99% \n68 Net:1.5 ", tick());
    }

    @Test
    public void getPercentScalesAndClamps() throws Exception {
        CpuText text = start().cpuText;
        text.currentFreq = 750;
        text.maxFreq = 1500;
        text.freeRamMb = 540;
        text.totalRamMb = 1200;
        text.rxRate = 20480;
        text.txRate = 5120;
        text.wifiRssi = -60;
        text.temperatureC = 37;
        text.cellSignalRaw = 15;
        text.satellitesUsed = 3;
        // expected[i] is the percent for index i + 1: frequency 750 of 1500 gives 50, and GSM raw
        // 15 gives 15*100/31, i.e. 48.
        int[] expected = {50, 50, 50, 40, 99, 48, 48, 70};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("index " + (i + 1), expected[i], text.getPercent(i + 1, -1));
        }
        text.maxFreq = -1;
        text.rxRate = 102400;
        text.temperatureC = 10;
        text.cellSignalRaw = 99;
        text.satellitesUsed = 12;
        // Out-of-range inputs clamp: maxFreq -1 gives 0, a rate of 100 KB/s caps at 100, and 10°C,
        // raw 99 and 12 satellites each give 0.
        assertEquals(0, text.getPercent(1, -1));
        assertEquals(100, text.getPercent(3, -1));
        assertEquals(0, text.getPercent(6, -1));
        assertEquals(0, text.getPercent(7, -1));
        assertEquals(0, text.getPercent(8, -1));
    }

    @Test
    public void cellSignalAndGpsFigures() throws Exception {
        // backDraw 8 draws the GPS graph and showNet off removes the traffic label.
        prefs().edit().putBoolean("cellSignal", true).putBoolean("showGps", true).putInt("backDraw", 8)
                .putBoolean("showNet", false).commit();
        start();
        // RSSI -83 dBm gives GSM raw 15, i.e. 48%.
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build());
        assertTrue(tick().contains("Cell:48%"));
        // CDMA gives dBm: -86 dBm is 50 %.
        signal((CellSignalStrength) ReflectionHelpers.callConstructor(CellSignalStrengthCdma.class, from(int.class, -86),
                from(int.class, -100), from(int.class, -86), from(int.class, -100), from(int.class, 5)));
        assertTrue(tick().contains("Cell:50%"));
        ServiceState state = new ServiceState();
        // Out of service sets cellSignalInvalid, so the cell label shows N/A.
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
        idle();
        assertTrue(tick().contains("N/A"));

        // Graph mode 8 takes one sample per status.
        gps(3, 7);
        // One status adds one sample, the satellites used (3).
        assertEquals(Collections.singletonList(3), service.cpuText.history);
        assertTrue(tick().contains("GPS:3/7"));
        // No status for over 3 s: counts and samples are cleared.
        service.cpuText.lastGpsStatus -= 4000;
        assertTrue(tick().contains("GPS:0/0"));
        assertTrue(service.cpuText.history.isEmpty());
    }

    @Test
    public void longTapOpacityToggleAndRestore() throws Exception {
        // The saved alpha is 55 and the background blue, so each toggle's effect is visible.
        prefs().edit().putInt("longtapAction2", 2).putInt("textAlpha", 55).putInt("backColorInt", Color.BLUE).commit();
        CpuText text = start().cpuText;
        int back = text.backgroundColor;
        longTap(0, 0);
        // The first toggle dims text and bars to 20 and the background to alpha 0.
        assertEquals(20, text.textAlpha);
        assertEquals(20, text.barAlpha);
        assertEquals(Color.argb(0, 0, 0, 255), text.backgroundColor);
        // The panel moved since the touch began: no long tap.
        longTap(5, 5);
        assertEquals(20, text.textAlpha);
        longTap(0, 0);
        // The second toggle sets alpha 200 and restores the background colour.
        assertEquals(200, text.textAlpha);
        assertEquals(back, text.backgroundColor);
        // New settings drop the toggle: the next long tap dims again.
        longTap(0, 0);
        // A settings broadcast after the dimming long tap brings alpha 200 back, and the next long
        // tap dims again.
        send(new Intent("cooltool_intent"));
        quiet();
        assertEquals(200, text.textAlpha);
        longTap(0, 0);
        assertEquals(20, text.textAlpha);
    }

    @Test
    public void longTapTaskKillerKillsOtherBackgroundApps() throws Exception {
        // Long tap action 1 is the task killer.
        prefs().edit().putInt("longtapAction2", 1).commit();
        processes("com.example.front", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        start();
        longTap(0, 0);
        // A foreground process is left alone, so the toast reports 0.
        assertEquals(context.getString(R.string.processes_killed, 0), ShadowToast.getTextOfLatestToast());
        processes("com.example.idle", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        longTap(0, 0);
        assertEquals(context.getString(R.string.processes_killed, 1), ShadowToast.getTextOfLatestToast());
        // The killed package is recorded by the ActivityManager shadow.
        assertEquals("com.example.idle",
                shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void stoppingOverlayTakesPanelOffScreen() throws Exception {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        service = controller.get();
        View panel = service.panel;
        idle();
        // Before destroy the panel is attached to a window.
        assertTrue(panel.getWindowToken() != null);
        controller.destroy();
        // 600 ms lets any delayed removal on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(panel.getWindowToken());
        // After destroy the service drops its panel and window manager references.
        assertNull(service.panel);
        assertNull(service.windowManager);
    }
}
