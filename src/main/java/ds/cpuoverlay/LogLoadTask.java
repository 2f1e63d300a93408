package ds.cpuoverlay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

/**
 * Reads the Log table off the UI thread and shows its rows, one a line under the column names,
 * in the log screen's text view.
 */
public class LogLoadTask extends AsyncTask<Void, Void, String> {
    private final LogActivity activity;

    public LogLoadTask(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        SQLiteOpenHelper opener = new LogDatabaseHelper(activity);
        SQLiteDatabase db = opener.getReadableDatabase();
        // The header names are the table's columns.
        Cursor cursor = db.query("Log", activity.labels, null, null, null, null, null);
        StringBuilder text = new StringBuilder(TextUtils.join("\t", activity.labels));
        boolean empty = cursor.getCount() == 0;
        while (!isCancelled() && cursor.moveToNext()) {
            text.append('\n');
            // Time is stored in milliseconds.
            text.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", cursor.getLong(0)));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                text.append('\t').append(cursor.getString(i));
            }
        }
        cursor.close();
        db.close();
        opener.close();
        return empty ? activity.getString(R.string.log_empty) : text.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        activity.logView.setText(result);
    }
}
