/*
 * Settings screen for an overlay monitor service, built as seven inflated pages inside a ViewPager
 * with a tab indicator. onCreate reads every checkbox, seek bar, spinner and colour spot back from
 * the private "cooltool" SharedPreferences and only then attaches listeners, most of which are the
 * activity itself. Control changes flow into saveSettings. It commits every value in one batch,
 * broadcasts "cooltool_intent" when MyService is running and notifies the platform BackupManager.
 * saveSettings writes nothing until both settingsLoaded and adReady are true. Numbered alert
 * dialogs (1 to 5), ad callbacks and analytics sessions are driven from the activity lifecycle.
 */
package ds.cpuoverlay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import ds.cpuoverlay.battery.CurrentReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the shared listener for its own spinners, checkboxes, seek bars and ad events, so one
 * callback method serves many controls and tells them apart by view id. Helper listeners created
 * in onCreate receive this instance to reach its fields and methods.
 */
public class MagicCPUActivity extends Activity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, AdListener, LabelHost {

	/**
	 * Thirteen packed ARGB defaults, one per colour spot. Index j pairs with the view id
	 * "colorView"+j and the preference key j+"colorView", and the loops in onCreate and
	 * applyColorToSpots both run j from 0 to 12, so the length must stay 13.
	 */
	final static int spotDefaultColors[] = {0xFFFFFFFF, 0xFFDDDDDD, 0xFFFFFFFF, 0xFF55CCFF,
	  								  0xFFFFFFFF, 0xFF77FF77, 0xFFFFFFFF, 0xFFFFFFFF,
									  0xFFDDDDDD, 0xFFFFBBFF, 0xFFFFFFFF, 0xFFFFBB99, 0xFFFFFF00};
	/**
	 * Each of these boxes maps to one boolean key in saveSettings, except statsCheck, which is not
	 * saved there and gets its own listener in onCreate.
	 */
	private CheckBox showProcessCheck, showTempCheck, cpuPlateCheck, freqPlateCheck, ramPlateCheck, wifiPlateCheck, netPlateCheck, battPlateCheck, tempPlateCheck, autoResizeCheck, showKbpsCheck, fahrenheitsCheck, colorizeCheck,cellSignalCheck, cellSignalPlateCheck, battCurrentCheck, gpsCheck, autoBandwidthCheck, blackListCheck, hideFullscreenCheck, tabulationCheck, keepInMemoryCheck, multicoreCheck, statsCheck;
	/**
	 * Progress values are stored as ints under keys that do not always match the field names, for
	 * example heightSeek is saved as "padding".
	 */
	private SeekBar sizeSeek, textAlphaSeek, backAlphaSeek, widthSeek, graphAlphaSeek, gaugeAlphaSeek, heightSeek;
	/**
	 * Holds the "netBandwidth" integer as text. It is parsed on each save and skipped when empty.
	 */
	private EditText bandwidthEdit;
	/**
	 * Filled in onCreate from page index 1. It stays null until then, so applyColorToSpots must
	 * not run earlier.
	 */
	ColorSpotView[] colorSpots;
	ImageView textColorImage, backColorImage;
	private AdView adView;
	/**
	 * The private "cooltool" preferences. Every restore and save in this class goes through this
	 * one instance.
	 */
	SharedPreferences prefs;
	private Button resetTrafficButton, textColorButton, backColorButton, donateButton, chartButton, backupButton, restoreButton;
	TextView widthText;
	private TextView menuText;
	ListView blackListView;
	/**
	 * Its count field is reset directly by onBlackListRefresh before a reload.
	 */
	BlackListAdapter blackListAdapter;
	
	private ViewPager pager;
	private PageAdapter pagerAdapter;
	private PageIndicator pageIndicator;
	private Joystick joystick;
	/**
	 * Page order is relied on by index throughout: 0 holds colour and spinner controls, 1 the show
	 * checks and spots, 2 the plate checks, 3 the seek bars, 4 general options, 5 the black list
	 * and 6 the log and chart controls.
	 */
	private ArrayList<View> pageViews;
	private ToggleButton serviceToggle;
	private Spinner delaySpinner, backDrawSpinner, interfaceSpinner, rowsSpinner, longtapSpinner, 
			themeSpinner, logIntervalSpinner;
	private CheckBox dndCheck, snapCheck, showCpuCheck, showFreqCheck, showMemCheck, showNetCheck, 
	showBattCheck, showTimeCheck, autostartCheck, hackIcsCheck, showWifiCheck;
	/**
	 * One of the two gates checked at the top of saveSettings. onCreate resets it to false before
	 * restoring controls.
	 */
	boolean settingsLoaded = false;
	/**
	 * Filled from the package info near the end of onCreate. It is shown in the about dialog and
	 * stored under "version" to detect a changed version.
	 */
	private String versionName = "";
	/**
	 * Second save gate. It becomes true only once the ad view has been created and loaded in
	 * onCreate.
	 */
	private boolean adReady = false;
	/**
	 * A single watcher instance, added to bandwidthEdit once in onCreate.
	 */
	private final TextWatcher bandwidthWatcher = new BandwidthWatcher(this);
	
	/**
	 * Ad listener callback: ad clicked.
	 */
	@Override
	public final void onPresentScreen()
	{
		// Records an analytics event each time the ad opens a full screen.
		FlurryAgent.logEvent("AdMob Clicks");
	}
	
	/**
	 * Ad listener callback: returned from ad.
	 */
	@Override
	public final void onDismissScreen()
	{
		FlurryAgent.logEvent("AdMob Return");
	}
	
	/**
	 * Writes the same colour into all 13 spot preference keys and spot views, then commits once,
	 * so a crash midway leaves no keys half-written. The instance must have finished onCreate,
	 * because prefs and colorSpots are dereferenced here.
	 */
	static void applyColorToSpots(MagicCPUActivity instance, int color)
	{
		SharedPreferences.Editor edit = instance.prefs.edit();
		for (int j=0; j<13; j++) {
			edit.putInt(String.valueOf(j) + "colorView", color);
			instance.colorSpots[j].setColor(color);
		}
		edit.commit();
	}
	
