/*
 * Opens log.db through SQLiteOpenHelper, which calls onCreate on first open and onUpgrade when the
 * stored version is lower.
 */
package ds.cpuoverlay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stats database: table Log, one row of averages per log interval.
 */
public class LogDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "log.db";
    /**
     * Raising this runs onUpgrade on existing databases, which drops Log and with it all logged
     * rows.
     */
    private static final int DATABASE_VERSION = 1;

    public LogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Log (Time INTEGER, CPU INTEGER, Freq INTEGER, RAM INTEGER, "
                + "Traffic INTEGER, Battery INTEGER, Current INTEGER, Temperature INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS Log");
        onCreate(db);
    }
}
