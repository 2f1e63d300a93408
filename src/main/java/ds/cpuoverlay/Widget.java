/*
 * An app widget provider with only AppWidgetProvider's default behavior.
 */
package ds.cpuoverlay;

import android.appwidget.AppWidgetProvider;

public class Widget extends AppWidgetProvider {
}
