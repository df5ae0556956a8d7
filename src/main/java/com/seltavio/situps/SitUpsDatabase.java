/*
 * Wraps the app's SQLite database as a singleton. open lazily creates the helper and a writable
 * database in static fields, and every query method calls open with a Context before using them,
 * so callers need no setup step. close has an empty body, so the connection stays open across
 * calls. SitUpsRecord holds per-workout rows read into WorkoutEntry objects, and alarm_settings
 * holds the alarm row. SitUpsRecordBackup holds DailyRecord rows whose times are split into a year
 * column and a packed date column through encodeDate and decodeDate, and openAndCheck lets a
 * caller classify a failure to open the file.
 */
package com.seltavio.situps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seltavio.common.Analytics;
import com.seltavio.situps.model.DailyRecord;
import com.seltavio.situps.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SitUpsDatabase {

    private static SitUpsOpenHelper dbHelper;
    private static SQLiteDatabase database;


    /**
     * The holder class is initialized on the first getInstance call, which is when the single
     * instance is created.
     */
    private static class SingletonHolder {
        private static SitUpsDatabase instance = new SitUpsDatabase();
    }

    private SitUpsDatabase() {
    }

    public static SitUpsDatabase getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only the first Context passed in is used to build the helper; later calls reuse the stored
     * helper and database.
     */
    public void open(Context context) {
        if (dbHelper == null) {
            dbHelper = new SitUpsOpenHelper(context);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
    }

    public enum DbErrorLevel {
        NORMAL,
        RECOVERABLE,
        FATAL_ERROR
    }

    /**
     * Tries to open the database and classifies any Throwable. It returns NORMAL when open
     * succeeds, FATAL_ERROR when the message names an unsupported, malformed, encrypted or
     * unopenable file, and RECOVERABLE for any other failure. Every failure is also reported to
     * analytics.
     */
    public DbErrorLevel openAndCheck(Context context) {
        DbErrorLevel isValid = DbErrorLevel.NORMAL;
        try {
            this.open(context);
            this.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            isValid = DbErrorLevel.RECOVERABLE;
            Analytics.sendEvent(context, "Exception", "SQLiteException",
                    throwable.getLocalizedMessage(), 0L);
            // The check is by message text, so a failure with a null message stays RECOVERABLE.
            String msg = throwable.getMessage();
            if (msg != null) {
                if (msg.contains("unsupported file format")
                        || msg.contains("database disk image is malformed")
                        || msg.contains("file is encrypted or is not a database")
                        || msg.contains("unable to open database file")
                        || msg.contains("Could not open database")) {
                    isValid = DbErrorLevel.FATAL_ERROR;
                }
            }
        }

        return isValid;
    }

    private static class SitUpsOpenHelper extends SQLiteOpenHelper {
        private Context context;

        /**
         * Raising the version number makes SQLiteOpenHelper call onUpgrade on existing installs;
         * onCreate runs only when the file does not exist yet.
         */
        private static final String DATABASE_NAME = "SitUps_Mos.db";
        private static final int DATABASE_VERSION = 1;

        SitUpsOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // getLastRecord selects * and reads columns by position, so it depends on this column
            // order.
            db.execSQL("CREATE TABLE SitUpsRecord (" +
                    "_id INTEGER PRIMARY KEY," +
                    "year INTEGER," +
                    "month INTEGER," +
                    "day INTEGER," +
                    "target INTEGER," +
                    "level INTEGER," +
                    "num INTEGER," +
                    "which INTEGER);");

            db.execSQL("CREATE TABLE SitUpsRecordBackup (" +
                    "_id INTEGER PRIMARY KEY," +
                    "year INTEGER," +
                    "month INTEGER," +
                    "day INTEGER," +
                    "target INTEGER," +
                    "level INTEGER," +
                    "num INTEGER," +
                    "which INTEGER);");

            String ALARM_TABLE_CREATE = "create table alarm_settings "
                    + "(_id integer primary key autoincrement,"
                    + "turn_on integer not null,"
                    + "time_hours integer not null,"
                    + "time_minutes integer not null,"
                    + "ringtone_path text not null,"
                    + "vibrate integer not null,"
                    + "advanced integer not null"
                    + ");";
            db.execSQL(ALARM_TABLE_CREATE);

            String MY_COUNT_TABLE_CREATE = "create table my_count "
                    + "(_id integer primary key autoincrement,"
                    + "count integer unique not null"
                    + ");";
            db.execSQL(MY_COUNT_TABLE_CREATE);

            // my_count starts with a single row holding 0; the unique constraint on count allows
            // at most one row per value.
            ContentValues initialValues = new ContentValues();
            initialValues.put("count", 0);
            db.insert("my_count", null, initialValues);

            // On a fresh database the stored data version is reset to 0. If the clear-data flag
            // was set, only the flag is cleared instead.
            if (AppPrefs.isClearData(context)) {
                AppPrefs.setClearData(context, false);
            } else {
                AppPrefs.setDataVersion(context, 0);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String MY_COUNT_TABLE_CREATE = "create table alarm_settings "
                    + "(_id integer primary key autoincrement,"
                    + "turn_on integer not null,"
                    + "time_hours integer not null,"
                    + "time_minutes integer not null,"
                    + "ringtone_path text not null,"
                    + "vibrate integer not null,"
                    + "advanced integer not null"
                    + ");";
            // Only the step from version 1 to 2 runs any SQL; other version pairs change nothing.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL(MY_COUNT_TABLE_CREATE);
            }
        }
    }
	
    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. which
     * takes a WorkoutType code.
     */
    public long insertRecord(Context context, int year, int month, int day, int target, int level, int num, int which){
        ContentValues initialValues = new ContentValues();
        initialValues.put("year", year);
        initialValues.put("month", month);
        initialValues.put("day", day);
        initialValues.put("target", target);
        initialValues.put("level", level);
        initialValues.put("num", num);
        initialValues.put("which", which);

        this.open(context);
        long result = database.insert("SitUpsRecord", "_id", initialValues);
        this.close();

        return result;
    }

    public boolean clearRecords(Context context){
        this.open(context);
        // Deletes every SitUpsRecord row but leaves the backup and alarm tables untouched. Returns
        // true only if at least one row was removed.
        boolean result = database.delete("SitUpsRecord", null, null)>0;
        this.close();

        return result;
    }

    public boolean hasNoRecordOfType(Context context, WorkoutType workoutType){
        // Delegates to getLastRecordOfType, so it runs a full query of that type just to test for
        // null.
        WorkoutEntry entry = this.getLastRecordOfType(context, workoutType);
        return entry == null;
    }

    public WorkoutEntry getLastRecord(Context context){
        this.open(context);
        WorkoutEntry entry = null;
        // No ORDER BY is given, so the entry is whichever row the cursor yields last; the result
        // is null on an empty table.
        Cursor mCursor = database.rawQuery("SELECT * FROM SitUpsRecord", null);

        if(mCursor != null){
            if(mCursor.moveToLast()){
                entry = new WorkoutEntry();
                entry.setId(mCursor.getInt(0));
                entry.setYear(mCursor.getInt(1));
                entry.setMonth(mCursor.getInt(2));
                entry.setDay(mCursor.getInt(3));
                entry.setTarget(mCursor.getInt(4));
                entry.setLevel(mCursor.getInt(5));
                entry.setNum(mCursor.getInt(6));
                // Unrecognized which codes become WorkoutType.UNKNOWN.
                entry.setType(WorkoutType.fromValue(mCursor.getInt(7)));
            }
            mCursor.close();
        }
        this.close();
        return entry;
    }

    public List<WorkoutEntry> getRecordsForMonth(Context context, int year, int month){
        List<WorkoutEntry> list = new ArrayList<>();
        this.open(context);

        String[] columns = new String[]{"_id", "year", "month", "day", "target", "level", "num", "which"};
        // Year and month must match the values insertRecord stored. A month with no rows yields an
        // empty list, never null.
        Cursor mCursor = database.query("SitUpsRecord", columns, "year=" + year
                + " AND month=" + month, null, null, null, null, null);
        if(mCursor != null){
            while(mCursor.moveToNext()){
                WorkoutEntry entry = new WorkoutEntry();
                entry.setId(mCursor.getInt(0));
                entry.setYear(mCursor.getInt(1));
                entry.setMonth(mCursor.getInt(2));
                entry.setDay(mCursor.getInt(3));
                entry.setTarget(mCursor.getInt(4));
                entry.setLevel(mCursor.getInt(5));
                entry.setNum(mCursor.getInt(6));
                entry.setType(WorkoutType.fromValue(mCursor.getInt(7)));
                list.add(entry);
            }
            mCursor.close();
        }
        this.close();
        return list;
    }

    public WorkoutEntry getLastRecordOfType(Context context, WorkoutType workoutType){
        this.open(context);
        WorkoutEntry entry = null;
        String[] columns = new String[]{"_id", "year", "month", "day", "target", "level", "num", "which"};
        // Filters on the type's int code. The last matching row in cursor order is returned, or
        // null when none exists.
        Cursor mCursor = database.query("SitUpsRecord", columns, "which=" + workoutType
                .getValue(), null, null, null, null, null);
        if(mCursor != null){
            if(mCursor.moveToLast()){
                entry = new WorkoutEntry();
                entry.setId(mCursor.getInt(0));
                entry.setYear(mCursor.getInt(1));
                entry.setMonth(mCursor.getInt(2));
                entry.setDay(mCursor.getInt(3));
                entry.setTarget(mCursor.getInt(4));
                entry.setLevel(mCursor.getInt(5));
                entry.setNum(mCursor.getInt(6));
                entry.setType(WorkoutType.fromValue(mCursor.getInt(7)));
            }
            mCursor.close();
        }
        this.close();
        return entry;
    }

    public boolean updateRecordNum(Context context, long id, int num){
        ContentValues args = new ContentValues();
        args.put("num", num);
        this.open(context);
        // True when at least one row with this id changed; an unknown id gives false.
        boolean result = database.update("SitUpsRecord", args, "_id="+id, null) > 0;
        this.close();

        return result;
    }

    public AlarmSettings getAlarmSettings(Context context) {
        AlarmSettings alarm = new AlarmSettings();
        this.open(context);
        Cursor cursor = database.query(true, "alarm_settings",
                new String[]{"_id", "turn_on", "time_hours",
                        "time_minutes", "ringtone_path", "vibrate", "advanced"}, null,
                null, null, null, null, null);
        // Only the first row is read. If the table is empty, a blank AlarmSettings with a null
        // id comes back.
        if (cursor.moveToFirst()) {
            // saveAlarmSettings uses a null id to decide between insert and update.
            alarm.setId(cursor.getLong(0));
            alarm.setTurnOn(cursor.getInt(1));
            alarm.setHour(cursor.getInt(2));
            alarm.setMinute(cursor.getInt(3));
            alarm.setRingtonePath(cursor.getString(4));
            alarm.setVibrate(cursor.getInt(5));
            alarm.setAdvancedDays(cursor.getInt(6));
        }
        cursor.close();
        this.close();
        return alarm;
    }

    public void saveAlarmSettings(Context context, AlarmSettings alarm) {
        ContentValues alarmValues = new ContentValues();
        alarmValues.put("turn_on", alarm.getTurnOn());
        alarmValues.put("time_hours", alarm.getHour());
        alarmValues.put("time_minutes", alarm.getMinute());
        alarmValues.put("ringtone_path", alarm.getRingtonePath());
        alarmValues.put("vibrate", alarm.getVibrate());
        alarmValues.put("advanced", alarm.getAdvancedDays());

        this.open(context);

        // The new row id is written back into the AlarmSettings, so saving the same object again
        // updates the row instead of inserting another one.
        if (alarm.getId() == null) {
            alarm.setId(database.insert("alarm_settings", null,
                    alarmValues));
        } else {
            database.update("alarm_settings", alarmValues, "_id = "
                    + alarm.getId(), null);
        }
        this.close();
    }

    public WorkoutEntry getFirstRecord(Context context){
        this.open(context);
        WorkoutEntry entry = null;

        String[] columns = new String[]{"_id", "year", "month", "day", "target", "level", "num", "which"};
        // The subquery picks the smallest _id, so only that row can match; the result is null when
        // the table is empty.
        Cursor mCursor = database.query("SitUpsRecord", columns, "_id=(SELECT MIN(_id) FROM SitUpsRecord)", null, null, null, null, null);
        if(mCursor != null){
            if(mCursor.moveToFirst()){
                entry = new WorkoutEntry();
                entry.setId(mCursor.getInt(0));
                entry.setYear(mCursor.getInt(1));
                entry.setMonth(mCursor.getInt(2));
                entry.setDay(mCursor.getInt(3));
                entry.setTarget(mCursor.getInt(4));
                entry.setLevel(mCursor.getInt(5));
                entry.setNum(mCursor.getInt(6));
                entry.setType(WorkoutType.fromValue(mCursor.getInt(7)));
            }
            mCursor.close();
        }
        this.close();
        return entry;
    }

    public int getTotalNum(Context context){
        this.open(context);
        int num = 0;

        // Sums num over all rows of every workout type.
        Cursor mCursor = database.rawQuery("SELECT SUM(num) FROM SitUpsRecord", null);
        if(mCursor != null){
            if(mCursor.moveToFirst()){
                num = mCursor.getInt(0);
            }
            mCursor.close();
        }
        this.close();
        return num;
    }

    public int getNumForDate(Context context, int year, int month, int day) {
        this.open(context);
        int num = 0;

        // Same sum limited to one day; year, month and day must match the values insertRecord
        // stored.
        Cursor mCursor = database
                .rawQuery("SELECT SUM(num) FROM SitUpsRecord WHERE year="
                        + year + " AND month=" + month + " AND day=" + day, null);
        if(mCursor != null){
            if(mCursor.moveToFirst()){
                num = mCursor.getInt(0);
            }
            mCursor.close();
        }
        this.close();
        return num;
    }

    /**
     * Stores a DailyRecord in the backup table by reusing its columns. year holds the start year,
     * month the packed start date, day the end year, target the packed end date, and num the
     * count. level and which are left unset.
     */
    public boolean insertDailyRecord(Context context, DailyRecord dailyRecord){
        Log.e("DB", "Insert workout:" + dailyRecord.toString());

        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the packed fields are in local time.
        cal.setTimeInMillis(dailyRecord.getStartTime());

        ContentValues cv = new ContentValues();
        cv.put("year", cal.get(Calendar.YEAR));
        cv.put("month", encodeDate(cal));

        cal.setTimeInMillis(dailyRecord.getEndTime());
        cv.put("day", cal.get(Calendar.YEAR));
        cv.put("target", encodeDate(cal));

        cv.put("num", dailyRecord.getNum());

        this.open(context);
        long ret = database.insert("SitUpsRecordBackup", null, cv);
        this.close();

        return ret > 0;
    }

    /**
     * Returns null rather than an empty list when the backup table has no rows. Otherwise the list
     * holds the rows whose start time, in milliseconds, is at or after since.
     */
    public List<DailyRecord> getBackupRecordsSince(Context context, long since){
        this.open(context);;
        List<DailyRecord> records = null;
        String[] cols = new String[]{"year", "month", "day", "target", "num"};
        Cursor mCursor = database.query("SitUpsRecordBackup", cols, null, null, null, null, null);
        if(mCursor != null){
            if(mCursor.getCount() > 0){
                records = new ArrayList<>();
                // One Calendar is reused for every row. The year is set and decodeDate then
                // overwrites month through millisecond, so none of those values carry over from
                // the previous row.
                Calendar cal = Calendar.getInstance();
                while(mCursor.moveToNext()){
                    cal.set(Calendar.YEAR, mCursor.getInt(0));
                    decodeDate(cal, mCursor.getInt(1));
                    // The filter uses the start time only; the end fields are decoded after it.
                    if(cal.getTimeInMillis() < since){
                        continue;
                    }
                    DailyRecord r = new DailyRecord();
                    r.setStartTime(cal.getTimeInMillis());
                    cal.set(Calendar.YEAR, mCursor.getInt(2));
                    decodeDate(cal, mCursor.getInt(3));
                    r.setEndTime(cal.getTimeInMillis());
                    r.setNum(mCursor.getInt(4));
                    records.add(r);
                }
            }
            mCursor.close();
        }
        this.close();
        return records;
    }

    /**
     * Packs everything but the year into one int, high bits to low:
     * |  month  |     Day     |    hour    |   minute  |   second  |
     * -------------------------------------------------------------
     * | 0000 | 00000 | 00000 | 000000 | 000000|
     */
    private int encodeDate(Calendar cal){
        int ret = 0;
        ret |= cal.get(Calendar.SECOND);
        ret |= cal.get(Calendar.MINUTE) << 6;
        ret |= cal.get(Calendar.HOUR_OF_DAY) << 12;
        ret |= cal.get(Calendar.DAY_OF_MONTH) << 17;
        // Calendar.MONTH is zero-based, so it fits in 4 bits. Example: March 5 at 14:30:15 gives
        // 15 + (30<<6 = 1920) + (14<<12 = 57344) + (5<<17 = 655360) + (2<<22 = 8388608) = 9103247.
        ret |= cal.get(Calendar.MONTH) << 22;
        return ret;
    }

    // Reverses encodeDate; the year is set separately.
    private void decodeDate(Calendar cal, int code){
        // Milliseconds are zeroed because encodeDate drops them, so decoded times land on whole
        // seconds.
        cal.set(Calendar.MILLISECOND, 0);
        // Each mask picks out the bit field that encodeDate wrote. 63 is six bits at shift 0, 4032
        // is six bits at 6, 126976 is five bits at 12, 4063232 is five bits at 17, and 62914560 is
        // four bits at 22. Decoding 9103247 gives second 15, minute 30, hour 14, day 5 and month
        // 2.
        cal.set(Calendar.SECOND, code & 63);
        cal.set(Calendar.MINUTE, (code & 4032) >> 6);
        cal.set(Calendar.HOUR_OF_DAY, (code & 126976) >> 12);
        cal.set(Calendar.DAY_OF_MONTH, (code & 4063232) >> 17);
        cal.set(Calendar.MONTH, (code & 62914560) >> 22);
    }
}
