package ds.cpuoverlay;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {
    // CPU cores shown on the CPU plate; CpuText sets it to 1 while it reads the aggregate line.
    static int coreCount = Runtime.getRuntime().availableProcessors();
    // Traffic counter bases: totals are counted from these, kept in the "cooltool" prefs.
    static long mobileRxBase, mobileTxBase, totalRxBase, totalTxBase;
    // Set while a RefreshTask reads the top process.
    static boolean taskRunning = false;
    // Set while the settings screen is shown.
    static boolean visible = false;

    /**
     * Label ids: 0 CPU load, 1 CPU MHz, 2 RAM MB, 3 time (prefix + postfix form the DateFormat
     * pattern), 4 traffic KB/s, 5 traffic total (postfix "true" shows K/M), 6 Wi-Fi dBm, 7 battery %,
     * 8 battery temperature (postfix "true" shows °C/°F), 9 battery mA, 10 cell signal, 11 GPS
     * satellites, 12 top process.
     */
    static final String[] defaultPrefixes = {"CPU:", "", "RAM:", "kk:mm", "", "Net:", "WiFi:", "Bat:", "", "", "Cell:", "GPS:", ""};
    static final String[] defaultPostfixes = {"%", "MHz", "MB", "", "KB/s", "true", "dBm", "%", "true", "mA", "%", "", ""};

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("cooltool", MODE_PRIVATE);
        mobileRxBase = prefs.getLong("mobileRxBase", 0);
        mobileTxBase = prefs.getLong("mobileTxBase", 0);
        totalRxBase = prefs.getLong("totalRxBase", 0);
        totalTxBase = prefs.getLong("totalTxBase", 0);
    }
}
