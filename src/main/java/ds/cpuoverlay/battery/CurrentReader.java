package ds.cpuoverlay.battery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Battery current from the kernel's power supply files.
 */
public class CurrentReader {
    /** Files that give microamps. */
    private static final String[] MICROAMP_PATHS = {
            "/sys/class/power_supply/battery/current_now",
            "/sys/class/power_supply/Battery/current_now",
            "/sys/class/power_supply/bms/current_now"};
    /** Files that give milliamps. */
    private static final String[] MILLIAMP_PATHS = {
            "/sys/class/power_supply/battery/batt_current",
            "/sys/class/power_supply/battery/batt_current_now",
            "/sys/devices/platform/battery/power_supply/battery/BatteryAverageCurrent"};

    private final File file;
    private final boolean microamps;

    private CurrentReader(File file, boolean microamps) {
        this.file = file;
        this.microamps = microamps;
    }

    /**
     * @return a reader for the first current file the device has, or null when it has none
     */
    public static CurrentReader getInstance() {
        for (String path : MICROAMP_PATHS) {
            if (new File(path).exists()) return new CurrentReader(new File(path), true);
        }
        for (String path : MILLIAMP_PATHS) {
            if (new File(path).exists()) return new CurrentReader(new File(path), false);
        }
        return null;
    }

    /**
     * @return the battery current in mA, or null when there is no file or it cannot be read
     */
    public static Long readCurrent() {
        CurrentReader reader = getInstance();
        if (reader == null) return null;
        return reader.read();
    }

    private Long read() {
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            String line = in.readLine();
            in.close();
            long value = Long.parseLong(line.trim());
            // e.g. 450000 uA gives 450 mA
            return Long.valueOf(microamps ? value / 1000 : value);
        } catch (Exception e) {
            return null;
        }
    }
}