	/**
	 * Opens any URL through ACTION_VIEW. If no installed app can handle it, startActivity throws,
	 * and the catch shows a short toast instead of crashing the screen.
	 */
	void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
        	startActivity(intent);
        } catch(Exception e) {
        	Toast.makeText(getApplicationContext(), "Application not found", Toast.LENGTH_SHORT).show();
        }
	}
	
    /**
     * Shows the progress bar and hides the empty-state text on the black list page (index 5)
     * before starting the loader. The loader is given the bar so it can change it when loading
     * ends.
     */
    final void startBlackListLoad() {
    	final ProgressBar bar = (ProgressBar) (pageViews.get(5).findViewById(R.id.empty_progress));
		bar.setVisibility(View.VISIBLE);
		pageViews.get(5).findViewById(R.id.empty_text).setVisibility(View.GONE);
		new BlackListLoader(this, bar).execute(this);
    }
    
    /**
     * Scans every running service for an exact class-name match, stopping at the first hit. The
     * string literal must equal MyService's fully qualified name, so moving or renaming that class
     * silently makes this return false.
     */
    final boolean isServiceRunning() {
    	boolean isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    if ("ds.cpuoverlay.MyService".equals(service.service.getClassName())) {
		        isRunning = true;
		        break;
		    }
		}
    	return isRunning;
    }
    
    /**
     * Central persistence step. It copies every control's current value into one editor, commits,
     * and then lets a running service and the backup system know about the change.
     */
    final void saveSettings()
    {
    	// Returns without writing while either flag is false, so callbacks that fire during
    	// onCreate cannot overwrite stored values with controls that are only partly restored.
    	if (!settingsLoaded || !adReady)
			return;

    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("interface", interfaceSpinner.getSelectedItemPosition());
    	editor.putInt("longtapAction2", longtapSpinner.getSelectedItemPosition());
    	editor.putInt("logInterval", logIntervalSpinner.getSelectedItemPosition());
    	editor.putInt("textAlpha", textAlphaSeek.getProgress());
    	editor.putInt("backAlpha", backAlphaSeek.getProgress());
    	editor.putInt("graphAlpha", graphAlphaSeek.getProgress());
    	editor.putInt("gaugeAlpha", gaugeAlphaSeek.getProgress());
    	editor.putInt("size", sizeSeek.getProgress());
    	editor.putInt("widthSeek", widthSeek.getProgress());
    	editor.putInt("padding", heightSeek.getProgress());
    	editor.putBoolean("dnd", dndCheck.isChecked());
    	editor.putBoolean("snap", snapCheck.isChecked());
    	editor.putBoolean("showCpu", showCpuCheck.isChecked());
    	editor.putBoolean("showNet", showNetCheck.isChecked());
    	editor.putBoolean("showFreq", showFreqCheck.isChecked());
    	editor.putBoolean("showMem", showMemCheck.isChecked());
    	editor.putBoolean("showBatt", showBattCheck.isChecked());
    	editor.putBoolean("showTime", showTimeCheck.isChecked());
    	editor.putBoolean("autostart", autostartCheck.isChecked());
    	editor.putBoolean("hackICS", hackIcsCheck.isChecked());
    	editor.putBoolean("showWifi", showWifiCheck.isChecked());
    	editor.putBoolean("showProcess", showProcessCheck.isChecked());
    	editor.putBoolean("showTemp", showTempCheck.isChecked());
    	editor.putBoolean("cpuPlate", cpuPlateCheck.isChecked());
    	editor.putBoolean("freqPlate", freqPlateCheck.isChecked());
    	editor.putBoolean("ramPlate", ramPlateCheck.isChecked());
    	editor.putBoolean("wifiPlate", wifiPlateCheck.isChecked());
    	editor.putBoolean("netPlate", netPlateCheck.isChecked());
    	editor.putBoolean("battPlate", battPlateCheck.isChecked());
    	editor.putBoolean("tempPlate", tempPlateCheck.isChecked());
    	editor.putBoolean("showKbps", showKbpsCheck.isChecked());
    	editor.putBoolean("autoResize", autoResizeCheck.isChecked());
    	editor.putBoolean("fahrenheits", fahrenheitsCheck.isChecked());
    	editor.putBoolean("colorize", colorizeCheck.isChecked());
    	editor.putBoolean("cellSignal", cellSignalCheck.isChecked());
    	editor.putBoolean("cellSignalPlate", cellSignalPlateCheck.isChecked());
    	editor.putBoolean("battCurrent", battCurrentCheck.isChecked());
    	editor.putBoolean("showGps", gpsCheck.isChecked());
    	editor.putBoolean("autoBandwidth", autoBandwidthCheck.isChecked());
    	editor.putBoolean("blackListActivate", blackListCheck.isChecked());
    	editor.putBoolean("fullScreenHide", hideFullscreenCheck.isChecked());
    	editor.putBoolean("keepInMemory", keepInMemoryCheck.isChecked());
    	editor.putBoolean("tabulation", tabulationCheck.isChecked());
    	editor.putBoolean("multicore", multicoreCheck.isChecked());
    	// Always stored as false, whatever was there before.
    	editor.putBoolean("debug", false);
		// Spinners are stored by position index, so reordering the entries of their array
		// resources changes what a stored value means.
		editor.putInt("backDraw", backDrawSpinner.getSelectedItemPosition());
    	editor.putInt("delayPos", delaySpinner.getSelectedItemPosition());
    	editor.putInt("numOfRows", rowsSpinner.getSelectedItemPosition());
    	
    	// An empty field leaves the previous "netBandwidth" untouched. Integer.parseInt throws
    	// NumberFormatException on text that is not a decimal int, for example "12a" or a value
    	// above 2147483647.
    	if (bandwidthEdit.getText().length() != 0)
    		editor.putInt("netBandwidth", Integer.parseInt(bandwidthEdit.getText().toString()));
    	// commit is synchronous, so the values are on disk before the broadcast below lets the
    	// service reread them.
    	editor.commit();

    	// The broadcast goes out only when the service is found running. A stopped service picks
    	// up the committed values on its next start.
    	Intent settingsIntent = new Intent("cooltool_intent");
    	if (isServiceRunning())
        	sendBroadcast(settingsIntent);
    	// BackupManager exists from API 8. Any exception from it is swallowed so a backup failure
    	// never blocks the save.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    	{
        	try {
            	BackupManager bm = new BackupManager(this);
            	bm.dataChanged();
        	} catch (Exception e) { }
    	}
    }
    
	/**
	 * Builds the about dialog. The text resource is expected to contain the literal placeholders
	 * "%1$s" and "%2$s". The first is replaced with a clickable link and the second with the
	 * changelog text.
	 */
	private void showAboutDialog()
	{
		final Dialog aboutDialog = new Dialog(this, R.style.MyDialogTheme);
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setContentView(R.layout.about);
		Button aboutOK = (Button)aboutDialog.findViewById(R.id.aboutOK);
		TextView aboutText = (TextView)aboutDialog.findViewById(R.id.aboutText);
		TextView versionText = (TextView)aboutDialog.findViewById(R.id.versionText);

		SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getText(R.string.abouttext));
		final CharSequence link = links[1];
        String changelog = getString(R.string.changelog);
        
        // Each placeholder is exactly 4 characters long. If "%1$s" starts at index 10 and the link
        // is 20 characters, the text spans 10 to 30 after replacement, and the span is set over
        // that range. A missing placeholder gives index -1, and replace then throws.
        int startIndex = builder.toString().indexOf("%1$s");
        builder.replace(startIndex, startIndex+4, link);
        builder.setSpan(new ChangelogSpan(this, link), startIndex, startIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second placeholder is searched for again after the first replacement because the
        // inserted link has shifted every later offset.
        startIndex = builder.toString().indexOf("%2$s");
        builder.replace(startIndex, startIndex + 4, changelog);
        
        aboutText.setText(builder);
		versionText.setText(versionName);
		aboutOK.setOnClickListener(new DismissDialogListener(this, aboutDialog));
		Window window = aboutDialog.getWindow();
		window.setWindowAnimations(android.R.style.Animation_Translucent);
		aboutDialog.show();
	}
	
    /**
     * Ad listener callback: animates the ad view in.
     */
    @Override
    public final void onReceiveAd()
    {
    	// Slides the banner in with the upanim resource once an ad has arrived.
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.upanim);
    	adView.startAnimation(animation);
    }
    
    /**
     * Activate selected theme (apply colors).
     * Checks if theme application required.
     * Checks if theme package installed.
     * @param themePosition position in Theme Spinner
     */
    protected final void applyTheme(int themePosition)
    {
		// Acts only when the chosen position differs from the stored "themePos". With no stored
		// value the default of -1 never matches a spinner position, so the first selection always
		// proceeds.
		if (themePosition != prefs.getInt("themePos", -1))
		{
			//check if theme is installed
			PackageManager pm = getPackageManager();
			// The theme package name is the fixed prefix plus the suffix at the same spinner
			// index, so themeSuffixes and themeNames must stay aligned.
			String packName = "ds.cooltool.theme" + themeSuffixes[themePosition];
			boolean themeInstalled = true;
			try {
				// The lookup serves only as an installed check. NameNotFoundException is the only
				// outcome treated as "not installed".
				pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				themeInstalled = false;
			}
			
			// Position 0 is applied even without a matching package. Any other missing theme
			// resets the spinner to 0 and shows dialog 3.
			if (!themeInstalled && themePosition != 0)
			{	
				//if theme not found, show dialog and reset theme choice
				prefs.edit().putInt("themePos", 0);
				themeSpinner.setSelection(0);
				showDialog(3);
			} else
			{
				//apply theme
				prefs.edit().putInt("themePos", themePosition).commit();
				if (isServiceRunning()) {
					Intent intent = new Intent(getApplicationContext(), MyService.class);
					stopService(intent);
					startService(intent);
				}
			}
		}
    }
    
    /**
     * Shows a ValueDialog for the given values.
     * 
     * @param value first dialog value
     * @param maxValue second dialog value
     */
    protected final void showValueDialog(int value, int maxValue)
    {
		// The dialog reports the chosen value through a ValueSelectListener that holds this
		// activity.
		ValueDialog valueDialog = new ValueDialog(this, value, maxValue);
		Window window = valueDialog.getWindow();
		window.setWindowAnimations(android.R.style.Animation_Translucent);
		valueDialog.setValueSelectListener(new ValueSelectListener(this));
		valueDialog.show();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Any returning activity that reports RESULT_OK triggers a full save, including
		// CustomizeList started with request code 9999.
		if (resultCode == Activity.RESULT_OK)
		{
			saveSettings();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit window surface when the window attaches.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }
    
    public void onBackupButton(View target) {
		// Handler named from the layout. The backup work is handed to BackupTask.
		new BackupTask(this).startBackup();
    }
    
    /**
     * Clears the adapter's count and redraws it so the list empties before the reload repopulates
     * it. Reloading is refused with a toast while the black list is switched off.
     */
    public void onBlackListRefresh(View v) {
    	if (blackListCheck.isChecked())
    	{
    		blackListAdapter.count = 0;
    		blackListAdapter.notifyDataSetChanged();
        	startBlackListLoad();
    	} else {
    		Toast.makeText(this, R.string.activate_black_list_first_, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Called when on/off button pressed. 
     */
	public void onBtn1(View target)
	{
		// Saves first so a starting service reads the latest settings. The start happens only
		// while adView is non-null, which holds from onCreate until onDestroy clears it.
		Intent intent = new Intent(getApplicationContext(), MyService.class);
		if (serviceToggle.isChecked()) {
			saveSettings();
			if (adView != null)
				startService(intent);
		} else
			stopService(intent);
	}
	
	/**
	 * Called when close button pressed. 
	 */
	public void onBtn2(View target)
	{
		// Leaves for StartActivity with a fade and finishes this screen. The back key also routes
		// here.
		Intent intent = new Intent(getApplicationContext(), StartActivity.class);
		startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	public void onCalcTrafficButton(View v) {
		// Dialog 4 is the upgrade prompt built in onCreateDialog.
		showDialog(4);
	}
	
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		//keep-in-memory change needs a restart
		if (compoundButton.getId() == keepInMemoryCheck.getId())
		{
			Toast.makeText(this, R.string.need_to_restart, Toast.LENGTH_SHORT).show();
		}
		// Still subject to the gates in saveSettings.
		saveSettings();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
	    // Every chart context menu item shows the upgrade prompt, whichever item was picked.
	    showDialog(4);
	    return super.onContextItemSelected(item);
    }
    
    /**
     * Called when activity create.
     * Create views, initialize variables, set listeners, setting default values. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
 
        // Wraps the current default handler, so CrashReporter can pass uncaught exceptions on to
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));
        settingsLoaded = false;
    
    	// The pages are inflated without a parent and are not attached yet. That is why every
    	// control below is found through pageViews.get(n) rather than through the activity's
    	// findViewById.
    	pageViews = new ArrayList<View>(7);
    	pageViews.add(getLayoutInflater().inflate(R.layout.page1, null));
    	pageViews.add(getLayoutInflater().inflate(R.layout.page2, null));
    	pageViews.add(getLayoutInflater().inflate(R.layout.page3, null));
    	pageViews.add(getLayoutInflater().inflate(R.layout.page4, null));
    	pageViews.add(getLayoutInflater().inflate(R.layout.page5, null));
    	pageViews.add(getLayoutInflater().inflate(R.layout.page6, null));
    	pageViews.add(getLayoutInflater().inflate(R.layout.page7, null));
    	pagerAdapter = new PageAdapter(this, pageViews);
    	pager = (ViewPager)findViewById(R.id.pager);
    	pager.setAdapter(pagerAdapter);
    	
    	pageIndicator = (TabPageIndicator)findViewById(R.id.indicator);
    	pageIndicator.setViewPager(pager);
    	// The page change listener is set on the indicator, not on the pager, because the
    	// indicator has taken the pager's listener slot.
    	pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
    	serviceToggle = (ToggleButton)findViewById(R.id.ToggleButton1);
    	joystick = (Joystick)(pageViews.get(0).findViewById(R.id.joystick1));
    	resetTrafficButton = (Button)(pageViews.get(4).findViewById(R.id.resetTrafficButton));
    	textColorButton = (Button)(pageViews.get(0).findViewById(R.id.textColorButton));
    	backColorButton = (Button)(pageViews.get(0).findViewById(R.id.backColorButton));
    	chartButton = (Button)(pageViews.get(6).findViewById(R.id.chartButton));
    	backupButton = (Button)(pageViews.get(4).findViewById(R.id.backupButton));
    	restoreButton = (Button)(pageViews.get(4).findViewById(R.id.restoreButton));
    	textColorImage = (ImageView)(pageViews.get(0).findViewById(R.id.textColorImage));
    	backColorImage = (ImageView)(pageViews.get(0).findViewById(R.id.backColorImage));
    	delaySpinner = (Spinner)(pageViews.get(0).findViewById(R.id.delaySpinner));
    	longtapSpinner = (Spinner)(pageViews.get(0).findViewById(R.id.longtapSpinner));
    	backDrawSpinner = (Spinner)(pageViews.get(0).findViewById(R.id.backDrawSpinner));
    	interfaceSpinner = (Spinner)(pageViews.get(0).findViewById(R.id.interfaceSpinner));
    	rowsSpinner = (Spinner)(pageViews.get(0).findViewById(R.id.rowsSpinner));
    	themeSpinner = (Spinner)(pageViews.get(4).findViewById(R.id.themeSpinner));
    	logIntervalSpinner = (Spinner)(pageViews.get(6).findViewById(R.id.logIntervalSpinner));
    	dndCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.dndCheck));
    	snapCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.snapCheck));
      	autoBandwidthCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.autoBandwidthCheck));
      	showCpuCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showCpuCheck));
    	showNetCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showNetCheck));
    	showFreqCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showFreqCheck));
    	showMemCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showMemCheck));
    	showBattCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showBattCheck));
    	showTimeCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showTimeCheck));
    	showWifiCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showWifiCheck));
    	showProcessCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showProcessCheck));
    	showTempCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.showTempCheck));
    	cellSignalCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.cellCheck));
    	battCurrentCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.currCheck));
    	gpsCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.gpsCheck));
    	cpuPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.cpuPlateCheck));
    	ramPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.ramPlateCheck));
    	freqPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.freqPlateCheck));
    	netPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.netPlateCheck));
    	wifiPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.wifiPlateCheck));
    	battPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.battPlateCheck));
    	tempPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.tempPlateCheck));
    	cellSignalPlateCheck = (CheckBox)(pageViews.get(2).findViewById(R.id.cellPlateCheck));
    	autostartCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.autostartCheck));
    	keepInMemoryCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.keepInMemoryCheck));
    	tabulationCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.tabulationCheck));
    	hackIcsCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.hackCheck));
    	fahrenheitsCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.fahrenheitsCheck));
    	colorizeCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.colorizeCheck));
    	hideFullscreenCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.hideFullscreenCheck));
    	multicoreCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.multicoreCheck));
    	statsCheck = (CheckBox)(pageViews.get(6).findViewById(R.id.statsCheck));
    	sizeSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.sizeSeek));
    	textAlphaSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.textAlphaSeek));
    	backAlphaSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.backAlphaSeek));
    	gaugeAlphaSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.gaugeAlphaSeek));
    	widthSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.widthSeek));
    	heightSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.heightSeek));
    	graphAlphaSeek = (SeekBar)(pageViews.get(3).findViewById(R.id.graphAlphaSeek));
    	bandwidthEdit = (EditText)(pageViews.get(4).findViewById(R.id.bandwidthEdit));
    	widthText = (TextView)(pageViews.get(3).findViewById(R.id.widthText));
    	showKbpsCheck = (CheckBox)(pageViews.get(1).findViewById(R.id.kbpsCheck));
    	autoResizeCheck = (CheckBox)(pageViews.get(4).findViewById(R.id.autoResizeCheck));
    	blackListView = (ListView)(pageViews.get(5).findViewById(R.id.listView1));
        blackListCheck = (CheckBox)(pageViews.get(5).findViewById(R.id.blackListCheck));
        menuText = (TextView)(pageViews.get(0).findViewById(R.id.menuText));
        donateButton = (Button)(pageViews.get(4).findViewById(R.id.donateButton));
        // Makes a long press on the chart button open chart_context_menu through
        // onCreateContextMenu.
        registerForContextMenu(chartButton);
		donateButton.setVisibility(View.VISIBLE);
		// Preferences must be opened before the colour loop and the restore calls that follow,
		// which all read from them.
		prefs = getSharedPreferences("cooltool", MODE_PRIVATE);
    	
    	colorSpots = new ColorSpotView[13];
    	SharedPreferences.Editor editor;
    	int colorVal;
    	int id;
    	editor = prefs.edit();
    	// Missing spot keys are first seeded with their default, and the editor is committed once
    	// after the loop. Page index 1 must define views with ids colorView0 through colorView12.
    	// getIdentifier returns 0 for an unknown name, and the spot lookup then yields null.
    	for (int j=0; j<13; j++) {
    		if (!prefs.contains(String.valueOf(j) + "colorView"))
    			editor.putInt(String.valueOf(j) + "colorView", spotDefaultColors[j]);
    		colorVal = prefs.getInt(String.valueOf(j) + "colorView", spotDefaultColors[j]);
			id = this.getResources().getIdentifier("colorView" + (j), "id", this.getPackageName());
			colorSpots[j] = (ColorSpotView) pageViews.get(1).findViewById(id);
			colorSpots[j].setColor(colorVal);
			// Each spot gets its own listener carrying its index j, so a click knows which key to
			// change.
			colorSpots[j].setOnClickListener(new ColorSpotListener(this, j));
    	}
    	editor.commit();

    	//restore settings
    	textAlphaSeek.setProgress(prefs.getInt("textAlpha", 0));
    	// Controls are restored before any listener is attached below, so these setChecked and
    	// setProgress calls do not trigger saves through this activity's callbacks.
    	backAlphaSeek.setProgress(prefs.getInt("backAlpha", 200));
    	graphAlphaSeek.setProgress(prefs.getInt("graphAlpha", 120));
    	gaugeAlphaSeek.setProgress(prefs.getInt("gaugeAlpha", 20));
    	widthSeek.setProgress(prefs.getInt("widthSeek", 4));
    	heightSeek.setProgress(prefs.getInt("padding", 3));
    	sizeSeek.setProgress(prefs.getInt("size", 3));
    	dndCheck.setChecked(prefs.getBoolean("dnd", true));
    	snapCheck.setChecked(prefs.getBoolean("snap", true));
    	showCpuCheck.setChecked(prefs.getBoolean("showCpu", true));
    	showFreqCheck.setChecked(prefs.getBoolean("showFreq", true));
    	showNetCheck.setChecked(prefs.getBoolean("showNet", false));
    	showMemCheck.setChecked(prefs.getBoolean("showMem", true));
    	showBattCheck.setChecked(prefs.getBoolean("showBatt", false));
    	showTimeCheck.setChecked(prefs.getBoolean("showTime", false));
    	autostartCheck.setChecked(prefs.getBoolean("autostart", false));
    	showTempCheck.setChecked(prefs.getBoolean("showTemp", true));
    	showWifiCheck.setChecked(prefs.getBoolean("showWifi", false));
    	showProcessCheck.setChecked(prefs.getBoolean("showProcess", false));
    	cpuPlateCheck.setChecked(prefs.getBoolean("cpuPlate", false));
    	freqPlateCheck.setChecked(prefs.getBoolean("freqPlate", false));
    	ramPlateCheck.setChecked(prefs.getBoolean("ramPlate", false));
    	wifiPlateCheck.setChecked(prefs.getBoolean("wifiPlate", true));
    	netPlateCheck.setChecked(prefs.getBoolean("netPlate", true));
    	battPlateCheck.setChecked(prefs.getBoolean("battPlate", true));
    	tempPlateCheck.setChecked(prefs.getBoolean("tempPlate", false));
    	showKbpsCheck.setChecked(prefs.getBoolean("showKbps", false));
    	autoResizeCheck.setChecked(prefs.getBoolean("autoResize", true));
    	cellSignalPlateCheck.setChecked(prefs.getBoolean("cellSignalPlate", false));
    	cellSignalCheck.setChecked(prefs.getBoolean("cellSignal", false));
    	gpsCheck.setChecked(prefs.getBoolean("showGps", false));
    	autoBandwidthCheck.setChecked(prefs.getBoolean("autoBandwidth", false));
    	blackListCheck.setChecked(prefs.getBoolean("blackListActivate", false));
    	hideFullscreenCheck.setChecked(prefs.getBoolean("fullScreenHide", false));
    	tabulationCheck.setChecked(prefs.getBoolean("tabulation", false));
    	keepInMemoryCheck.setChecked(prefs.getBoolean("keepInMemory", true));
    	multicoreCheck.setChecked(prefs.getBoolean("multicore", false));
    	statsCheck.setOnCheckedChangeListener(new StatsCheckListener(this));
    	menuText.setOnClickListener(new MenuClickListener(this));
        
        // When the black list is already active, its contents are loaded right away instead of
        // waiting for a refresh.
        if (blackListCheck.isChecked()) 
        	startBlackListLoad();
        
        blackListView.setOnItemClickListener(new BlackListItemClickListener(this));

        // The stored current setting is restored only when CurrentReader has an instance or the
        // device's ANDROID_ID equals a fixed value. Otherwise the box is disabled, unchecked and
        // greyed, and saveSettings then stores false for "battCurrent".
        if (CurrentReader.getInstance() != null || "bbaa4a6c5aa64491".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)))
        	battCurrentCheck.setChecked(prefs.getBoolean("battCurrent", false));
        else
        {
        	battCurrentCheck.setEnabled(false);
        	battCurrentCheck.setChecked(false);
        	battCurrentCheck.setTextColor(Color.GRAY);
        }
        
        // The fallback differs by platform. It is true on API 14 and above and false below, and a
        // stored value wins either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	hackIcsCheck.setChecked(prefs.getBoolean("hackICS", true));
        else 
        	hackIcsCheck.setChecked(prefs.getBoolean("hackICS", false));
    	fahrenheitsCheck.setChecked(prefs.getBoolean("fahrenheits", false));
    	colorizeCheck.setChecked(prefs.getBoolean("colorize", true));

        ArrayAdapter<CharSequence> adapter;
        //initialize drop down menu 1
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.longtap, android.R.layout.simple_spinner_item);
		// Each spinner gets its adapter before setSelection, because a selection made without an
		// adapter has nothing to select.
		adapter.setDropDownViewResource(R.layout.dropdown);
		longtapSpinner.setAdapter(adapter);
    	longtapSpinner.setSelection(prefs.getInt("longtapAction2", 0));
		
        //initialize drop down menu 3
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.backdraw, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.dropdown);
		backDrawSpinner.setAdapter(adapter);
		backDrawSpinner.setSelection(prefs.getInt("backDraw", 0));
		
		// initialize drop down menu for rows
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.rows, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.dropdown);
		rowsSpinner.setAdapter(adapter);
		// The default for rows is position 1, while most other spinners default to 0 or 2.
		rowsSpinner.setSelection(prefs.getInt("numOfRows", 1));
		
		//initialize drop down for interface
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.interfaces, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.dropdown);
		interfaceSpinner.setAdapter(adapter);
		interfaceSpinner.setSelection(prefs.getInt("interface", 0));
		
		//initialize drop down menu 2
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.updates, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.dropdown);
		delaySpinner.setAdapter(adapter);
    	delaySpinner.setSelection(prefs.getInt("delayPos", 2));
		
    	//initialize log interval spinner
		adapter = ArrayAdapter.createFromResource(
	            this, R.array.log_intervals, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.dropdown);
    	logIntervalSpinner.setAdapter(adapter);
    	logIntervalSpinner.setSelection(prefs.getInt("logInterval", 2));
    	
    	//initialize theme spinner
    	adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, themeNames);
		adapter.setDropDownViewResource(R.layout.dropdown);
    	themeSpinner.setAdapter(adapter);
    	// The theme listener is attached only near the end of onCreate, so this restore does not
    	// go through applyTheme via that listener.
    	themeSpinner.setSelection(prefs.getInt("themePos", 0));
		
    	//set default traffic bandwidth 
    	bandwidthEdit.setText(String.valueOf(prefs.getInt("netBandwidth", 50)));

        // Both colour keys are seeded when absent, so the fallback values passed to getInt just
        // below are not reached.
        if (!prefs.contains("textColorInt"))
        	prefs.edit().putInt("textColorInt", -1118482).commit();
        if (!prefs.contains("backColorInt"))
        	prefs.edit().putInt("backColorInt", -12296073).commit();
		textColorImage.setBackgroundColor(prefs.getInt("textColorInt", -5592406));
		backColorImage.setBackgroundColor(prefs.getInt("backColorInt", -12298889));
        
		String widthString;
		// The label reflects the auto-resize mode. AutoResizeListener is given this activity and
		// widthText so it can change the label later.
		if (autoResizeCheck.isChecked())
			widthString = getResources().getString(R.string.additional_width_);
		else 
			widthString = getResources().getString(R.string.width_);
		widthText.setText(widthString);
		
		// Marks the screen as visible in a static flag. onPause clears it.
		App.visible = true;
		//if monitor already running activate serviceToggleButton
		if (isServiceRunning())
			serviceToggle.setChecked(true);
		
		//set listeners
		longtapSpinner.setOnItemSelectedListener(this);
		// Spinner listeners are set after setSelection. Spinners can still report the restored
		// position later, which is why onItemSelected compares against the stored value before
		// saving.
		delaySpinner.setOnItemSelectedListener(this);
		backDrawSpinner.setOnItemSelectedListener(this);
		interfaceSpinner.setOnItemSelectedListener(this);
		rowsSpinner.setOnItemSelectedListener(this);
		logIntervalSpinner.setOnItemSelectedListener(this);
		dndCheck.setOnCheckedChangeListener(this);
		snapCheck.setOnCheckedChangeListener(this);
		showCpuCheck.setOnCheckedChangeListener(this);
		showFreqCheck.setOnCheckedChangeListener(this);
		showNetCheck.setOnCheckedChangeListener(this);
		showMemCheck.setOnCheckedChangeListener(this);
		showBattCheck.setOnCheckedChangeListener(this);
		showTimeCheck.setOnCheckedChangeListener(this);
		autostartCheck.setOnCheckedChangeListener(this);
		hackIcsCheck.setOnCheckedChangeListener(this);
		showWifiCheck.setOnCheckedChangeListener(this);
		showProcessCheck.setOnCheckedChangeListener(this);
		showTempCheck.setOnCheckedChangeListener(this);
		cpuPlateCheck.setOnCheckedChangeListener(this);
		fahrenheitsCheck.setOnCheckedChangeListener(this);
		freqPlateCheck.setOnCheckedChangeListener(this);
		ramPlateCheck.setOnCheckedChangeListener(this);
		wifiPlateCheck.setOnCheckedChangeListener(this);
		netPlateCheck.setOnCheckedChangeListener(this);
		battPlateCheck.setOnCheckedChangeListener(this);
		tempPlateCheck.setOnCheckedChangeListener(this);
		showKbpsCheck.setOnCheckedChangeListener(this);
		colorizeCheck.setOnCheckedChangeListener(this);
		cellSignalCheck.setOnCheckedChangeListener(this);
		cellSignalPlateCheck.setOnCheckedChangeListener(this);
		battCurrentCheck.setOnCheckedChangeListener(this);
		gpsCheck.setOnCheckedChangeListener(this);
		autoBandwidthCheck.setOnCheckedChangeListener(this);
		hideFullscreenCheck.setOnCheckedChangeListener(this);
		keepInMemoryCheck.setOnCheckedChangeListener(this);
		tabulationCheck.setOnCheckedChangeListener(this);
		multicoreCheck.setOnCheckedChangeListener(this);
		sizeSeek.setOnSeekBarChangeListener(this);
		textAlphaSeek.setOnSeekBarChangeListener(this);
		backAlphaSeek.setOnSeekBarChangeListener(this);
		graphAlphaSeek.setOnSeekBarChangeListener(this);
		gaugeAlphaSeek.setOnSeekBarChangeListener(this);
		widthSeek.setOnSeekBarChangeListener(this);
		heightSeek.setOnSeekBarChangeListener(this);
    	// The black list box uses its own listener instead of onCheckedChanged.
    	blackListCheck.setOnCheckedChangeListener(new BlackListCheckListener(this));

    	joystick.setListener(new JoystickListener(this));
		textColorButton.setOnClickListener(new TextColorListener(this));
		backColorButton.setOnClickListener(new BackColorListener(this));
		autoResizeCheck.setOnCheckedChangeListener(new AutoResizeListener(this));
		resetTrafficButton.setOnClickListener(new ResetTrafficListener(this));
		bandwidthEdit.addTextChangedListener(bandwidthWatcher);
		
		// DelayedInitRunnable runs 200 ms later on the main thread's handler, after onCreate has
		// returned.
		new Handler().postDelayed(new DelayedInitRunnable(this), 200);
		themeSpinner.setOnItemSelectedListener(new ThemeSelectListener(this));
		
		//library ad init
		LinearLayout admobLayout = (LinearLayout) findViewById(R.id.admobLayout);
		// The test-device entries make requests from the emulator and the listed device receive
		// test ads.
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("E0F92CE2F9360D677B4CCA60775E864C");
		// adView is reused when already set. Otherwise a banner is created and added to the
		// layout.
		if (adView == null) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		}
		admobLayout.addView(adView);
		adView.loadAd(adRequest);
		// From here saveSettings can write, provided settingsLoaded is also true.
		adReady = true;
		adView.setAdListener(this);
		
	    "\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u044e! \u0412\u044b \u043d\u0430\u0441\u0442\u043e\u044f\u0449\u0438\u0439 \u0445\u0430\u043a\u0441\u043e\u0440. \u0410 \u0442\u0435\u043f\u0435\u0440\u044c \u043e\u0441\u0442\u0430\u0432\u044c\u0442\u0435 \u043c\u043e\u044e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u0432 \u043f\u043e\u043a\u043e\u0435, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430".concat("_");
	    
	    // When the package lookup fails, versionName falls back to "100500". That value is then
	    // compared and stored like any other version.
	    try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "100500";
		}
	    
	    //show about dialog when version changed
	    if (!prefs.getString("version", "0").equals(versionName))
	    {
			prefs.edit().putString("version", versionName).commit();
			showAboutDialog();
	    }
    }
    
    /**
     * Called when user performed click and hold on View.
     * Creates contextual menu. 
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    // Used for the chart button registered in onCreate.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.chart_context_menu, menu);
	    super.onCreateContextMenu(menu, v, menuInfo);
	}
    
    /**
     * Creates given type Dialog and set 
     * appearance, message, behavior, listeners
     * and another properties. 
     * 
     * @param id dialog id
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// Ids 1 to 5 each build a confirm dialog with yes and no listeners. Any other id falls
    	// through and creates an empty alert from the untouched builder.
    	AlertDialog alertDialog = null;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	switch (id) {
    		case 1:
    			builder.setTitle(R.string.reset_traffic_stats_title);
    			builder.setMessage(R.string.are_you_sure);
    			builder.setIcon(android.R.drawable.ic_dialog_alert);
    			builder.setPositiveButton(android.R.string.yes, new ResetTrafficConfirmListener(this));
    			builder.setNegativeButton(android.R.string.no, new ResetTrafficCancelListener(this));
    			break;
    		case 2:
    			builder.setTitle(R.string.warning_);
    			builder.setMessage(R.string.settings_reset);
    			builder.setIcon(android.R.drawable.ic_dialog_alert);
    			builder.setPositiveButton(android.R.string.yes, new ResetSettingsConfirmListener(this));
    			builder.setNegativeButton(android.R.string.no, new ResetSettingsCancelListener(this));
    			break;
    		case 3:
    			builder.setTitle(R.string.theme_not_found);
    			//prepare view for dialog
    			TextView text = new TextView(this);
    			text.setAutoLinkMask(Linkify.ALL);
    			text.setText(R.string.download_theme);
    			builder.setView(text);
    			builder.setIcon(android.R.drawable.ic_dialog_alert);
    			builder.setPositiveButton(android.R.string.yes, new ThemeDownloadConfirmListener(this));
    			builder.setNegativeButton(android.R.string.no, new ThemeDownloadCancelListener(this));
    			break;
    		case 4:
    			builder.setTitle(R.string.pro_version_required);
    			builder.setMessage(R.string.do_you_want_to_upgrade_);
    			builder.setIcon(android.R.drawable.ic_dialog_alert);
    			builder.setPositiveButton(android.R.string.yes, new UpgradeConfirmListener(this));
    			builder.setNegativeButton(android.R.string.no, new UpgradeCancelListener(this));
    			break;
    		case 5:
    			builder.setTitle(R.string.restore_settings_from_backup);
    			builder.setMessage(R.string.overwrite_current_settings);
    			builder.setIcon(android.R.drawable.ic_dialog_alert);
    			builder.setPositiveButton(android.R.string.yes, new RestoreConfirmListener(this));
    			builder.setNegativeButton(android.R.string.no, new RestoreCancelListener(this));
    			break;
    	}
    	// All dialogs share the translucent window animation set here. onPrepareDialog restyles
    	// their buttons each time one is shown.
    	alertDialog = builder.create();
    	Window window = alertDialog.getWindow();
    	window.setWindowAnimations(android.R.style.Animation_Translucent);
    	return alertDialog;
    }
    
    /**
     * Creates options menu for user.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    public void onCustomizeClick(View target) {
    	// Request code 9999 comes back through onActivityResult, which saves when the result is
    	// RESULT_OK.
    	Intent intent = new Intent(this, CustomizeList.class);
    	startActivityForResult(intent, 9999);
    }
    
    public void onDeleteLogButton(View v) {
    	showDialog(4);
    }
    
    /**
     * Called when activity destroy.
     * Destroy ad view and layout. 
     */
    @Override
    public void onDestroy()
    {
 		// The order is stop loading, drop the listener, detach from the layout, then destroy.
 		// Setting adView to null afterwards also makes onBtn1 skip starting the service.
 		if (adView != null)
 		{
			adView.stopLoading();
			adView.setAdListener(null);
			((LinearLayout)findViewById(R.id.admobLayout)).removeAllViews();
			adView.destroy();
			adView = null;	
 		}
	    super.onDestroy();
    }
    
    public void onDonateButton(View target) {
		// Uses the donate link at index 1.
		openUrl(donateLinks[1]);
    }
    
    /**
     * Called when user select item from any spinner.
     * Saves settings when the selection changed.
     * 
     * @param parent Spinner
     * @param view View
     * @param pos Position of selected item
     * @param id Item id
     */
    @Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) 
    {
    	// Each known spinner saves only when its position differs from the stored one. For
    	// example, delaySpinner restored to 2 that reports 2 after layout causes no save, while a
    	// change to 3 does. A -1 default always differs, so an unsaved key triggers a save.
    	if (backDrawSpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("backDraw", -1))
    			saveSettings();
    	} else if (delaySpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("delayPos", -1))
    			saveSettings();
    	} else if (rowsSpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("numOfRows", -1))
    			saveSettings();
    	} else if (interfaceSpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("interface", -1))
    			saveSettings();
        } else if (longtapSpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("longtapAction2", -1))
    			saveSettings();
    	} else if (themeSpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("theme", -1))
    			saveSettings();
    	} else if (logIntervalSpinner.getId() == parent.getId())
    	{
    		if (pos != prefs.getInt("logInterval", -1))
    			saveSettings();
    	} else
    	{
    		// A spinner without its own branch saves unconditionally.
    		saveSettings();
    	}
    }
    
    /**
     * Map back key press to close button. 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes through the same close path as the close button.
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    		onBtn2(null);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when user opened options menu.
     * Set values for menu items. 
     */
    @Override
    public boolean onMenuOpened (int id, Menu menu)
    {
    	// A null menu is only logged, and nothing is set in that case.
    	if (menu == null) 
    	{
    		Log.d("#", "menu null");
    	} else {
    		// Syncs the menu item's check state and title with the checkbox each time the menu
    		// opens, so the title names the action the next tap will take.
    		MenuItem hackMenuItem =  menu.findItem(R.id.im_ics_hack);
    		hackMenuItem.setChecked(hackIcsCheck.isChecked());
    		if (hackMenuItem.isChecked())
    	        hackMenuItem.setTitle(getResources().getString(R.string.ics_hack_off));
    	    else
    	        hackMenuItem.setTitle(getResources().getString(R.string.ics_hack_on));
    	}
    	return super.onMenuOpened(id, menu);
    }
    
    @Override
    public void onNothingSelected(AdapterView parent) 
    {
    	
    }
    
    /**
     * Called when user select options menu item. 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Returns true for every item, including ids not handled below.
    	switch (item.getItemId()) {
    	case R.id.im_resetTraffic:
    		//reset traffic calculations
    		showDialog(1);
    		break;
    	case R.id.im_killer:
    		// TaskKiller receives this activity as its context.
    		TaskKiller.kill(this);
    		break;
    	case R.id.im_ics_hack:
    		//change ICS overlap hack state
    		hackIcsCheck.setChecked(!hackIcsCheck.isChecked());
    		item.setChecked(hackIcsCheck.isChecked());
    	    if (item.isChecked())
    	        item.setTitle(getResources().getString(R.string.ics_hack_off));
    	    else
    	        item.setTitle(getResources().getString(R.string.ics_hack_on));
    		break;
    	case R.id.im_share:
    	{
    		// share button pressed, share app with friends
    		Resources r = getResources();
   		 	Intent intent = new Intent(Intent.ACTION_SEND);
   		 	intent.setType("text/plain");
   		 	intent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.share_subj));
   		 	intent.putExtra(Intent.EXTRA_TEXT, r.getString(R.string.share_text) + " " + links[1]);
   		 	// The progress dialog and the intent are handed to ShareRunnable on a new thread. The
   		 	// dialog is not dismissed here.
   		 	ProgressDialog pg = ProgressDialog.show(this, "", r.getString(R.string.loading_));
   		 	new Thread(new ShareRunnable(this, intent, r, pg)).start();
    	}
    		break;
    	case R.id.im_help:
    		//select help option, so starting HelpActivity
    		Intent intent = new Intent(this, HelpActivity.class);
    		startActivity(intent);
    		break;
    	case R.id.im_about:
    		//open about dialog
    		showAboutDialog();
    		break;
    	}
    	return true;
    }

    /**
     * Called when activity paused.
     */
    @Override
    protected void onPause ()
    {
    	// Clears the visibility flag set in onCreate before the pause completes.
    	App.visible = false;
    	super.onPause();
    }
    
    /**
     * Called when dialog shows.
     * Styles the dialog buttons.
     * 
     * @param id dialog id
     * @param dialog dialog
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dialog)
    {
    	// Dialog ids 1 to 5 are all AlertDialogs with both a yes and a no button. The buttons get
    	// equal weight 1.0, so they split the width. Their height is 50 dp, so a density of 1.5
    	// gives 75 px.
    	if (id != 0) {
    		// Dialog id 0 is skipped because only ids 1 to 5 are known to be AlertDialogs with
    		// both buttons. Casting anything else would fail.
    		AlertDialog alertDialog = (AlertDialog)dialog;
    		DisplayMetrics outMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		    int height = (int)(50 * outMetrics.density); //50dp
		    Button btnYes, btnNo;
		   
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 1.0F);
		    btnYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		    btnNo = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		    // Both buttons get the same drawable, white text and the same layout params.
		    btnYes.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_xml));
		    btnYes.setLayoutParams(layoutParams);
		    btnYes.setTextColor(Color.WHITE);
		    btnNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_xml));
		    btnNo.setLayoutParams(layoutParams);
		    btnNo.setTextColor(Color.WHITE);
    	}
    	// Calls super after the styling, so the framework's own preparation still runs.
    	super.onPrepareDialog(id, dialog);
    }
    
    /**
     * Left empty so that dragging does not save on every step. Saving happens once in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
    {
    }
    
    public void onResetSettings(View target) {
    	// Dialog 2 asks for confirmation before the settings reset.
    	showDialog(2);
    }
    
    public void onRestoreButton(View target) {
    	// Dialog 5 asks for confirmation before a backup overwrites the current settings.
    	showDialog(5);
    }
    
    /**
     * Called when activity start. 
     */
    @Override
    protected void onStart() 
    {
    	//initialize flurry client
    	FlurryAgent.init();
    	// Starts the analytics session that onStop ends, then logs an "Init" event with the market
    	// at index 1 and isPro set to false.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	Map<String, String> flurryParams = new HashMap<String, String>();
    	flurryParams.put("market", markets[1]);
    	flurryParams.put("isPro", String.valueOf(false));
    	FlurryAgent.logEvent("Init", flurryParams);
    	super.onStart();
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) 
    {
    }
    
    public void onStatsButton(View target) {
    	showDialog(4);
    }

    /**
     * Called when activity stop. 
     */
    @Override
    protected void onStop() {
 		// Closes the analytics session opened in onStart.
 		FlurryAgent.onEndSession(this);
    	super.onStop();
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) 
    {
    	// Shows the final progress as a toast, then saves once for the whole drag.
    	Toast.makeText(this, "" + seekBar.getProgress(), Toast.LENGTH_SHORT).show();
    	saveSettings();
    }
    
    public void onViewChartButton(View target) {
    	// The chart viewer is gated behind the upgrade prompt, like the stats, delete-log and
    	// traffic-calculation handlers.
    	showDialog(4);
    }
}
