package ds.cpuoverlay;

/**
 * Constants shared by the screens and the overlay.
 */
public interface LabelHost {
    // Index 1 is this build's store.
    String[] links = {"market://details?id=ds.cpuoverlay", "https://play.google.com/store/apps/details?id=ds.cpuoverlay"};
    String[] donateLinks = {"market://details?id=ds.cpuoverlay.donate", "https://play.google.com/store/apps/details?id=ds.cpuoverlay.donate"};
    String[] markets = {"web", "google"};
    // Theme spinner entries; 0 is the built-in theme. A theme's package is "ds.cooltool.theme" + its suffix.
    String[] themeNames = {"Default", "Glass", "Metal"};
    String[] themeSuffixes = {"", ".glass", ".metal"};
}
