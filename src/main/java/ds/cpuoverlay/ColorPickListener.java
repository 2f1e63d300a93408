package ds.cpuoverlay;

/**
 * Told the colour picked in a ColorChooser.
 */
public interface ColorPickListener {
    void onColorPicked(int color);
}
