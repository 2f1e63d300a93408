/*
 * Exercises the label customization list, the help, log and push screens, and the manifest entries
 * for the widget and backup agent, each inside Robolectric. Tests build an activity with setup(),
 * then run the paused main looper with idle() so that posted work is done before any assertion.
 * Saved settings are read back from the "cooltool" preferences file, which is the file the screens
 * write to. Touches are synthesized against the ListView itself, and rows are taken from its
 * adapter. The log tests replace the AsyncTask executor, which decides when the background load
 * runs.
 */
package ds.cpuoverlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.SharedPreferencesBackupHelper;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ds.cpuoverlay.ui.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The Robolectric application; prefs() opens the same "cooltool" file through it, so values
     * the screens save are visible here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return context.getSharedPreferences("cooltool", 0);
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted callbacks such as dialog shows
        // and adapter refreshes run only when this drains the queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; the event goes to the
        // list, so x and y are in the list's own coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event came from the MotionEvent pool, so it is handed back once dispatched.
        event.recycle();
    }

    private static float rowY(ListView list, int position) {
        // Children are indexed from the first visible row, so the position is shifted by it; a
        // position that is not laid out gives no child and the next line then throws.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The vertical centre of the row, so a touch here falls inside it, e.g. top 48 and height
        // 48 give 72.
        return row.getTop() + row.getHeight() / 2f;
    }

    // The row the adapter shows at a list position.
    private static View row(ListView list, int position) {
        // A fresh view built with a null convertView, so it reflects the adapter's current data,
        // and clicks on it reach whatever listeners getView set; it is not the child attached to
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowLabel(ListView list, int position) {
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.customizeRowLabel)).getText().toString();
    }

    // Opens the edit dialog with a row's button, types the text and answers with OK or Cancel.
    private static void edit(ListView list, int position, int buttonId, String text, boolean ok) {
        // The dialog's text field must already hold focus, and after either button the dialog must
        // be gone.
        row(list, position).findViewById(buttonId).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = (EditText) dialog.findViewById(R.id.customizeEdit);
        assertTrue(field.isFocused());
        field.setText(text);
        dialog.findViewById(ok ? R.id.customizeOkBtn : R.id.customizeCancelBtn).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customizeLabelsReordersEditsAndSaves() {
        // Order is a space-separated list of label indices; this reverses 0 to 11 and keeps 12
        // last, and label 11 starts with a stored prefix.
        prefs().edit().putString("labelsOrder", "11 10 9 8 7 6 5 4 3 2 1 0 12")
                .putString("prefix11", "Sat:").commit();
        CustomizeList screen = Robolectric.buildActivity(CustomizeList.class).setup().get();
        idle();
        ListView list = screen.getListView();
        String[] labels = screen.labels;
        // The order names 13 indices, yet only 12 rows are listed, so index 12 gets no row.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(labels[11], rowLabel(list, 0));
        assertEquals(labels[10], rowLabel(list, 1));

        // A drag released on its own row moves nothing; one released on row 2 moves the row there.
        touch(list, MotionEvent.ACTION_DOWN, 12, rowY(list, 0));
        // Down and up only 2 pixels apart on row 0 count as a drop on the same row.
        touch(list, MotionEvent.ACTION_UP, 12, rowY(list, 0) + 2);
        idle();
        assertEquals(labels[11], rowLabel(list, 0));
        // Dragged from row 0 through row 1 and dropped on row 2: label 11 lands at position 2
        // while labels 10 and 9 shift up, so the order starts 10, 9, 11.
        touch(list, MotionEvent.ACTION_DOWN, 12, rowY(list, 0));
        touch(list, MotionEvent.ACTION_MOVE, 12, rowY(list, 1));
        touch(list, MotionEvent.ACTION_UP, 12, rowY(list, 2));
        idle();
        assertEquals(labels[10], rowLabel(list, 0));
        assertEquals(labels[9], rowLabel(list, 1));
        assertEquals(labels[11], rowLabel(list, 2));

        // The dialog shows the label's own text and edits that label, wherever its row now is.
        row(list, 2).findViewById(R.id.customizeRowPrefix).performClick();
        idle();
        // Row 2 now holds label 11, so the prefix dialog must show its stored "Sat:", not text
        // from whatever label first sat at row 2; it is dismissed without saving.
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.customizeEdit);
        assertEquals("Sat:", field.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        edit(list, 2, R.id.customizeRowPostfix, " sats", true);
        // Cancelled, so label 10 keeps its default postfix; the next edit saves an empty prefix
        // for label 9, which is stored as "" and not replaced by a default.
        edit(list, 0, R.id.customizeRowPostfix, "x", false);
        edit(list, 1, R.id.customizeRowPrefix, "", true);

        screen.onSaveClick(null);
        SharedPreferences saved = prefs();
        // The hidden index 12 stays at the end of the saved order after the moved labels.
        assertEquals("10 9 11 8 7 6 5 4 3 2 1 0 12", saved.getString("labelsOrder", null));
        assertEquals(" sats", saved.getString("postfix11", null));
        assertEquals("Sat:", saved.getString("prefix11", null));
        assertEquals(App.defaultPostfixes[10], saved.getString("postfix10", null));
        assertEquals("", saved.getString("prefix9", null));
        // Labels that were never edited are still written out, with their default prefixes and
        // postfixes.
        assertEquals(App.defaultPrefixes[0], saved.getString("prefix0", null));
        assertTrue(saved.getBoolean("labelsChanged", false));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customizeCancelWritesNothing() {
        CustomizeList screen = Robolectric.buildActivity(CustomizeList.class).setup().get();
        idle();
        ListView list = screen.getListView();
        // Default order: time first, then battery.
        assertEquals(screen.labels[3], rowLabel(list, 0));
        assertEquals(screen.labels[7], rowLabel(list, 1));
        // Row 1 dropped on row 0, then an OK'd edit: neither is written until save, so cancelling
        // leaves the file with no keys at all.
        touch(list, MotionEvent.ACTION_DOWN, 12, rowY(list, 1));
        touch(list, MotionEvent.ACTION_UP, 12, rowY(list, 0));
        edit(list, 0, R.id.customizeRowPrefix, "Cpu", true);
        screen.onCancelClick(null);
        // Prefs were never seeded in this test, so an empty map shows that no key was written.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpShowsLinkThatOpensPageAndOkCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TextView view = (TextView) help.findViewById(R.id.helpText);
        Spanned text = (Spanned) view.getText();
        // The link can be tapped.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        String link = LabelHost.links[1];
        // The page is the help_text resource with its one format argument replaced by the store
        // link.
        assertEquals(help.getString(R.string.help_text).replace("%1$s", link), text.toString());
        LinkClickListener[] spans = text.getSpans(0, text.length(), LinkClickListener.class);
        // Exactly one clickable span, and it covers exactly the link text.
        assertEquals(1, spans.length);
        assertEquals(link, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // Clicking the span opens the link with an ACTION_VIEW intent.
        spans[0].onClick(view);
        Intent opened = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());

        // With no app for the page, the screen says so and stays open.
        shadowOf(help.getApplication()).checkActivities(true);
        spans[0].onClick(view);
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());

        help.findViewById(R.id.helpOK).performClick();
        assertTrue(help.isFinishing());
    }

    private String showLog() {
        // setup() starts the log load; idle() delivers the result to the main thread before the
        // text is read.
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        idle();
        return log.logView.getText().toString();
    }

    private static void insert(SQLiteDatabase db, long time, int cpu, int freq) {
        // The row as CpuText writes it.
        ContentValues row = new ContentValues();
        // Only Time, CPU and Freq vary between rows; the other columns are fixed so the tail of
        // each printed line can be matched exactly.
        row.put("Time", time);
        row.put("CPU", cpu);
        row.put("Freq", freq);
        row.put("RAM", 512);
        row.put("Traffic", 3);
        row.put("Battery", 90);
        row.put("Current", -250);
        row.put("Temperature", 31);
        db.insert("Log", null, row);
    }

    @Test
    public void logShowsRowsUnderColumnNamesOrEmpty() {
        // Background work runs inline on the submitting thread, so the load has finished by the
        // time showLog idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // An empty database shows the log_empty string instead of a header.
        assertEquals(context.getString(R.string.log_empty), showLog());

        LogDatabaseHelper helper = new LogDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Mid-day 15 June 2020 in every time zone.
        insert(db, 1592222400000L, 12, 800);
        insert(db, 1592222460000L, 40, 1200);
        // Closed so that the screen opens the file afresh and sees both rows.
        helper.close();

        String[] lines = showLog().split("\n");
        // One header line with the column names, then one line per row in insertion order, fields
        // separated by tabs.
        assertEquals(3, lines.length);
        assertEquals("Time\tCPU\tFreq\tRAM\tTraffic\tBattery\tCurrent\tTemperature", lines[0]);
        // Time is printed as a date first, in the local zone, and the midday timestamp keeps that
        // date the same in every zone.
        assertTrue(lines[1], lines[1].startsWith("2020-06-15 "));
        assertTrue(lines[1], lines[1].endsWith("\t12\t800\t512\t3\t90\t-250\t31"));
        assertTrue(lines[2], lines[2].endsWith("\t40\t1200\t512\t3\t90\t-250\t31"));
    }

    @Test
    public void logLoadIsCancelledWithTheScreen() {
        PausedExecutorService executor = new PausedExecutorService();
        // The paused executor holds the background load until runAll, so the screen can be
        // destroyed while the load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class).setup();
        LogActivity log = controller.get();
        String before = log.logView.getText().toString();
        controller.pause().stop().destroy();
        executor.runAll();
        idle();
        // Running the load after destroy leaves the text as it was, so no result reaches a
        // destroyed screen.
        assertEquals(before, log.logView.getText().toString());
    }

    private String pushMessage(String data) {
        Intent intent = new Intent(context, PushActivity.class);
        // With null no extra is put at all, which is a separate case from bad or incomplete JSON.
        if (data != null) {
            intent.putExtra("com.parse.Data", data);
        }
        PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        return ((TextView) push.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void pushShowsAlertOrKeepsDefault() {
        // The "alert" field of the JSON is shown as the message.
        assertEquals("CPU hot", pushMessage("{\"alert\":\"CPU hot\",\"title\":\"t\"}"));
        String standard = pushMessage(null);
        assertNotEquals("CPU hot", standard);
        // Text that is not JSON, and JSON with no alert, both leave the same default text as no
        // data at all.
        assertEquals(standard, pushMessage("not json"));
        assertEquals(standard, pushMessage("{\"title\":\"t\"}"));
    }

    @Test
    public void widgetAndBackupAgentAreRegistered() throws Exception {
        // Limited to this package, so only the app's own receivers can match.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager()
                .queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        ActivityInfo widget = receivers.get(0).activityInfo;
        assertEquals(Widget.class.getName(), widget.name);
        // The provider meta-data holds the resource id of the widget's XML description.
        int info = widget.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser parser = context.getResources().getXml(info);
        // Skips start-document and any other events up to the first element, which must be
        // appwidget-provider.
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("appwidget-provider", parser.getName());

        assertEquals(BackupAgentCool.class.getName(), context.getApplicationInfo().backupAgentName);
        BackupAgentCool agent = Robolectric.setupBackupAgent(BackupAgentCool.class);
        // Reads private fields of the framework's backup helper dispatcher by name; the helper
        // registered under the key "prefs" must back up exactly the "cooltool" file.
        Map<?, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        SharedPreferencesBackupHelper prefsHelper = (SharedPreferencesBackupHelper) helpers.get("prefs");
        assertArrayEquals(new String[] {"cooltool"}, (String[]) ReflectionHelpers.getField(prefsHelper, "mPrefGroups"));

        // A restore runs on a binder thread with no message loop: its toast is shown from the main one.
        ParcelFileDescriptor newState = ParcelFileDescriptor.open(new File(context.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // get() blocks until the restore has finished on the other thread and rethrows anything it
        // threw.
        Executors.newSingleThreadExecutor().submit(() -> {
            agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, newState);
            return null;
        }).get();
        // Nothing is shown yet because the toast was posted to the main looper, which has not run;
        // idle() then shows it.
        assertEquals(0, ShadowToast.shownToastCount());
        idle();
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
    }
}
