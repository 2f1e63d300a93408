/*
 * Samples device statistics and shows them as a colored text overlay with a painted background of
 * gauges and a scrolling history graph. The constructor loads label order and the theme, then
 * starts a one-thread scheduler that runs UpdateTask every refreshMs. buildText reads /proc/stat,
 * sysfs, /proc/meminfo, TrafficStats, Wi-Fi and the current reader into the view's fields, returns
 * the formatted labels, and can append interval averages to an SQLite table. drawGraph paints from
 * the same fields, so its gauges and samples show whatever buildText last stored. The two share
 * cpuUsage, rxRate, txRate, currentReading, newCurrentReading, history and graphMax.
 */
package ds.cpuoverlay;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CpuText extends TextView implements LabelHost {
    /** Plate and Bar configurations **/
    int barWidth = 2;
    /**
     * Gap in pixels between adjacent history bars and core gauges; overwritten by the theme's
     * bar_space integer.
     */
    int barSpacing = 1;
    /**
     * Plate width and height in pixels; also the size of the source rectangle cut from each icon
     * bitmap.
     */
    int plateWidth = 12;
    int plateHeight = 8;
    int plateSpacing = 1;
    /**
     * When true, drawGraph draws a faint line every 3 px over each filled gauge.
     */
    boolean horizontalDivider = true;
    /**
     * Height of the bar bitmap in pixels, set after the theme loads; source rectangles take the
     * bottom rows of a gauge or bar bitmap, so percentages are treated as rows counted from this
     * height.
     */
    int barMaxHeight = 100;
    /**
     * Value that maps to a full-height history bar; drawGraph sets it per graph mode.
     */
    int graphMax = 100;

    /** current traffic rates **/
    long rxRate;
    /**
     * Bytes per second over the last refresh interval, computed in buildText and read by drawGraph
     * and getPercent.
     */
    long txRate;

    /**
     * Background bitmap rebuilt on every drawGraph call; the previous one is recycled first.
     */
    Bitmap graphBitmap;

    /**
     * Replaced on each startUpdates call; the old one is shut down first.
     */
    ScheduledThreadPoolExecutor scheduler;

    /** Options **/
    public int graphMode = 0;
    /**
     * Fixed delay between update runs in ms; also used as the time base for traffic rates.
     */
    public int refreshMs = 1000;

    /** Saved values **/
    public int currentFreq = -1;
    /**
     * MHz values; -1 until read. maxFreq comes from cpuinfo_max_freq once in the constructor.
     */
    public int maxFreq = -1;
    public int freeRamMb = 0;
    public int totalRamMb = 0;
    /**
     * Traffic gauge scale in kilobytes per second; getPercent multiplies by 1024 to compare with
     * byte rates.
     */
    public int trafficMax = 50; // Kb
    public int batteryPercent = 99;
    public int temperatureC = 20;
    public int backgroundColor=0;

    public int historyAlpha =0;
    /**
     * Wi-Fi RSSI in dBm as returned by WifiManager, or -1 when it could not be read.
     */
    public int wifiRssi = 0;

    public int barAlpha = 20;

    public int maxLines = 3;
    /**
     * Raw cell signal value; negative values are treated as dBm and non-negative ones as an
     * ASU-style 0..31 scale by cellSignalPercent.
     */
    public int cellSignalRaw = 0;
    public int textAlpha =0;
    public int satellitesUsed = 0;
    public int satellitesInView = 0;
    public int logIntervalSec = 60;
    /**
     * -1 marks that no traffic baseline exists yet; the next buildText call takes the current
     * counters as baseline and reports a rate of 0.
     */
    public long lastRx=-1, lastTx=-1;
    /**
     * Timestamps in ms since the epoch; lastBatteryCheck throttles current reads, lastGpsStatus
     * ages out satellite counts.
     */
    public long lastBatteryCheck=0;
    public long lastGpsStatus=0;


    public boolean fadeInPending = true;
    public boolean showCpu = false;
    public boolean showFreq = false;
    public boolean showRam = false;
    public boolean dragEnabled = false;
    public boolean snapEnabled = false;
    public boolean showTotalTraffic = false;
    public boolean showBattery = false;
    public boolean showCellSignal = false;
    public boolean showTemperature = false;
    /**
     * Chooses TrafficStats totals over mobile-only counters.
     */
    public boolean useTotalTraffic = false;

    public boolean showClock = false;
    public boolean showWifi = false;
    public boolean showKbps = false;
    public boolean autoResize = false;
    public boolean widthFixPending = false;
    public boolean showProcess = false;

    public boolean useFahrenheit = false;
    public boolean colorByLoad = false;
    public boolean showCurrent = true;
    public boolean blackListActive = false;
    public boolean showGps = false;
    /**
     * In graph mode 3, scales history to the largest kept sample instead of trafficMax.
     */
    public boolean autoBandwidth = true;
    /**
     * Pads each label to 8 or 16 characters so columns line up across ticks.
     */
    public boolean padValues = true;
    /**
     * buildText computes line breaks only while this is true and then clears it, so the layout
     * stays fixed until it is set again.
     */
    public boolean needsWrap = true;
    public boolean cellSignalInvalid = false;
    /**
     * Reads only the first /proc/stat line (all cores summed) into slot 0 instead of one slot per
     * core.
     */
    public boolean aggregateCpu = false;
    public boolean loggingEnabled = false;


    /**
     * Text color per label id, indexed by the same ids as labelPrefixes.
     */
    public int colors[] = new int[valueIndexMap.length];
    /**
     * Theme bitmaps: gauge for most plates, gauge2 for plates 2, 4, 5 and 7, bar for the history
     * graph.
     */
    final Bitmap gaugeBitmap,gauge2Bitmap, barBitmap;
    /**
     * Per display slot, whether a newline follows that label; kept between ticks while needsWrap
     * is false.
     */
    boolean[] wrapFlags = new boolean[13];
    public int extraWidth=0;
    /**
     * One icon per plate, in plate order.
     */
    final Bitmap iconBitmaps[];
    /**
     * One flag per plate 0..7; an enabled plate takes plateWidth + plateSpacing pixels from the
     * left of the graph.
     */
    public boolean[] graphEnabled = new boolean[8];
    /**
     * Indexed by label id: 0 CPU, 1 frequency, 2 RAM, 3 clock, 4 traffic rate, 5 total traffic, 6
     * Wi-Fi, 7 battery, 8 temperature, 9 current, 10 cell, 11 GPS, 12 process. For ids 5 and 8 the
     * suffix is compared with "true" to decide whether a unit sign is appended.
     */
    private final String[] labelPrefixes = new String[13];
    private final String[] labelSuffixes = new String[13];
    /** order and position mapping */
    String processText="\n"+getResources().getString(R.string.loading_);
    /**
     * labelPositions maps a label id to its display slot and labelOrder maps a slot back to its
     * label id; loadPreferences builds both from one preference string.
     */
    private final int[] labelPositions = new int[13];
    private final ArrayList<Integer> labelOrder = new ArrayList<Integer>(13);

    /**
     * value indexes in the order of String[] labels
     */
    private static final int[] valueIndexMap = {0,1,2,-1,3,-1,4,5,6,-1,7,8,-1};
    /**
     * Last battery current reading; -1 when the reader returned null. Boxed because the reader can
     * return null.
     */
    Long currentReading=0L;

    /**
     * Start of the current logging interval in ms; 0 means logging has not started yet.
     */
    private Long logStart=0L;
    /**
     * Set by startUpdates(true); drawGraph then starts an empty history with graphMax 1 and clears
     * the flag.
     */
    boolean needsHistoryReset = true;
    boolean newCurrentReading = false;

    /**
     * Oldest sample at the head; drawGraph drops from the head when more samples exist than bars
     * fit.
     */
    public LinkedList<Integer> history;

    /** values */
    private final String[] freqPaths = {"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
                                        "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq",
                                        "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state"};
    /**
     * First existing file out of freqPaths, or null when none exists, in which case currentFreq
     * keeps its last value.
     */
    private File cpufreqFile;
    /**
     * Per-core usage percent and the tick counters from the previous /proc/stat read, sized for at
     * least 4 cores.
     */
    private float[] cpuUsage;
    private float[] lastTotalTicks;
    private float[] lastIdleTicks;

    /** theme **/
    private String themePackage;
    /**
     * Resources of the chosen theme package, or of this app when that package is missing.
     */
    private Resources themeResources;

    /**
     * summing values used in stats screen
     */
    private int sampleCount =0;
    /**
     * Running sums for the stats log, by index: 0 CPU, 1 frequency, 2 RAM, 3 traffic bytes, 4
     * battery, 5 current, 6 temperature.
     */
    private long[] logSums = new long[10];
    /**
     * Index 3 holds a byte total, so it is reported as kilobytes for the whole interval; every
     * other index is averaged over sampleCount, e.g. CPU sum 2700 over 60 samples gives "45".
     */
    private String formatTotal(int pos) {
        if (pos == 3) return String.valueOf(logSums[pos]/1024L);
        else return String.valueOf(logSums[pos]/sampleCount);
    }

    /**
     * Checks only processes at foreground importance; a process counts as blacklisted when its
     * name is a key in the "black_list" preferences, whatever value is stored.
     */
    static boolean hasRunningBlacklistedApp(CpuText text) {
        SharedPreferences prefs = text.getContext().getSharedPreferences("black_list", Context.MODE_PRIVATE);

        ActivityManager am = (ActivityManager) text.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (int i=0;i<list.size();i++) {
            if (list.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (prefs.contains(list.get(i).processName)) return true;
            }
        }
        return false;
    }

    /**
     * Takes the text after the colon and stops one character before "kB", then trims; e.g.
     * "MemFree:   123456 kB" gives 123456.
     */
    private static int parseMemValue(String raw) {
        return Integer.parseInt(raw.substring(raw.indexOf(":") + 1, raw.indexOf("kB") - 1).trim());
    }

    /**
     * draws the plates, gauges and the history graph as background
     */
    static void drawGraph(CpuText text) {
        // Nothing is drawn before the view has a size, so the first calls after inflation do
        // nothing.
        int width = text.getWidth();
        int height = text.getHeight();
        if (width != 0 && height != 0) {
            if (text.needsHistoryReset) {
                text.history = new LinkedList<Integer>();
                text.graphMax = 1;
                text.needsHistoryReset = false;
            }
            Paint paint = new Paint();
            if (text.graphBitmap != null) {
                text.graphBitmap.recycle();
            }
            text.graphBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            Canvas canvas = new Canvas(text.graphBitmap);
            canvas.drawColor(text.backgroundColor);
            // Divider lines are drawn at 43% of the gauge alpha, truncated; barAlpha 20 gives 8.
            int dividerAlpha = (int) Math.max(text.barAlpha * 0.43, 0.0);
            // X position of the next plate; after the loop it is where the history graph begins.
            int left = 0;
            for (int plate = 0; plate < text.graphEnabled.length; plate++) {
                if (text.graphEnabled[plate]) {
                    paint.setAlpha(text.barAlpha);
                    // Icons and gauges share the bottom plateHeight rows; gauges grow upward from
                    // gaugeBottom, e.g. height 40 and plateHeight 8 give gaugeBottom 32, and 50%
                    // fills up to y 16.
                    int gaugeBottom = height - text.plateHeight;
                    // Each icon is cut as a plateWidth x plateHeight rectangle from the top-left
                    // of its bitmap and drawn unscaled.
                    Rect iconSrc = new Rect(0, 0, text.plateWidth, text.plateHeight);
                    Rect iconDst = new Rect(left, gaugeBottom, text.plateWidth + left, text.plateHeight + gaugeBottom);
                    canvas.drawBitmap(text.iconBitmaps[plate], iconSrc, iconDst, paint);
                    if (plate == 0 && !text.aggregateCpu) {
                        // one gauge per core
                        int coreWidth = text.plateWidth / App.coreCount;
                        int offset;
                        // An even plate width shifts the core gauges 1 px to the right.
                        if (text.plateWidth % 2 == 0) {
                            offset = 1;
                        } else {
                            offset = 0;
                        }
                        for (int core = 0; core < App.coreCount; core++) {
                            paint.setAlpha(text.barAlpha);
                            int value = text.getPercent(plate, core);
                            // Takes the bottom value rows of a 1 px wide strip of the gauge bitmap
                            // and stretches it over the destination, so the gauge's color gradient
                            // follows the fill level.
                            Rect gaugeSrc = new Rect(0, text.barMaxHeight - value, 1, text.barMaxHeight);
                            Rect gaugeDst = new Rect(coreWidth * core + left + offset, gaugeBottom - value * gaugeBottom / 100,
                                    (core + 1) * coreWidth + left - text.barSpacing + offset, gaugeBottom);
                            canvas.drawBitmap(text.gaugeBitmap, gaugeSrc, gaugeDst, paint);
                            paint.setAlpha(dividerAlpha);
                            if (text.horizontalDivider) {
                                // Lines start 3 px above the base and repeat every 3 px while
                                // still inside the filled part.
                                for (int y = gaugeBottom - 3; y >= gaugeBottom - value * gaugeBottom / 100; y -= 3) {
                                    canvas.drawLine(coreWidth * core + left + offset, y,
                                            (core + 1) * coreWidth + left - text.barSpacing + offset, y, paint);
                                }
                            }
                        }
                    } else if (plate == 3) {
                        // separate gauges for receive and transmit
                        int[] values = {(int) ((float) text.rxRate / text.trafficMax * 100.0F / 1024.0F),
                                (int) ((float) text.txRate / text.trafficMax * 100.0F / 1024.0F)};
                        // Receive fills the left half and transmit the right half; the right half
                        // is shifted 1 px. The rates are bytes per second against trafficMax
                        // kilobytes, e.g. rx 25600 B/s with trafficMax 50 gives 50.
                        int halfWidth = text.plateWidth / 2;
                        for (int half = 0; half < 2; half++) {
                            paint.setAlpha(text.barAlpha);
                            Rect gaugeSrc = new Rect(0, text.barMaxHeight - values[half], 1, text.barMaxHeight);
                            Rect gaugeDst = new Rect(halfWidth * half + left + half * 1, gaugeBottom - values[half] * gaugeBottom / 100,
                                    (half + 1) * halfWidth + left - text.barSpacing + 1, gaugeBottom);
                            canvas.drawBitmap(text.gaugeBitmap, gaugeSrc, gaugeDst, paint);
                            paint.setAlpha(dividerAlpha);
                            if (text.horizontalDivider) {
                                for (int y = gaugeBottom - 3; y >= gaugeBottom - values[half] * gaugeBottom / 100; y -= 3) {
                                    canvas.drawLine(halfWidth * half + left + half * 1, y,
                                            (half + 1) * halfWidth + left - text.barSpacing + 1, y, paint);
                                }
                            }
                        }
                    } else {
                        int value = text.getPercent(plate, -1);
                        Rect gaugeSrc = new Rect(0, text.barMaxHeight - value, 1, text.barMaxHeight);
                        Rect gaugeDst = new Rect(left, gaugeBottom - value * gaugeBottom / 100, text.plateWidth + left, gaugeBottom);
                        // Plates 2, 4, 5 and 7 use gauge2; these are the same indexes buildText
                        // inverts when coloring by load.
                        if (plate != 2 && plate != 4 && plate != 5 && plate != 7) {
                            canvas.drawBitmap(text.gaugeBitmap, gaugeSrc, gaugeDst, paint);
                        } else {
                            canvas.drawBitmap(text.gauge2Bitmap, gaugeSrc, gaugeDst, paint);
                        }
                        paint.setAlpha(dividerAlpha);
                        if (text.horizontalDivider) {
                            for (int y = gaugeBottom - 3; y >= gaugeBottom - value * gaugeBottom / 100; y -= 3) {
                                canvas.drawLine(left, y, text.plateWidth + left, y, paint);
                            }
                        }
                    }
                    // Every enabled plate, whatever its kind, advances the same step.
                    left += text.plateWidth + text.plateSpacing;
                }
            }
            // Mode 8 has a fixed scale of 50 and adds no sample here. Mode 3 with tracking plots
            // raw bytes per second against the largest kept sample, at least 1. Mode 9 adds a
            // sample only on a tick that took a fresh current reading, or when the history is
            // empty, and its scale only grows until the next reset. Every other mode plots
            // getPercent(graphMode) on a scale of 100.
            if (text.graphMode == 8) {
                text.graphMax = 50;
            } else if (text.graphMode == 3 && text.autoBandwidth) {
                int traffic = (int) (text.rxRate + text.txRate);
                text.history.add(Integer.valueOf(traffic));
                text.graphMax = Math.max(1, Collections.max(text.history));
            } else if (text.graphMode == 9) {
                int current = text.currentReading.intValue();
                if (text.newCurrentReading || text.history.size() == 0) {
                    text.history.add(Integer.valueOf(Math.abs(current)));
                }
                text.graphMax = Math.max(text.graphMax, Collections.max(text.history));
            } else {
                text.graphMax = 100;
                int value = text.getPercent(text.graphMode, -1);
                text.history.add(Integer.valueOf(value));
            }
            paint.setAlpha(text.historyAlpha);
            // Bars that fit to the right of the plates; e.g. width 200, left 52, barWidth 2 and
            // barSpacing 1 give 49.
            int maxBars = (width - left) / (text.barWidth + text.barSpacing);
            // Drops the oldest samples so the newest ones stay on screen after a resize or a mode
            // change.
            while (text.history.size() > maxBars) {
                text.history.remove();
            }
            // Bar 0 is the newest sample at the right edge; older samples move left one bar width
            // per tick.
            for (int bar = 0; bar < text.history.size(); bar++) {
                // The sample is scaled to graphMax first, e.g. 30 over graphMax 60 gives 50, then
                // to the view height in the next step.
                int percent = text.history.get(text.history.size() - bar - 1) * 100 / text.graphMax;
                int barHeight = percent * height / 100;
                if (barHeight != 0) {
                    Rect barSrc = new Rect(0, text.barMaxHeight - percent, 1, text.barMaxHeight);
                    // Each bar spans barWidth pixels with barSpacing left empty on its right.
                    Rect barDst = new Rect(width - (bar + 1) * (text.barWidth + text.barSpacing), height - barHeight,
                            width - (text.barWidth + text.barSpacing) * bar - text.barSpacing, height);
                    canvas.drawBitmap(text.barBitmap, barSrc, barDst, paint);
                }
            }
            // The whole bitmap becomes the view background, so the label text is drawn over it.
            text.setBackgroundDrawable(new BitmapDrawable(text.graphBitmap));
        }
    }

    /**
     * Starts a RefreshTask only when App.taskRunning is unset and sets that flag first; this
     * method never clears it.
     */
    static void startRefreshTask(CpuText text) {
        if (!App.taskRunning) {
            App.taskRunning = true;
            new RefreshTask(text).execute(0);
        }
    }

    /**
     * Existence is checked on each call; when present, battery labels and logs show the counter
     * value instead of batteryPercent.
     */
    private static boolean hasChargeCounter() {
        return new File("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter").exists();
    }
    /**
     * Bitmap format for the background bitmap built in drawGraph.
     */
    static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * Order matters: preferences load before the frequency path and theme, barMaxHeight is taken
     * from the bar bitmap before icons load, and updates start last with a history reset.
     */
    public CpuText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view stays hidden here; fadeInPending suggests it is shown later.
        setVisibility(View.INVISIBLE);

        // one slot per core
        int cores = Math.max(4, Runtime.getRuntime().availableProcessors());
        // At least 4 slots are made, so getPercent can index these arrays for up to 4 cores even
        // on a device reporting fewer processors.
        cpuUsage = new float[cores];
        lastTotalTicks = new float[cores];
        lastIdleTicks = new float[cores];
        /** loading preferences **/
        loadPreferences();

        /** find correct path for CPU Frequency **/
        int i =0;
        // Takes the first path that exists; scaling_cur_freq is tried first.
        while (i<freqPaths.length) {
            cpufreqFile = new File(freqPaths[i]);
            if (cpufreqFile.exists()) break;
            else cpufreqFile = null;
            i++;
        }

        /** Read Max FREQUENCY **/
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")), 100);
            String line = reader.readLine();
            reader.close();
            // The file holds kHz, so dividing by 1000 gives MHz, e.g. 1500000 gives 1500. On an
            // IOException maxFreq stays -1.
            maxFreq = (int) (Float.parseFloat(line) / 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }

        /**
         * load resources
         */

        SharedPreferences prefs = context.getSharedPreferences("cooltool", Context.MODE_PRIVATE);
        // Position 0 selects this app's own resources; any other position selects a theme package
        // named with a suffix from themeSuffixes.
        int themePos = prefs.getInt("themePos", 0);

        if (themePos == 0) themePackage = context.getPackageName();
        else themePackage = "ds.cooltool.theme"+themeSuffixes[themePos];

        // A missing theme package falls back to this app's resources and package name, so all
        // later lookups still resolve.
        try {
            themeResources = getContext().getPackageManager().getResourcesForApplication(themePackage);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(),"Theme Package not found. Default used", Toast.LENGTH_SHORT).show();
            themeResources = getResources();
            themePackage = getContext().getPackageName();
            e.printStackTrace();
        }
        // Values are read in order; if one lookup fails, those already read stay and the rest keep
        // their field defaults.
        try {
            horizontalDivider = themeResources.getBoolean(themeResources.getIdentifier("hor_divider", "bool", themePackage));
            barWidth = themeResources.getInteger(themeResources.getIdentifier("bar_width","integer", themePackage));
            barSpacing = themeResources.getInteger(themeResources.getIdentifier("bar_space","integer", themePackage));
            plateWidth = themeResources.getInteger(themeResources.getIdentifier("plate_width","integer", themePackage));
            plateHeight = themeResources.getInteger(themeResources.getIdentifier("plate_height", "integer", themePackage));
            plateSpacing = themeResources.getInteger(themeResources.getIdentifier("plate_space","integer", themePackage));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Theme is corrupted or obsolete", Toast.LENGTH_SHORT).show();
        }
        // Sized from graphEnabled so each plate index has an icon slot.
        iconBitmaps = new Bitmap[graphEnabled.length];
        barBitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("bar", "drawable", themePackage));
        gaugeBitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("gauge", "drawable", themePackage));
        gauge2Bitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("gauge2", "drawable", themePackage));
        // All gauge and bar source rectangles assume bitmaps of this height, with percentages
        // counted as rows from the bottom.
        barMaxHeight = barBitmap.getHeight();

        // Icon order matches the plate indexes 0..7 used by graphEnabled and getPercent.
        iconBitmaps[0] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("cpu", "drawable", themePackage));
        iconBitmaps[1] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("freq", "drawable", themePackage));
        iconBitmaps[2] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("ram", "drawable", themePackage));
        iconBitmaps[3] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("net", "drawable", themePackage));
        iconBitmaps[4] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("wifi", "drawable", themePackage));
        iconBitmaps[5] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("batt", "drawable", themePackage));
        iconBitmaps[6] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("btemp", "drawable", themePackage));
        iconBitmaps[7] = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier("cell", "drawable", themePackage));

        startUpdates(true);
    }


    /**
     * Returns 0..100 for plate or mode index; core -1 averages the first App.coreCount slots of
     * cpuUsage. Any exception leaves result at 0, and unknown indexes give 0.
     */
    final int getPercent(int index, int core) {
        int result = 0;
        try {
            switch (index) {
                case 0:
                    if (core == -1) {
                        // Each core's usage is truncated to int before summing, so the average
                        // rounds down twice.
                        for (int i = 0; i < App.coreCount; i++) result += (int) cpuUsage[i];
                        result /= App.coreCount;
                    } else {
                        result = (int) cpuUsage[core];
                    }
                    break;
                case 1:
                    // e.g. 800 of 1600 MHz gives 50; while maxFreq is -1 the result is negative
                    // and clamped to 0.
                    result = (int) ((float) currentFreq / (float) maxFreq * 100);
                    break;
                case 2:
                    // Subtracts 40 MB from free and 200 MB from total before dividing; free 400
                    // and total 1000 give 360/800, so 45.
                    result = (int) (((float) (freeRamMb-40) / (float) (totalRamMb-200)) * 100);
                    break;
                case 3:
                    // Combined rate against the scale, e.g. 51200 B/s total with trafficMax 50
                    // gives 100.
                    result = (int) ((float) (rxRate + txRate) / (float) trafficMax * 100 / 1024);
                    break;
                case 4:
                    // dBm plus 100, so -60 dBm gives 40.
                    result = wifiRssi + 100;
                    break;
                case 5:
                    result = batteryPercent;
                    break;
                case 6:
                    // Maps 20..55 degrees onto 0..100, e.g. 41 gives 60.
                    result = (temperatureC - 20)*100/35;
                    break;
                case 7:
                    result = cellSignalPercent();
                    break;
                case 8:
                    // Each satellite used takes 10 off; 10 or more gives 0.
                    result = 100-satellitesUsed*10;
                    break;
            }
        } catch (Throwable e) {
            Log.e("Cool Tool ERROR","getPercent()");
        }
        // for safe percent values
        if (result > 100) return 100;
        // negative handling
        else return result >= 0 ? result : 0;
    }


    /**
     * @param pathName path of the file
     * @return value
     */
    private static int readIntFile(String pathName) {
        // Returns -1 when the file cannot be opened or its first line is not an integer.
        int rtn = -1;
        try {
            FileInputStream fIn = new FileInputStream(pathName);
            BufferedInputStream buffer= new BufferedInputStream(fIn, 512);
            DataInputStream inBuff = new DataInputStream(buffer);
            // Only the first line is read; DataInputStream.readLine is used for that.
            String candidate = inBuff.readLine();
            inBuff.close();
            buffer.close();
            fIn.close();
            rtn = Integer.valueOf(candidate);
        } catch (Exception e) {
            Log.e("#","pathToInt: "+e);
        }
        return rtn;
    }

    /**
     * Fills one cpuUsage slot per core from the per-core lines of /proc/stat, starting after the
     * summed first line.
     */
    private void readCpuStats() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 100);
            String line = reader.readLine();
            // The first line is the total for all cores and is skipped here; the aggregateCpu path
            // in buildText reads it instead.
            line = reader.readLine();

            for (int i=0;i<App.coreCount;i++) {
                // Per-core lines have one space after the label, so parts[1..3] are user, nice and
                // system ticks and parts[4] is idle.
                String[] parts = line.split(" ");
                try {
                    if (parts[0].contains("cpu")) {
                        long totalTicks = Long.parseLong(parts[1]) + Long.parseLong(parts[2]) + Long.parseLong(parts[3]);
                        long totalIdle = Long.parseLong(parts[4]);
                        // Usage is the busy delta over the busy + idle delta; e.g. busy +30 and
                        // idle +70 give 30. If neither counter moved, 0/0 gives NaN, which the int
                        // cast in getPercent turns into 0. The first sample compares against 0 and
                        // so covers the time since boot.
                        cpuUsage[i] = (totalTicks - lastTotalTicks[i]) * 100f / (totalTicks - lastTotalTicks[i] + totalIdle - lastIdleTicks[i]);
                        lastTotalTicks[i] = totalTicks;
                        lastIdleTicks[i] = totalIdle;
                    } else {
                        // A line that is not a cpu line means fewer core lines than slots, so that
                        // slot is reset and reads 0.
                        lastTotalTicks[i] = lastIdleTicks[i] = cpuUsage[i] = 0;
                    }
                } catch (NumberFormatException ex) {
                    Log.e("Error in parsing cpu",ex.toString());
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 when the Wi-Fi service or its connection info throws; otherwise the RSSI as reported, in
     * dBm.
     */
    private int readWifiRssi() {
        try {
            WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo().getRssi();
        } catch (Exception e) {
        }
        return -1;
    }

    private int cellSignalPercent()  {
        // E.g. raw 31 gives 100, raw 15 gives 48, raw -86 gives 50, and raw exactly 99 gives 0.
        // Only getPercent clamps the result; the label at buildText shows it unclamped.
        return cellSignalRaw<0 ? ((cellSignalRaw+120)*100)/68 :
                cellSignalRaw==99 ? 0 : (cellSignalRaw*100)/31;
    }

    /**
     * Runs "top -n 1" once and returns the command name of the first listed process, prefixed by a
     * newline so it sits on its own overlay line.
     */
    static String readTopProcess() {
        int maxHeaderLines = 8;
        String result;
        // The command is run as a child process through ProcessBuilder, with no shell.
        String[] command = new String[]{"top", "-n", "1"};
        ProcessBuilder builder = new ProcessBuilder(command);
        Process process = null;
        try {
            process = builder.start();
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 512);
            // skip to the header line of the process table
            for (int i = 0; i < maxHeaderLines; i++) {
                // Reads at most 8 lines looking for the table header; the checks match headers
                // containing "COMMAN" or "Name".
                String line = reader.readLine();
                if (line.contains("COMMAN") || line.contains("Name")) break;
            }
            // The first row after the header is taken; its last space-separated token is the
            // command name.
            String[] split = reader.readLine().split(" ");
            result = split[split.length - 1];
            // When the first row is top itself, or one of its own arguments, the result is
            // reported as "idle".
            if (result.contains("-n") || result.contains("top") || result.equals("1")) result = "idle";
            inputStream.close();
        } catch (IOException e) {
            Log.e("#", e.toString()+"::"+e.getMessage());
            e.printStackTrace();
            result = "fail to parse top";
        } catch (Throwable e) {
            result = "fail";
        } finally {
            // On every path the child is ended, which closes its streams too.
            if (process != null) process.destroy();
        }
        return "\n"+result;
    }

    /**
     * Rebuilds label order, prefixes and suffixes from the "cooltool" preferences; the stored
     * order holds 13 space-separated label ids.
     */
    public final void loadPreferences() {
        // Cleared first because labelOrder is appended to, and this method can be called again
        // after construction.
        labelOrder.clear();
        SharedPreferences prefs =
                getContext().getSharedPreferences("cooltool",Context.MODE_PRIVATE);
        // By default slot 0 shows label 3 (clock) and slot 1 label 7 (battery); labelPositions
        // then gives labelPositions[3] = 0.
        String[] split = prefs.getString("labelsOrder", "3 7 0 1 2 8 6 4 5 10 11 9 12").split(" ");
        for (int i=0;i<13;i++)  {
            labelOrder.add(Integer.parseInt(split[i]));
            labelPrefixes[i] = prefs.getString("prefix"+i, App.defaultPrefixes[i]);
            labelSuffixes[i] = prefs.getString("postfix"+i, App.defaultPostfixes[i]);
        }
        /** Position map from label to labeOrder pos **/
        for (int i=0;i<13;i++) labelPositions[i] =  labelOrder.indexOf(i);
    }
    /**
     * One worker thread; the first run starts after 500 ms and later runs start refreshMs after
     * the previous one ends.
     */
    public final void startUpdates(boolean clearHistory) {
        // A shut-down ScheduledThreadPoolExecutor does not run its periodic task again by default,
        // so only the new scheduler keeps updating.
        if (scheduler!=null) scheduler.shutdown();
        // The reset itself happens on the next drawGraph call, not here.
        if (clearHistory) needsHistoryReset = true;
        scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.scheduleWithFixedDelay(new UpdateTask(this), 500,
                refreshMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Refreshes each value that is shown, graphed or logged, then lays the labels out by display
     * slot with colors and line breaks. Values are only read when some flag needs them, so a
     * hidden and ungraphed metric keeps its last value.
     */
    public final Spannable buildText() {
        // Keyed by display slot, so iteration yields the labels in the user's chosen order.
        TreeMap<Integer, String> labels = new TreeMap<Integer, String>();
        if (showClock) {
            Date date = new Date();
            // Prefix plus suffix form the date pattern passed to DateFormat.format.
            labels.put(labelPositions[3], (String) DateFormat.format(labelPrefixes[3]+labelSuffixes[3], date.getTime()));
        }

        if (showBattery) {
            if (!hasChargeCounter()) {
                labels.put(labelPositions[7], labelPrefixes[7]+batteryPercent+labelSuffixes[7]);
            } else {
                labels.put(labelPositions[7], labelPrefixes[7]+ readIntFile("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter")+labelSuffixes[7]);
            }
        }
        /** CPU Value **/
        if (showCpu || (graphMode == 0 || graphEnabled[0]) || loggingEnabled ) {
            // Aggregate mode sets App.coreCount to 1 so getPercent(0,-1) averages slot 0 only; the
            // other branch sets the count back from the runtime.
            if (aggregateCpu) {
                App.coreCount =1;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream("/proc/stat")), 100);
                    // Only the first, summed line is read. It has two spaces after "cpu", so
                    // parts[1] is empty and the tick fields sit at parts[2..5].
                    String line = reader.readLine();
                    reader.close();
                    String[] parts = line.split(" ");
                    try {
                        // parsing line
                        long totalTicks = Long.parseLong(parts[2]) + Long .parseLong(parts[3]) + Long.parseLong(parts[4]);
                        long totalIdle = Long.parseLong(parts[5]);
                        cpuUsage[0] = (totalTicks - lastTotalTicks[0]) * 100f / (totalTicks - lastTotalTicks[0] + totalIdle - lastIdleTicks[0]);
                        lastTotalTicks[0] = totalTicks;
                        lastIdleTicks[0] = totalIdle;
                    } catch (NumberFormatException e) {
                        Log.e("Error in getCpuValue parsing", e.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                App.coreCount = Runtime.getRuntime().availableProcessors();
                readCpuStats();
            }
            if (showCpu) labels.put(labelPositions[0], labelPrefixes[0]+getPercent(0,-1)+labelSuffixes[0]);
        }

        /** Frequency Value **/
        if (showFreq || graphMode==1 || graphEnabled[1] || loggingEnabled) {
            // While cpufreqFile is null no read happens and currentFreq keeps its last value.
            if (cpufreqFile!=null) {
                try {
                    FileInputStream fstream = new FileInputStream(cpufreqFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fstream), 20);
                    String line = reader.readLine();
                    reader.close();
                    try {
                        // kHz to MHz; a first line that is not a plain number, such as a
                        // "frequency time" pair, is logged and leaves currentFreq unchanged.
                        currentFreq = (int) (Float.parseFloat(line) / 1000);
                    } catch (NumberFormatException ex) {
                        Log.e("Error in getFreqValue",ex.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (showFreq) labels.put(labelPositions[1], labelPrefixes[1]+currentFreq+labelSuffixes[1]);
        }

        /** RAM value**/
        if ((showRam || graphMode == 2 || graphEnabled[2] || loggingEnabled)) {
            try {
                // The first, second and fourth lines of /proc/meminfo are read; per the comment
                // below, the second and fourth are free and cache.
                int [] mem = new int[3];
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream("/proc/meminfo")), 100);
                mem[0] = parseMemValue(reader.readLine());
                mem[1] = parseMemValue(reader.readLine());
                reader.readLine();
                mem[2] = parseMemValue(reader.readLine());
                reader.close();

                // kB to MB, e.g. 2048000 kB gives 2000.
                totalRamMb = (mem[0]) / 1024;
                long freeKb = (mem[1] + mem[2]); // free + cache

                // e.g. 100000 kB free plus 300000 kB cache gives 390 MB.
                freeRamMb = (int) (freeKb/1024);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (showRam) labels.put(labelPositions[2], labelPrefixes[2]+freeRamMb+labelSuffixes[2]);

        }

        // Fahrenheit uses integer math, e.g. 30 gives 86. The suffix for id 8 only switches the
        // unit sign on when it equals "true".
        if (showTemperature) {
            if (!useFahrenheit)
                labels.put(labelPositions[8], labelPrefixes[8] + temperatureC + (labelSuffixes[8].equals("true")?"°C":""));
            else labels.put(labelPositions[8], labelPrefixes[8] + ((9 * temperatureC) / 5 + 32) + (labelSuffixes[8].equals("true")?"°F":""));
        }
        /** Wifi **/
        if (showWifi || graphEnabled[4] || graphMode==4 || loggingEnabled) {
            // Read on every tick it is needed; a failure stores -1.
            wifiRssi = readWifiRssi();
            if (showWifi) labels.put(labelPositions[6], labelPrefixes[6]+wifiRssi+labelSuffixes[6]);
        }

        /** Traffic and maximum traffic update **/
        if (showTotalTraffic || showKbps || graphMode == 3 || graphEnabled[3] || loggingEnabled) {
            long totalBytesRx, totalBytesTx;
            try {
                // Counters are taken relative to App bases, so totals count from the last rebase.
                if (!useTotalTraffic) {
                    totalBytesRx = TrafficStats.getMobileRxBytes() - App.mobileRxBase;
                    totalBytesTx = TrafficStats.getMobileTxBytes() - App.mobileTxBase;
                } else {
                    totalBytesRx = TrafficStats.getTotalRxBytes() - App.totalRxBase;
                    totalBytesTx = TrafficStats.getTotalTxBytes() - App.totalTxBase;
                }
                // check signs for error in values
                if (totalBytesRx < 0 || totalBytesTx < 0) {
                    // A negative difference means the counters fell below the bases; all four
                    // bases are reset, both totals become 0 and lastRx/lastTx become -1 so this
                    // tick reports a rate of 0.
                    App.totalRxBase = TrafficStats.getTotalRxBytes();
                    App.totalTxBase = TrafficStats.getTotalTxBytes();
                    App.mobileRxBase = TrafficStats.getMobileRxBytes();
                    App.mobileTxBase = TrafficStats.getMobileTxBytes();
                    totalBytesRx = totalBytesTx = 0;
                    lastRx=-1;
                    lastTx=-1;
                }
            } catch (Throwable e) {
                totalBytesRx = totalBytesTx = 0;
            }
            // initializer on first run
            if(lastRx==-1){lastRx=totalBytesRx;lastTx=totalBytesTx;}
            // Delta over the nominal interval, not the measured time; e.g. 51200 bytes with
            // refreshMs 2000 gives 25600 B/s.
            rxRate = (long) ((totalBytesRx - lastRx) / (refreshMs / 1000f));
            txRate = (long) ((totalBytesTx - lastTx) / (refreshMs / 1000f));
            // overflow handling
            if (rxRate < 0 || txRate < 0) {
                rxRate = txRate = 0;
            }
            // Stored totals become the baseline for the next tick.
            lastRx=totalBytesRx;
            lastTx=totalBytesTx;
            if (showTotalTraffic || showKbps) {
                // Both totals 0 shows "N/A" in the total-traffic slot, even when only the rate
                // label is enabled.
                if (lastRx == 0 && lastTx == 0) {
                    labels.put(labelPositions[5], "N/A");
                } else {
                    // Total in KB; from 999 KB upward it is shown in MB with one decimal, e.g.
                    // 1536 KB gives 15360/1024 = 15, then 1.5.
                    long total = (lastRx + lastTx) / 1024;
                    if (showKbps) {
                        labels.put(labelPositions[4], labelPrefixes[4]+(rxRate + txRate) / 1024+labelSuffixes[4]);
                    }
                    if (showTotalTraffic) {
                        String traffic = total<999 ? String.valueOf(total)+(labelSuffixes[5].equals("true") ? "K" : "")
                                : String.valueOf(total * 10 / 1024 / 10f)+(labelSuffixes[5].equals("true") ? "M" : "");
                        labels.put(labelPositions[5], labelPrefixes[5]+traffic);
                    }
                }
            }

        }

        if (showCellSignal) {
            // -1 or the invalid flag shows "N/A" without prefix or suffix.
            String cellSignal=(cellSignalRaw==-1 || cellSignalInvalid) ? "N/A" : labelPrefixes[10]+cellSignalPercent()+labelSuffixes[10];
            labels.put(labelPositions[10], cellSignal);
        }
        if (showGps) {
            // Counts are cleared when the last GPS status is over 3 s old; lastGpsStatus is not
            // moved here.
            if ((System.currentTimeMillis() - lastGpsStatus) > 3000) {
                satellitesUsed=0;
                satellitesInView=0;
                if (history!=null && graphMode==8) history.clear();
            }
            labels.put(labelPositions[11], labelPrefixes[11]+satellitesUsed+ "/" + satellitesInView +labelSuffixes[11]);
        }
        // Also runs when graph mode 9 plots current or logging sums it, even if the label is
        // hidden.
        if (showCurrent || graphMode == 9 || loggingEnabled) {
            long time_milis=System.currentTimeMillis();
            // The current is read at most once every 20 s. newCurrentReading is true only on the
            // tick that reads, which lets graph mode 9 add one sample per reading. A null reading
            // is shown as -1.
            if ((time_milis-lastBatteryCheck)>20000) {
                newCurrentReading = true;
                lastBatteryCheck=time_milis;
                String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (!"bbaa4a6c5aa64491".equals(android_id)) currentReading= ds.cpuoverlay.battery.CurrentReader.readCurrent();
                else currentReading = -500L;
                if (currentReading==null) currentReading = -1L;
            } else newCurrentReading = false;
            if (showCurrent) labels.put(labelPositions[9], labelPrefixes[9]+currentReading+labelSuffixes[9]);
        }
        // Key 12 is used directly, not labelPositions[12]; it is the highest slot, so the process
        // text sorts last.
        if (showProcess) {
            labels.put(12, processText);
        }

        /** Data view **/
        ArrayList<String> list = new ArrayList<String>(13);
        // posList holds the label id for each entry, recovered from its slot through labelOrder.
        ArrayList<Integer> posList = new ArrayList<Integer>(13);
        /** getting values and format them **/
        int posTotal=0;
        // posTotal sums label lengths, without the process entry, to size lines for wrapping.
        for (Map.Entry<Integer, String> entry : labels.entrySet()) {
            int maxlen = 8;
            String format;
            if (padValues) {
                // Labels longer than 8 characters are padded to 16 instead; longer than 16 they
                // are left as is.
                if (entry.getValue().length() >maxlen) maxlen=16;
                format = "%-"+maxlen+"s";
                format = String.format(format, entry.getValue());
            } else {
                format = String.valueOf(entry.getValue())+" ";
            }
            posTotal+=entry.getKey()!=12 ? format.length() : 0;
            list.add(format);
            posList.add(labelOrder.get(entry.getKey()));
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Target line length: with at least maxLines labels the total is split across maxLines
        // lines, otherwise over the label count plus 1, or plus 2 with the process label. e.g. six
        // 8-character labels and maxLines 3 give 48/3 = 16.
        if (maxLines >= list.size()) {
            try {
                posTotal /= (showProcess ? 2 : 1) + list.size();
            } catch (Exception e) {}
        } else {
            posTotal /= maxLines;
        }
        int len = 0;
        int line = 1;
        for (int i = 0; i < list.size(); i++) {
            int tlen = list.get(i).length();
            ssb.append(list.get(i));

            // getting original position of entry
            int pos = posList.get(i);
            // valueIndexMap turns a label id into its getPercent index, -1 for labels with no
            // percentage such as the clock.
            int mapped = valueIndexMap[posList.get(i)];
            // Colors are kept per label id, so a label keeps its color when its slot changes.
            int c = colors[pos];
            int red=Color.red(c), grn=Color.green(c), blu=Color.blue(c);

            // color dependency to the value
            if (colorByLoad && mapped!=-1) {
                int lv = getPercent(mapped, -1);
                // For RAM free, Wi-Fi, battery and cell a high value is good, so it is inverted
                // before the thresholds.
                if (mapped==2 || mapped==4 || mapped==5 || mapped==7 ) lv = 100 - lv;
                // 76..89 shifts toward red, 90 and up shifts further, under 11 shifts toward
                // blue-green; 11..75 keeps the base color. e.g. white at 95 becomes (255, 135,
                // 135).
                if (lv > 75 && lv < 90) {
                    red += 50;
                    red = Math.min(255,red);
                    grn -= 30;
                    grn = Math.max(0,grn);
                    blu -= 100;
                    blu = Math.max(0,blu);
                }
                if (lv >= 90) {
                    red += 50;
                    red = Math.min(255,red);
                    grn -= 120;
                    grn = Math.max(0,grn);
                    blu -= 120;
                    blu = Math.max(0,blu);
                }
                if (lv < 11) {
                    red -= 50;
                    red = Math.max(0,red);
                    grn += 20;
                    grn = Math.min(255,grn);
                    blu += 20;
                    blu = Math.min(255,blu);
                }
            }

            // textAlpha replaces the stored color's own alpha.
            ssb.setSpan(new ForegroundColorSpan(
                    Color.argb(textAlpha, red, grn, blu)
            ), ssb.length() - tlen, ssb.length(), 0);
            len+=tlen;

            // The last label, or the last two when the process label is shown, never gets a wrap
            // decision.
            if (needsWrap && (showProcess ? i<list.size()-2 : i<list.size()-1)) {
                // A newline goes in once the running length passes the current line's target minus
                // 3; with target 16 and 8-character labels the break comes after every second
                // label, giving 3 lines.
                if (len > (posTotal * line-3)) {
                    wrapFlags[i] = true;
                    line++;
                } else {
                    wrapFlags[i] = false;
                }
            }
            // Stored flags are applied on every tick, also on ticks that skip the wrap
            // calculation.
            ssb.append(wrapFlags[i] ? "\n" : "");
        }
        // Wrapping is computed once; later ticks reuse wrapFlags until needsWrap is set again.
        needsWrap=false;

        /** split values at intervals and logging it to DB if select option on stats screen**/
        if (loggingEnabled) {
            // The first logging tick only starts the interval; sums begin on the next tick.
            if (logStart==0) {
                logStart = System.currentTimeMillis();
            } else {
                sampleCount++;
                logSums[0] += getPercent(0,-1);
                logSums[1] += currentFreq;
                logSums[2] += freeRamMb;
                // Uses the same battery source as the battery label.
                if (!hasChargeCounter()) logSums[4] += batteryPercent;
                else logSums[4] += readIntFile("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter");
                logSums[6] += temperatureC;
                logSums[5] += currentReading;
                // Rate times interval turns each tick's rate back into bytes, so the sum is bytes
                // moved over the whole interval.
                logSums[3] += (rxRate + txRate) * refreshMs / 1000;

                /** insertion to DB **/
                if (System.currentTimeMillis() > logStart + logIntervalSec * 1000) {
                    // The new interval starts at insertion time, and that time is also stored in
                    // the row.
                    logStart = System.currentTimeMillis();
                    // A helper and database are opened and closed for each inserted row.
                    SQLiteOpenHelper opener = new LogDatabaseHelper(getContext());
                    SQLiteDatabase db = opener.getWritableDatabase();
                    ContentValues recordValue = new ContentValues();
                    recordValue.put("Time", logStart);
                    recordValue.put("CPU", formatTotal(0));
                    recordValue.put("Freq", formatTotal(1));
                    recordValue.put("RAM",formatTotal(2));
                    recordValue.put("Traffic", formatTotal(3));
                    recordValue.put("Battery", formatTotal(4));
                    recordValue.put("Current", formatTotal(5));
                    recordValue.put("Temperature", formatTotal(6));
                    db.insert("Log", null, recordValue);
                    db.close();opener.close();
                    Log.d("#","DATABASE INSERTED");
                    // Counts and sums reset so the next row averages only its own interval.
                    sampleCount=0;
                    Arrays.fill(logSums, 0);
                }
            }
        }
        return ssb;
    }

    /**
     * Enabling restarts the scheduler but keeps the history; disabling shuts the scheduler down if
     * one exists.
     */
    public final void setUpdatesEnabled(boolean enabled) {
        if (enabled) startUpdates(false);
        else if (scheduler!=null) scheduler.shutdown();
    }

    /**
     * @return width of total bar graphs
     */
    public final int totalBarsWidth() {
        // Counts plateWidth plus 1 px for each enabled plate.
        int width =0;
        for (int i=0;i<graphEnabled.length;i++)
            if (graphEnabled[i]) width+=plateWidth+1;
        return width;
    }
}
