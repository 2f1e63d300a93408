/*
 * Drives MagicCPUActivity through its pager pages, dialogs, options and context menus, and checks
 * what it stores in the "cooltool" preferences and which services, activities and broadcasts it
 * starts. open() launches the screen through the launcher intent and advances the main looper 300
 * ms so delayed setup has run; view() turns the pager so a page's views are attached before use.
 * serviceRunning() fakes the running-services list, and the tests show that broadcasts to the
 * overlay and overlay restarts depend on it. Work the screen does on its own threads, such as the
 * joystick repeat, black-list loading and sharing, is polled for with real sleeps. The
 * FrameworkDialogs shadow applies to every test, so showDialog runs the framework's code.
 */
package ds.cpuoverlay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The settings screen as Robolectric runs it: its pages, toggles, dialogs, menus and the
 * preferences and broadcasts it leaves for the overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.FrameworkDialogs.class)
public class SettingsTest {
    /**
     * Robolectric's showDialog prepares a dialog before creating its content, so an AlertDialog
     * has no buttons yet in onPrepareDialog; this runs the framework's own showDialog instead.
     */
    @Implements(Activity.class)
    public static class FrameworkDialogs extends ShadowActivity {
        /**
         * The activity instance this shadow wraps; Robolectric injects it.
         */
        @RealObject
        Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The reflector calls Activity's own showDialog directly, which skips this shadow and
            // so cannot recurse into it.
            return reflector(DirectShowDialog.class, real).showDialog(id, args);
        }
    }

    /**
     * direct = true makes reflector calls reach the real method rather than the shadow that stands
     * over it.
     */
    @ForType(value = Activity.class, direct = true)
    interface DirectShowDialog {
        boolean showDialog(int id, Bundle args);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Set by open() or by a test directly; view() looks up views in this activity.
     */
    private MagicCPUActivity activity;

    @After
    public void restoreHandler() {
        // The screen installs its own default handler, as uncaughtExceptionIsLoggedAndHandedOn
        // shows, and restoring it keeps that handler out of later tests.
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("cooltool", Context.MODE_PRIVATE);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen from the manifest's launcher entry and lets DelayedInitRunnable run. */
    private MagicCPUActivity open() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Fails when the launcher entry resolves to some other activity, so the screen is opened
        // exactly as a user would open it.
        assertEquals(MagicCPUActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        activity = Robolectric.buildActivity(MagicCPUActivity.class, launch).setup().get();
        // The 300 ms let the delayed initialisation run; before it, changes are not saved (see
        // changesAreSavedOnceSettledAndBroadcastToARunningOverlay).
        idle(300);
        return activity;
    }

    private void serviceRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, MyService.class);
            list.add(info);
        }
        // An empty list means no overlay service is running; otherwise MyService is the only
        // entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** Shows page n, so its views are attached, and returns the view with the id. */
    private <T extends View> T view(int page, int id) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // No smooth scroll, so the page is current at once; the short idle lets the pager attach
        // its views.
        idle(10);
        return (T) activity.findViewById(id);
    }

    private int broadcasts(String action) {
        int n = 0;
        // Counts every broadcast the app has sent so far, so callers compare counts taken before
        // and after an action.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                n++;
        return n;
    }

    private AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clicks the button on the latest AlertDialog, which must be showing; the idle lets any
        // posted dismiss or follow-up run.
        dialog.getButton(button).performClick();
        idle(10);
        return dialog;
    }

    private String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private MenuItem menuItem(Menu menu, int id) {
        // Runs the item as if the user had chosen it, then returns it so the caller can read its
        // updated title.
        menu.performIdentifierAction(id, 0);
        idle(10);
        return menu.findItem(id);
    }

    @Test
    public void opensWithPagesSettingsTabsAndAboutOncePerVersion() {
        // Stored values that the screen must show once it opens, each on its own page.
        prefs().edit().putBoolean("showNet", true).putInt("backDraw", 3).putInt("netBandwidth", 77)
                .putInt("textColorInt", 0xFF123456).commit();
        open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Seven pages, index 0 to 6; later tests use pages 0, 1, 3, 4, 5 and 6.
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(((CheckBox) view(1, R.id.showNetCheck)).isChecked());
        assertEquals(3, ((Spinner) view(0, R.id.backDrawSpinner)).getSelectedItemPosition());
        assertEquals("77", ((EditText) view(4, R.id.bandwidthEdit)).getText().toString());
        assertEquals(0xFF123456, ((ColorDrawable) ((View) view(0, R.id.textColorImage)).getBackground()).getColor());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        String[] titles = app.getResources().getStringArray(R.array.settings_page_titles);
        assertEquals(7, tabs.getChildCount());
        for (int i = 0; i < 7; i++)
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        // A swipe ends in the pager's page change; the tab strip follows it.
        pager.setCurrentItem(5);
        // setCurrentItem without false scrolls smoothly, so 500 ms let the scroll settle before
        // the tab state is checked.
        idle(500);
        assertTrue(tabs.getChildAt(5).isSelected());
        assertFalse(tabs.getChildAt(4).isSelected());

        // The about box shows on the first start of this version, with the store link, and
        // its OK closes it.
        Dialog about = ShadowDialog.getLatestDialog();
        // No "version" was stored, so opening counted as the first start of this version and
        // showed the about box.
        assertNotNull(about);
        Spanned text = (Spanned) ((TextView) about.findViewById(R.id.aboutText)).getText();
        // The changelog span opens the store link whatever view it is given, here null.
        text.getSpans(0, text.length(), ChangelogSpan.class)[0].onClick(null);
        assertEquals(LabelHost.links[1], nextActivity().getDataString());
        about.findViewById(R.id.aboutOK).performClick();
        assertFalse(about.isShowing());
        // OK stores the current version, so later starts find it and skip the box.
        assertEquals("1.0", prefs().getString("version", null));
        int shown = ShadowDialog.getShownDialogs().size();
        // A second screen built after that adds no dialog, since the version is now stored.
        Robolectric.buildActivity(MagicCPUActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void toggleStartsAndStopsTheOverlay() {
        open();
        View toggle = activity.findViewById(R.id.ToggleButton1);
        // The first click starts MyService and the second stops it.
        toggle.performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        toggle.performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changesAreSavedOnceSettledAndBroadcastToARunningOverlay() {
        serviceRunning(true);
        // Built without open(), so the 300 ms delay has not yet passed when the first click lands.
        activity = Robolectric.buildActivity(MagicCPUActivity.class).setup().get();
        // Before the screen has settled nothing is written.
        ((CheckBox) view(1, R.id.showCpuCheck)).performClick();
        assertFalse(prefs().contains("showCpu"));
        idle(300);
        // Taken after settling, so each later change can be counted from this base.
        int sent = broadcasts("cooltool_intent");

        ((CheckBox) view(1, R.id.showCpuCheck)).performClick();
        // This second click is stored, and the stored value is true.
        assertTrue(prefs().getBoolean("showCpu", false));
        SeekBar size = view(3, R.id.sizeSeek);
        size.setProgress(9);
        // The seek bar is saved when tracking stops; setProgress alone does not call the listener.
        activity.onStopTrackingTouch(size);
        assertEquals(9, prefs().getInt("size", 0));
        ((Spinner) view(0, R.id.rowsSpinner)).setSelection(3);
        // The spinner reports its selection through a posted callback, hence the idle before
        // reading the saved value.
        idle(100);
        assertEquals(3, prefs().getInt("numOfRows", 0));
        ((CheckBox) view(4, R.id.autoResizeCheck)).performClick();
        assertFalse(prefs().getBoolean("autoResize", true));
        // Turning off auto-resize changes the width label to the width_ string.
        assertEquals(app.getString(R.string.width_), ((TextView) view(3, R.id.widthText)).getText().toString());
        ((EditText) view(4, R.id.bandwidthEdit)).setText("1234");
        assertEquals(1234, prefs().getInt("netBandwidth", 0));
        // At least one broadcast per change after the base: check box, size, rows, auto-resize and
        // bandwidth; >= allows for any others sent along the way.
        assertTrue(broadcasts("cooltool_intent") >= sent + 5);

        // With the overlay off the change is only saved.
        serviceRunning(false);
        sent = broadcasts("cooltool_intent");
        ((CheckBox) view(4, R.id.dndCheck)).performClick();
        assertFalse(prefs().getBoolean("dnd", true));
        // Saved, but with no running overlay nothing is broadcast.
        assertEquals(sent, broadcasts("cooltool_intent"));
    }

    private void pick(View button, int swatch) {
        button.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) chooser.findViewById(R.id.paletteRows);
        ((ViewGroup) rows.getChildAt(swatch / 4)).getChildAt(swatch % 4).performClick();
        // Choosing a swatch closes the chooser.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void coloursGoToTheirLabels() {
        open();
        int[] palette = app.getResources().getIntArray(R.array.settings_palette);
        pick(view(0, R.id.textColorButton), 4);
        assertEquals(palette[4], prefs().getInt("textColorInt", 0));
        // The general text colour is also written to every per-label colour, keys 0colorView to
        // 12colorView.
        for (int j = 0; j < 13; j++)
            assertEquals(palette[4], prefs().getInt(j + "colorView", 0));
        assertEquals(palette[4], ((ColorDrawable) ((View) view(0, R.id.textColorImage)).getBackground()).getColor());

        pick(view(0, R.id.backColorButton), 11);
        assertEquals(palette[11], prefs().getInt("backColorInt", 0));
        assertEquals(palette[11], ((ColorDrawable) ((View) view(0, R.id.backColorImage)).getBackground()).getColor());
        // Choosing a background colour leaves the text colour untouched.
        assertEquals(palette[4], prefs().getInt("textColorInt", 0));

        pick(view(1, R.id.colorView5), 8);
        // A per-label swatch changes only that label; its neighbours keep the general colour.
        assertEquals(palette[8], prefs().getInt("5colorView", 0));
        assertEquals(palette[4], prefs().getInt("4colorView", 0));
        assertEquals(palette[4], prefs().getInt("6colorView", 0));
    }

    @Test
    public void joystickSendsMovesWhilePressedAndARelease() throws Exception {
        open();
        Joystick joystick = view(0, R.id.joystick1);
        int cx = joystick.getWidth() / 2, cy = joystick.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Pressed 5 pixels right of and 3 above the centre, so the delta sent is dx 5, dy -3.
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + 5, cy - 3, 0));
        // The repeat task reports the delta as pressed from its own thread.
        boolean moved = false;
        // Polls for up to 150 × 20 ms, about three seconds, because the repeat runs on the
        // joystick's own thread.
        for (int i = 0; i < 150 && !moved; i++) {
            Thread.sleep(20);
            // The broadcast list is copied because the repeat thread can add to it while it is
            // read.
            for (Intent sent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
                moved |= "dpad_intent".equals(sent.getAction()) && sent.getBooleanExtra("pressed", false)
                        && sent.getIntExtra("dx", 0) == 5 && sent.getIntExtra("dy", 0) == -3;
        }
        assertTrue(moved);

        // Release sends one more dpad_intent with pressed false and the last delta.
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx + 5, cy - 3, 0));
        boolean released = false;
        for (Intent sent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
            released |= "dpad_intent".equals(sent.getAction()) && !sent.getBooleanExtra("pressed", true)
                    && sent.getIntExtra("dx", 0) == 5 && sent.getIntExtra("dy", 0) == -3;
        assertTrue(released);

        // A gesture the system cancels, then a new touch: the first repeat task stops.
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The executor that runs the repeat for this press, read from a private field by name.
        ScheduledThreadPoolExecutor first = ReflectionHelpers.getField(joystick, "executor");
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, cx, cy, 0));
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The cancel and the new press left the first executor shut down, so its repeat no longer
        // runs.
        assertTrue(first.isShutdown());
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    private ListView loadedList() throws Exception {
        ListView list = view(5, R.id.listView1);
        // The app list loads off the main thread, so this sleeps and drains the looper until rows
        // arrive or about 300 rounds have passed; the list comes back empty if they never do.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            idle(10);
        }
        return list;
    }

    @Test
    public void blackListLoadsTogglesAndRefreshes() throws Exception {
        open();
        // With the black list off, refresh shows this toast instead of loading.
        activity.onBlackListRefresh(null);
        assertEquals(app.getString(R.string.activate_black_list_first_), ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(5, R.id.blackListCheck)).performClick();
        assertTrue(prefs().getBoolean("blackListActivate", false));
        ListView list = loadedList();
        // The progress view is gone once the list has loaded.
        assertEquals(View.GONE, ((View) view(5, R.id.empty_progress)).getVisibility());
        // The app's own launcher entry is the launchable app here.
        int pos = 0;
        assertEquals(1, list.getAdapter().getCount());
        CheckedTextView row = (CheckedTextView) list.getAdapter().getView(pos, null, list);
        SharedPreferences blackList = app.getSharedPreferences("black_list", 0);
        list.performItemClick(row, pos, pos);
        // A row click toggles the app's package name in the separate "black_list" preferences and
        // toggles the row's check in the same step.
        assertTrue(blackList.contains(app.getPackageName()));
        assertTrue(row.isChecked());
        // A newly built row view is checked too, so the adapter itself reads the stored state.
        assertTrue(((CheckedTextView) list.getAdapter().getView(pos, null, list)).isChecked());
        list.performItemClick(row, pos, pos);
        assertFalse(blackList.contains(app.getPackageName()));
        assertFalse(row.isChecked());

        BlackListAdapter first = activity.blackListAdapter;
        activity.onBlackListRefresh(null);
        // Refresh builds a new adapter, with the same single app in it.
        assertNotSame(first, loadedList().getAdapter());
        assertEquals(1, loadedList().getAdapter().getCount());

        ((CheckBox) view(5, R.id.blackListCheck)).performClick();
        assertFalse(prefs().getBoolean("blackListActivate", true));
        // Turning the black list off empties the list already on screen.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void optionsMenuItemsDoTheirJobs() throws Exception {
        open();
        // Fake traffic totals, so a reset can be checked to take them as its new bases.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(2000);
        ShadowTrafficStats.setTotalRxBytes(3000);
        ShadowTrafficStats.setTotalTxBytes(4000);
        // The menu text opens the options menu.
        ((View) view(0, R.id.menuText)).performClick();
        idle(10);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Six items: reset traffic, killer, ICS hack, share, help and about.
        assertEquals(6, menu.size());

        // Reset traffic: "no" keeps the bases, "yes" takes them now and keeps them.
        menuItem(menu, R.id.im_resetTraffic);
        assertEquals(app.getString(R.string.reset_traffic_stats_title), title(answer(DialogInterface.BUTTON_NEGATIVE)));
        // No leaves every base unstored.
        assertFalse(prefs().contains("totalRxBase"));
        menuItem(menu, R.id.im_resetTraffic);
        assertFalse(answer(DialogInterface.BUTTON_POSITIVE).isShowing());
        // Yes copies each current total into its base, both in App's static fields and in the
        // preferences: mobile rx 1000, mobile tx 2000, total rx 3000, total tx 4000.
        assertEquals(1000, App.mobileRxBase);
        assertEquals(4000, App.totalTxBase);
        assertEquals(2000, prefs().getLong("mobileTxBase", 0));
        assertEquals(3000, prefs().getLong("totalRxBase", 0));

        menuItem(menu, R.id.im_killer);
        // Nothing is running under Robolectric to stop, so the count in the toast is 0.
        assertEquals(app.getString(R.string.processes_killed, 0), ShadowToast.getTextOfLatestToast());

        boolean hack = prefs().getBoolean("hackICS", true);
        MenuItem item = menuItem(menu, R.id.im_ics_hack);
        assertEquals(!hack, prefs().getBoolean("hackICS", hack));
        // The new title follows the value before the toggle: ics_hack_on when it was true,
        // ics_hack_off when it was false.
        assertEquals(app.getString(hack ? R.string.ics_hack_on : R.string.ics_hack_off), item.getTitle().toString());

        menuItem(menu, R.id.im_share);
        Intent chooser = null;
        // The share intent is built in the background, so this polls for the started chooser.
        for (int i = 0; i < 300 && chooser == null; i++) {
            Thread.sleep(10);
            idle(10);
            chooser = nextActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the store link; the dialog shown while sharing is closed by
        // then.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LabelHost.links[1]));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        menuItem(menu, R.id.im_help);
        assertEquals(HelpActivity.class.getName(), nextActivity().getComponent().getClassName());
        int shown = ShadowDialog.getShownDialogs().size();
        menuItem(menu, R.id.im_about);
        // About adds exactly one shown dialog, the one holding aboutText.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.aboutText));
    }

    @Test
    public void resetSettingsAsksThenBringsBackTheDefaults() {
        open();
        ((CheckBox) view(4, R.id.dndCheck)).performClick();
        activity.onResetSettings(null);
        // No leaves the saved dnd value as it is.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("dnd", true));
        activity.onResetSettings(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes removes stored keys, finishes the screen and starts it again.
        assertFalse(prefs().contains("dnd"));
        assertTrue(activity.isFinishing());
        Intent reopen = nextActivity();
        assertEquals(MagicCPUActivity.class.getName(), reopen.getComponent().getClassName());
        activity = Robolectric.buildActivity(MagicCPUActivity.class, reopen).setup().get();
        assertTrue(((CheckBox) view(4, R.id.dndCheck)).isChecked());
        // The reopened screen holds defaults again: dnd on, and a stored default text colour.
        assertEquals(-1118482, prefs().getInt("textColorInt", 0));
    }

    @Test
    public void themeAppliesOrAsksToDownload() {
        serviceRunning(true);
        open();
        // The theme spinner reports its first selection once its page is laid out. The
        // built-in theme needs no package; a running overlay is restarted for it.
        Spinner themes = view(4, R.id.themeSpinner);
        // The spinner's first selection, at position 0, arrives once its page is laid out; since
        // the overlay is running, it is stopped and started again.
        idle(100);
        assertEquals(0, prefs().getInt("themePos", -1));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNotNull(shadowOf(app).getNextStartedService());

        themes.setSelection(1);
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.theme_not_found), title(dialog));
        // A theme with no installed package is not applied: the spinner goes back to 0, themePos
        // stays 0 and no restart happens.
        assertEquals(0, themes.getSelectedItemPosition());
        assertEquals(0, prefs().getInt("themePos", -1));
        assertNull(shadowOf(app).getNextStartedService());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes on that dialog opens a store search for the theme package.
        assertEquals("market://search?q=ds.cooltool.theme", nextActivity().getDataString());
    }

    @Test
    public void applyThemeBranches() {
        serviceRunning(false);
        open();
        // An installed theme package is applied; the stopped overlay stays stopped.
        PackageInfo theme = new PackageInfo();
        // The theme's package name is a fixed prefix plus the suffix for its position.
        theme.packageName = "ds.cooltool.theme" + LabelHost.themeSuffixes[2];
        shadowOf(app.getPackageManager()).installPackage(theme);
        activity.applyTheme(2);
        assertEquals(2, prefs().getInt("themePos", -1));
        // Applied and stored, but the overlay was not running, so nothing is started.
        assertNull(shadowOf(app).getNextStartedService());
        // The stored position is not applied again.
        serviceRunning(true);
        activity.applyTheme(2);
        // Asking for the stored position again does nothing, so the now-running overlay is not
        // restarted.
        assertNull(shadowOf(app).getNextStoppedService());
        // Position 0 is applied without a package.
        activity.applyTheme(0);
        assertEquals(0, prefs().getInt("themePos", -1));
        // Position 0 needs no package, and the running overlay is started again for it.
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void proFeaturesAskToUpgradeAndStayLocked() {
        open();
        CheckBox stats = view(6, R.id.statsCheck);
        View[] triggers = {stats, activity.findViewById(R.id.chartButton)};
        // Six ways into pro features: the stats check, the chart button, three button handlers and
        // a chart context item; even rounds answer yes and odd rounds no.
        for (int i = 0; i < 6; i++) {
            if (i < 2)
                triggers[i].performClick();
            else if (i == 2)
                activity.onStatsButton(null);
            else if (i == 3)
                activity.onCalcTrafficButton(null);
            else if (i == 4)
                activity.onDeleteLogButton(null);
            else
                activity.onContextItemSelected(new RoboMenuItem(R.id.chart_day).setTitle("day"));
            AlertDialog dialog = answer(i % 2 == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            assertEquals(app.getString(R.string.pro_version_required), title(dialog));
            Intent store = nextActivity();
            if (i % 2 == 0)
                assertEquals("market://details?id=ds.cpuoverlay.pro", store.getDataString());
            else
                assertNull(store);
        }
        // The stats check stays off after its dialog.
        assertFalse(stats.isChecked());
    }

    /** Restore is not served on this SDK; this stands in for the backup service. */
    @Implements(BackupManager.class)
    public static class RestoreShadow extends ShadowBackupManager {
        /**
         * Static, so it outlives the shadow instance; the test clears it before each restore
         * attempt and then finishes the restore through it.
         */
        static RestoreObserver observer;

        @Implementation
        protected int requestRestore(RestoreObserver o) {
            observer = o;
            // 0 reports the request as accepted, and the restore only finishes when the test calls
            // the observer.
            return 0;
        }
    }

    @Test
    @Config(shadows = RestoreShadow.class)
    public void backupAndRestoreGoThroughTheBackupService() {
        open();
        int changed = shadowOf(new BackupManager(app)).getDataChangedCount();
        ((View) view(4, R.id.backupButton)).performClick();
        // Backup only marks the data as changed, once per click, then shows a toast.
        assertEquals(changed + 1, shadowOf(new BackupManager(app)).getDataChangedCount());
        assertEquals(app.getString(R.string.settings_backup_requested), ShadowToast.getTextOfLatestToast());

        RestoreShadow.observer = null;
        ((View) view(4, R.id.restoreButton)).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering no makes no restore request.
        assertNull(RestoreShadow.observer);
        ((View) view(4, R.id.restoreButton)).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(RestoreShadow.observer);
        assertFalse(activity.isFinishing());
        RestoreShadow.observer.restoreFinished(0);
        // The screen stays open until the restore finishes, then finishes itself and starts a
        // fresh MagicCPUActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MagicCPUActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void donateCloseAndBack() {
        open();
        ((View) view(4, R.id.donateButton)).performClick();
        // Donate opens the donate link at index 1.
        assertEquals(LabelHost.donateLinks[1], nextActivity().getDataString());

        activity.findViewById(R.id.closeButton).performClick();
        // Close starts StartActivity and finishes this screen; the back key below does the same.
        assertEquals(StartActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        open();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent start = nextActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // StartActivity finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(StartActivity.class, start).setup().get().isFinishing());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() {
        final List<Throwable> handed = new ArrayList<Throwable>();
        // Installed before open(), so the handler the screen installs receives this one as the
        // handler to pass on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handed.add(e);
            }
        });
        open();
        RuntimeException crash = new RuntimeException("boom");
        // Whatever handler is installed after open() is called directly, just as the runtime would
        // call it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The exception reaches the earlier handler once and unchanged.
        assertEquals(Collections.singletonList(crash), handed);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            logged |= item.msg.contains("RuntimeException: boom") && item.msg.contains("SettingsTest");
        assertTrue(logged);
    }

    @Test
    public void itemSelectedSavesOnlyAChangedPositionAndEmptyBandwidthKeepsTheStoredOne() {
        // Stored values: 55 is the bandwidth that an empty field must keep, and 2 is the starting
        // log interval.
        prefs().edit().putInt("netBandwidth", 55).putInt("logInterval", 2).commit();
        open();
        // saveSettings always writes debug=false, so a true debug tells that nothing was saved.
        // A spinner reports its restored position once its page is laid out: not saved.
        prefs().edit().putBoolean("debug", true).commit();
        Spinner logInterval = view(6, R.id.logIntervalSpinner);
        idle(100);
        assertTrue(prefs().getBoolean("debug", false));
        logInterval.setSelection(4);
        idle(100);
        // A real change of position saves all settings, which resets debug and stores the new
        // interval.
        assertFalse(prefs().getBoolean("debug", true));
        assertEquals(4, prefs().getInt("logInterval", 0));

        prefs().edit().putBoolean("debug", true).commit();
        ((EditText) view(4, R.id.bandwidthEdit)).setText("");
        // An empty bandwidth field still saves, which resets debug, but keeps the stored 55.
        assertFalse(prefs().getBoolean("debug", true));
        assertEquals(55, prefs().getInt("netBandwidth", 0));
    }
}
