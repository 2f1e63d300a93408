/*
 * A background service shows a floating, non-focusable overlay window holding a CpuText view, plus
 * a one-pixel-wide, full-height view at the top right of the screen. onCreate reads the "cooltool"
 * preferences, registers receivers, builds the window parameters, adds both views, measures the
 * screen and calls applySettings. applySettings copies the preferences into CpuText fields,
 * positions the panel and restarts its updates. The next onGlobalLayout then sizes the text
 * through fitWidth. Panel position is stored separately per orientation and clamped to the screen
 * on restore, and static helpers let listener objects drag, snap, tick and run long-tap actions
 * through the shared fields.
 */
package ds.cpuoverlay;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyService extends Service implements ViewTreeObserver.OnGlobalLayoutListener {
	// widgets
	WindowManager windowManager;
	/**
	 * Window parameters of the panel; with TOP|LEFT gravity, x and y are the panel's top-left
	 * corner in screen pixels, and they are what savePosition and restorePosition persist.
	 */
	WindowManager.LayoutParams layoutParams;
	LinearLayout panel;
	CpuText cpuText;
	View edgeView;
	private Animation panelAnimation;
	/**
	 * Width of cpuText as measured in onGlobalLayout; fitWidth uses it only when autoResize is on.
	 */
	private int panelWidth = 0;
	
	// preferences
	SharedPreferences prefs;
	/**
	 * Refresh delays in seconds as strings, indexed by the "delayPos" preference and converted to
	 * milliseconds in applySettings.
	 */
	private String[] updateDelays;
	/**
	 * Indexed by the "logInterval" preference, whose default index is 2.
	 */
	private int[] logIntervals;

	// screen object and dimensions
	int screenWidth, screenHeight;
	
	// ticker
	ScheduledThreadPoolExecutor scheduler;

	// action handling
	private ViewTreeObserver layoutObserver;
	/**
	 * Reset to 0 by stopTicker.
	 */
	int tickCount = 0;
	/**
	 * Read from "longtapAction2"; 1, 2 and 3 select the cases in performLongTapAction, and any
	 * other value does nothing.
	 */
	int longtapAction = 0;
	final Handler handler = new Handler();
	/**
	 * Slot 0 is a flag where 1 means the faded style is active; slots 1 to 4 hold the background
	 * color and the text, bar and history alphas to restore. applySettings resets the flag to 0.
	 */
	final int[] savedStyle = new int[5];
	private PhoneStateListener phoneListener;
	
	/**
	 * Returns the text shadow color: transparent below alpha 250, black otherwise.
	 */
	static int shadowColor(int alpha) {
		// Example: a "textAlpha" preference of 0 gives alpha 255 and a black shadow, while 200 or
		// the faded level 20 gives no visible shadow, so only nearly opaque text is shadowed.
		return (alpha < 250) ? Color.TRANSPARENT : Color.BLACK;
	}

	/**
	 * Save panel position for current orientation.
	 */
	final void savePosition() {
		// Portrait uses "xCoord"/"yCoord" and any other orientation uses "xCoord2"/"yCoord2", so
		// each orientation keeps its own position; restorePosition reads the same keys.
		SharedPreferences.Editor editor = prefs.edit();
		if (isPortrait()) {
			editor.putInt("xCoord", layoutParams.x);
			editor.putInt("yCoord", layoutParams.y);			
		} else {
			editor.putInt("xCoord2", layoutParams.x);
			editor.putInt("yCoord2", layoutParams.y);			
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Starts the one-second ticker used while the panel is touched.
	 */
	static void startTicker(MyService service, int x, int y) {
		// The previous executor is shut down first so only one ticker runs; with the default
		// executor policy, shutdown also stops its periodic task.
		if (service.scheduler != null) {
			service.scheduler.shutdown();
		}
		service.scheduler = new ScheduledThreadPoolExecutor(1);
		// The first run is immediate, and each later run starts one second after the previous one
		// ends, on a single worker thread that receives the touch coordinates given here.
		service.scheduler.scheduleWithFixedDelay(new TickTask(service, x, y), 0L, 1000L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Update current screen size and detect current orientation.
	 */
	private void updateScreenSize() {
		Display display = windowManager.getDefaultDisplay();

		// get raw screen size via reflection
		try {
			// Raw size is looked up by reflection; if that fails, the exception is only logged and
			// the previous values stay, 0 on the first call, which triggers the fallback below.
			Method getRawWidth = Display.class.getMethod("getRawWidth");
			Method getRawHeight = Display.class.getMethod("getRawHeight");
			screenWidth = (Integer) getRawWidth.invoke(display);
			screenHeight = (Integer) getRawHeight.invoke(display);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// sync w/h with orientation
		int orientation = getResources().getConfiguration().orientation;
		// Width becomes the shorter side in portrait and the longer side in landscape, e.g. raw
		// 1280x720 in portrait becomes 720x1280; an undefined orientation leaves the values
		// unchanged.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenWidth > screenHeight) {
				int temp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = temp;				
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			if (screenWidth < screenHeight) {
				int temp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = temp;				
			}
		}
		Log.d("#", "w=" + screenWidth + " h=" + screenHeight);

		// If either dimension is still 0, as after a failed first lookup, the display's plain
		// getWidth/getHeight are used instead.
		if (screenWidth == 0 || screenHeight == 0) {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}
	}
	
	/**
	 * Sets cpuText's width to the needed width capped at the screen width: measured panelWidth
	 * plus extraWidth with autoResize (height pinned to the current height), otherwise
	 * totalBarsWidth plus extraWidth, minus 10 when the text is empty. Example: 300 + 60 = 360 on
	 * a 320-pixel screen gives 320.
	 */
	private void fitWidth() {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int requiredWidth = 0;
			if (cpuText.autoResize) {
				requiredWidth = panelWidth + cpuText.extraWidth;
				params.height = cpuText.getHeight();
			} else {
				requiredWidth = cpuText.totalBarsWidth() + cpuText.extraWidth;
			}
			if (cpuText.getText().equals("")) {
				requiredWidth -= 10;
			}
			if (requiredWidth < screenWidth) {
				params.width = requiredWidth;
			} else {
				params.width = screenWidth;
			}
			cpuText.setLayoutParams(params);
	}
	
	/**
	 * Anything but portrait, including an undefined orientation, makes savePosition and
	 * restorePosition use the landscape keys.
	 */
	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;		
	}
	
	/**
	 * Clamps the saved corner to [0, screen size minus panel size] so the whole panel stays on
	 * screen, e.g. saved x 700, screen 720, panel 100 gives 620; a panel wider than the screen
	 * gets 0. The clamped value is saved back.
	 */
	private void restorePosition() {
		if (isPortrait()) {
			// portrait
			layoutParams.x = Math.max(0, Math.min(prefs.getInt("xCoord", 0), screenWidth - panel.getWidth()));
			layoutParams.y = Math.max(0, Math.min(prefs.getInt("yCoord", 0), screenHeight - panel.getHeight()));
		} else {
			// landscape
			layoutParams.x = Math.max(0, Math.min(prefs.getInt("xCoord2", 0), screenWidth - panel.getWidth()));
			layoutParams.y = Math.max(0, Math.min(prefs.getInt("yCoord2", 0), screenHeight - panel.getHeight()));			
		}
		savePosition();
	}

	/**
	 * Loads saved settings or updates overlay with new settings
	 */
	final void applySettings() {
		// Clears cached wrap state, the faded-style flag and the battery check time so the new
		// settings take effect from scratch.
		cpuText.needsWrap = true;
		Arrays.fill(cpuText.wrapFlags, false);
		savedStyle[0] = 0;
		cpuText.lastBatteryCheck = 0;
		// Position is restored before updateViewLayout so the clamped coordinates are applied in
		// the same call.
		restorePosition();
		longtapAction = prefs.getInt("longtapAction2", 0);
		windowManager.updateViewLayout(panel, layoutParams);

		cpuText.logIntervalSec = logIntervals[prefs.getInt("logInterval", 2)];
		cpuText.loggingEnabled = prefs.getBoolean("debug", false);

		// The preferences store transparency, so alpha is 255 minus the value: "textAlpha" 0 gives
		// 255, and the "backAlpha" default of 100 gives 155.
		int textAlpha = 255 - prefs.getInt("textAlpha", 0);
		cpuText.textAlpha = textAlpha;
		cpuText.setShadowLayer(1.0f, 0, 0, shadowColor(textAlpha));
		int backAlpha = 255 - prefs.getInt("backAlpha", 100);
		int backColorInt = prefs.getInt("backColorInt", Color.WHITE);
		// Keeps the red, green and blue of the chosen color and replaces only its alpha.
		int backColor = Color.argb(backAlpha, Color.red(backColorInt), Color.green(backColorInt),
				Color.blue(backColorInt));
		cpuText.backgroundColor = backColor;
		cpuText.setBackgroundColor(backColor);

		cpuText.historyAlpha = 255 - prefs.getInt("graphAlpha", 20);
		cpuText.barAlpha = 255 - prefs.getInt("gaugeAlpha", 20);
		// lastRx and lastTx are set to -1 only when the "interface" choice differs from the
		// current useTotalTraffic; an unchanged choice keeps them.
		if (prefs.getInt("interface", 0) == 1 != cpuText.useTotalTraffic) {
			cpuText.lastRx = -1;
			cpuText.lastTx = -1;
			cpuText.useTotalTraffic = (prefs.getInt("interface", 0) == 1);
		}

		// The flag is cleared and committed before the reload, so each change triggers
		// loadPreferences once.
		if (prefs.getBoolean("labelsChanged", false)) {
			prefs.edit().putBoolean("labelsChanged", false).commit();
			cpuText.loadPreferences();
		}
		// extraWidth is widthSeek * 10 + 10: the default 5 gives 60 pixels, and 0 gives 10.
		cpuText.extraWidth = prefs.getInt("widthSeek", 5) * 10 + 10;

		cpuText.showCpu = prefs.getBoolean("showCpu", true);
		cpuText.showFreq = prefs.getBoolean("showFreq", false);
		cpuText.showRam = prefs.getBoolean("showMem", true);
		cpuText.dragEnabled = prefs.getBoolean("dnd", true);
		cpuText.snapEnabled = prefs.getBoolean("snap", true);
		cpuText.showBattery = prefs.getBoolean("showBatt", true);
		cpuText.showClock = prefs.getBoolean("showTime", true);
		cpuText.showTotalTraffic = prefs.getBoolean("showNet", true);

		cpuText.useFahrenheit = prefs.getBoolean("fahrenheits", false);
		cpuText.colorByLoad = prefs.getBoolean("colorize", false);
		cpuText.showCurrent = prefs.getBoolean("battCurrent", false);
		cpuText.autoBandwidth = prefs.getBoolean("autoBandwidth", false);
		cpuText.showWifi = prefs.getBoolean("showWifi", false);
		cpuText.showProcess = prefs.getBoolean("showProcess", false);
		cpuText.showTemperature = prefs.getBoolean("showTemp", false);
		cpuText.showKbps = prefs.getBoolean("showKbps", false);

		cpuText.autoResize = prefs.getBoolean("autoResize", false);
		cpuText.blackListActive = prefs.getBoolean("blackListActivate", false);
		// Inverted: "multicore" true, the default, means per-core values and aggregateCpu false.
		cpuText.aggregateCpu = !prefs.getBoolean("multicore", true);

		// The tabulation mode pads values and uses a bold monospace font narrowed to 95 percent;
		// otherwise the default bold font at normal width is used.
		if (prefs.getBoolean("tabulation", false)) {
			cpuText.padValues = true;
			cpuText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			cpuText.setTextScaleX(0.95f);
		} else {
			cpuText.padValues = false;
			cpuText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			cpuText.setTextScaleX(1.0f);
		}

		// Graph slots 0 to 7 follow the plate preferences in this order; slot 7 also decides the
		// phone listener below.
		cpuText.graphEnabled[0] = prefs.getBoolean("cpuPlate", false);
		cpuText.graphEnabled[1] = prefs.getBoolean("freqPlate", false);
		cpuText.graphEnabled[2] = prefs.getBoolean("ramPlate", false);
		cpuText.graphEnabled[3] = prefs.getBoolean("netPlate", false);
		cpuText.graphEnabled[4] = prefs.getBoolean("wifiPlate", false);
		cpuText.graphEnabled[5] = prefs.getBoolean("battPlate", false);
		cpuText.graphEnabled[6] = prefs.getBoolean("tempPlate", false);
		cpuText.graphEnabled[7] = prefs.getBoolean("cellSignalPlate", false);

		// The 13 color slots come from keys "0colorView" to "12colorView", with white as the
		// default.
		for (int i = 0; i < 13; i++) {
			cpuText.colors[i] = prefs.getInt(i + "colorView", Color.WHITE);
		}

		// A window's type is changed only by removing and re-adding the panel, which happens only
		// when the "hackICS" choice differs from the current type; the layout listener is then
		// registered on a freshly fetched observer of cpuText.
		if (prefs.getBoolean("hackICS", false)) {
			if (layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				windowManager.removeViewImmediate(panel);
				windowManager.addView(panel, layoutParams);
				// reattach measure listener
				layoutObserver = cpuText.getViewTreeObserver();
				layoutObserver.addOnGlobalLayoutListener(this);
			}
		} else if (layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			windowManager.removeViewImmediate(panel);
			windowManager.addView(panel, layoutParams);
			// reattach measure listener
			layoutObserver = cpuText.getViewTreeObserver();
			layoutObserver.addOnGlobalLayoutListener(this);
		}

		// Hiding traffic also sets both counters to -1.
		if (!cpuText.showTotalTraffic) {
			cpuText.lastRx = -1;
			cpuText.lastTx = -1;
		}

		// "delayPos" indexes the delay strings; e.g. "0.5" becomes 500 ms, with the fraction of a
		// millisecond truncated by the int cast.
		cpuText.refreshMs = (int) (Float.parseFloat(updateDelays[prefs.getInt("delayPos", 0)]) * 1000);
		// "numOfRows" is zero-based, so the default gives one line.
		cpuText.maxLines = prefs.getInt("numOfRows", 0) + 1;
		// Text size is 6 plus "size" in scaled pixels, 11 by default.
		cpuText.setTextSize(6 + prefs.getInt("size", 5));

		cpuText.trafficMax = prefs.getInt("netBandwidth", 50);

		cpuText.showCellSignal = prefs.getBoolean("cellSignal", false);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Signal strength and service state updates are requested when cell signal text, graph
		// slot 7 or background mode 7 uses them; otherwise LISTEN_NONE unsubscribes. The two flags
		// are distinct bits, so adding them equals OR.
		if (cpuText.showCellSignal || cpuText.graphEnabled[7] || prefs.getInt("backDraw", 0) == 7) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS + PhoneStateListener.LISTEN_SERVICE_STATE);				
		} else {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}

		// The GPS listener is added or removed only when showGps or backDraw differs from the
		// values cpuText holds, so repeat calls don't add it again; this must run before those
		// fields are updated below. Background mode 8 also needs it.
		if (cpuText.showGps != prefs.getBoolean("showGps", false)
				|| cpuText.graphMode != prefs.getInt("backDraw", 0)) {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (prefs.getBoolean("showGps", false) || prefs.getInt("backDraw", 0) == 8) {				
				Log.d("#", "gps listener on");
				locationManager.addGpsStatusListener(gpsListener);
			} else {
				Log.d("#", "gps listener off");
				locationManager.removeGpsStatusListener(gpsListener);
			}
		}

		boolean clearLog = false;
		// A changed background mode is passed to startUpdates as clearLog.
		if (cpuText.graphMode != prefs.getInt("backDraw", 0)) {
			cpuText.graphMode = prefs.getInt("backDraw", 0);
			clearLog = true;
		}
		cpuText.showGps = prefs.getBoolean("showGps", false);

		// Padding is split with the odd pixel at the bottom, e.g. 3 gives top 1 and bottom 2; the
		// left padding leaves room for the bars plus 4 pixels.
		int padding = prefs.getInt("padding", 3);		
		int paddingTop = padding / 2;
		int paddingBottom = padding / 2 + padding % 2;
		cpuText.setPadding(cpuText.totalBarsWidth() + 4, paddingTop, 3, paddingBottom);
		// Text and layout are reset to wrap content before the text is rebuilt, so the view is
		// measured afresh and the next onGlobalLayout fits the width from that measurement.
		cpuText.setText("");
		cpuText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		cpuText.setText(cpuText.buildText());
		cpuText.widthFixPending = true; // request width fix on next layout
		// Updates restart only after every field above is set.
		cpuText.startUpdates(clearLog);
	}

	/**
	 * Vibrate on long tap.
	 */
	final void vibrate() {
		// A vibration failure is ignored so the long-tap action still runs.
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		try {
			v.vibrate(50);
		} catch (Exception e) {
		}
	}

	/**
	 * Static helpers that null one field each; methods using that field must not run afterwards.
	 */
	static void clearWindowManager(MyService service) {
		service.windowManager = null;
	}

	static void clearPanel(MyService service) {
		service.panel = null;
	}

	static void clearEdgeView(MyService service) {
		service.edgeView = null;
	}

	/**
	 * Snaps the panel to a screen edge when it is closer than 25 px.
	 */
	static void snapToEdges(MyService service) {
		// Within 25 pixels of an edge the panel snaps to it, e.g. x 20 becomes 0, or on a
		// 720-pixel screen with a 100-pixel panel x 600 becomes 620; the left and top edges are
		// checked first.
		if (service.layoutParams.x - 25 < 0) {
			service.layoutParams.x = 0;
		} else if (service.screenWidth - service.layoutParams.x - service.panel.getWidth() < 25) {
			service.layoutParams.x = service.screenWidth - service.panel.getWidth();
		}
		if (service.layoutParams.y - 25 < 0) {
			service.layoutParams.y = 0;
		} else if (service.screenHeight - service.layoutParams.y - service.panel.getHeight() < 25) {
			service.layoutParams.y = service.screenHeight - service.panel.getHeight();
		}
		service.windowManager.updateViewLayout(service.panel, service.layoutParams);
	}

	/**
	 * The executor reference is kept, and startTicker shuts it down again before replacing it.
	 */
	static void stopTicker(MyService service) {
		if (service.scheduler != null) {
			service.scheduler.shutdown();
		}
		service.tickCount = 0;
	}

	/**
	 * Runs the configured long tap action.
	 */
	static void performLongTapAction(MyService service) {
		// Case 1 vibrates, then calls TaskKiller.kill with this service.
		switch (service.longtapAction) {
			case 1:
				service.vibrate();
				Log.d("#", "Taskkiller");
				TaskKiller.kill(service);
				break;
			case 2:
				service.vibrate();
				Log.d("#", "Toggle Opacity");
				Toast.makeText(service, R.string.toggle_transparency, Toast.LENGTH_SHORT).show();
				// The first call saves the style and fades text, bars and history to alpha 20 over
				// a fully transparent background; the next call restores the saved values. The
				// break inside the branch leaves the switch.
				if (service.savedStyle[0] == 0) {
					// remember current style and make the panel almost invisible
					service.savedStyle[0] = 1;
					service.savedStyle[1] = service.cpuText.backgroundColor;
					service.savedStyle[2] = service.cpuText.textAlpha;
					service.savedStyle[3] = service.cpuText.barAlpha;
					service.savedStyle[4] = service.cpuText.historyAlpha;
					int color = service.cpuText.backgroundColor;
					int transparent = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
					service.cpuText.backgroundColor = transparent;
					service.cpuText.textAlpha = 20;
					service.cpuText.barAlpha = 20;
					service.cpuText.historyAlpha = 20;
					service.cpuText.setShadowLayer(1.0f, 0, 0, shadowColor(20));
					break;
				}
				// restore remembered style
				service.savedStyle[0] = 0;
				service.cpuText.backgroundColor = service.savedStyle[1];
				service.cpuText.textAlpha = service.savedStyle[2];
				service.cpuText.barAlpha = service.savedStyle[3];
				service.cpuText.historyAlpha = service.savedStyle[4];
				service.cpuText.setShadowLayer(1.0f, 0, 0, shadowColor(service.cpuText.textAlpha));
				break;
			case 3:
				service.vibrate();
				// Flips "showProcess" and reapplies all settings; applySettings rereads every
				// alpha from the preferences, which also ends a faded state.
				service.prefs.edit().putBoolean("showProcess", !service.prefs.getBoolean("showProcess", false))
						.commit();
				service.applySettings();
				break;
			default:
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so binding yields null.
		return null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The new screen size is measured first, the width refit against it, then the position for
		// the new orientation clamped and applied.
		updateScreenSize();
		fitWidth();
		restorePosition();
		windowManager.updateViewLayout(panel, layoutParams);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		// Preferences load first because everything below reads them; "keepInMemory" starts the
		// service in the foreground with an empty notification, using the app_name resource id as
		// notification id.
		prefs = getSharedPreferences("cooltool", MODE_PRIVATE);
		if (prefs.getBoolean("keepInMemory", true)) {
			startForeground(R.string.app_name, new Notification());
		}

		// Created before applySettings, which passes it to TelephonyManager.listen.
		phoneListener = new SignalListener(this);
		// Receives the "cooltool_intent" and "dpad_intent" actions and screen on/off; the battery
		// receiver gets battery change broadcasts.
		IntentFilter ifilter = new IntentFilter("cooltool_intent");
		ifilter.addAction("dpad_intent");
		ifilter.addAction(Intent.ACTION_SCREEN_OFF);
		ifilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, ifilter);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Both arrays must be loaded before applySettings indexes them.
		logIntervals = getResources().getIntArray(R.array.log_intervals_int);
		updateDelays = getResources().getStringArray(R.array.updates);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Same rule as in applySettings, so the window is re-added there only when the choice
		// changes.
		if (prefs.getBoolean("hackICS", false)) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// The panel never takes focus, and may be positioned over the whole screen, including
		// outside normal layout limits.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSPARENT;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		panel = (LinearLayout) inflater.inflate(R.layout.panel, null);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// sensor position view
		WindowManager.LayoutParams edgeParams = new WindowManager.LayoutParams();
		// One pixel wide, full height, anchored top right and never focused; its layouts are
		// reported to LayoutListener.
		edgeParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		edgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
		edgeParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		edgeParams.width = 1;
		edgeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		edgeParams.format = PixelFormat.TRANSPARENT;
		edgeView = new View(this);
		windowManager.addView(edgeView, edgeParams);
		edgeView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));

		windowManager.addView(panel, layoutParams);
		updateScreenSize();
		panel.setOnTouchListener(new PanelTouchListener(this));
		cpuText = (CpuText) panel.findViewById(R.id.cpuTextView);

		// attach measure listener
		layoutObserver = cpuText.getViewTreeObserver();
		layoutObserver.addOnGlobalLayoutListener(this);
		// Runs last because it needs cpuText, layoutParams, the screen size and the preference
		// arrays.
		applySettings();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Unsubscribes phone and GPS updates and stops cpuText's scheduler before the exit
		// animation.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		phoneListener = null;
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationManager.removeGpsStatusListener(gpsListener);
		cpuText.scheduler.shutdown();
		// An exit layout animation plays, and DelayedCleanup is posted on the panel 500 ms later
		// so the views stay attached while it runs.
		LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim.anim_controller2);
		panel.setLayoutAnimation(lac);
		panel.startLayoutAnimation();
		panel.invalidate();
		unregisterReceiver(receiver);
		unregisterReceiver(batteryReceiver);
		panel.postDelayed(new DelayedCleanup(this), 500);
		super.onDestroy();
	}

	@Override
	public void onGlobalLayout() {
		// Called on every layout of cpuText, but acts only when widthFixPending is set; clearing
		// the flag first keeps the layout caused by fitWidth from triggering another fit.
		if (cpuText.widthFixPending) {
			cpuText.widthFixPending = false;
			Log.d("#", "onGlobalLayout" + " fix width");
			// This is the wrap-content width set up by applySettings.
			panelWidth = cpuText.getWidth();
			fitWidth();

			// The fade-in plays only while fadeInPending is set and then clears it.
			if (cpuText.fadeInPending) {
				cpuText.fadeInPending = false;
				panelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_in);
				cpuText.setAnimation(panelAnimation);
				cpuText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, as is the receiver below.
	 */
	final private BroadcastReceiver batteryReceiver = new BatteryReceiver(this); 
	

	final private CommandReceiver receiver = new CommandReceiver(this);

	private final GpsStatus.Listener gpsListener = new GpsListener(this);
}
