package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.seltavio.situps.model.DailyRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Queries, backup records, alarm settings and open checks on SitUpsDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class SitUpsDatabaseTest {

    private Context context;
    private SitUpsDatabase db;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = SitUpsDatabase.getInstance();
    }

    @Test
    public void recordsAreQueriedByTypeMonthAndDay() {
        // An empty table gives null, not an empty record.
        assertNull(db.getLastRecordOfType(context, WorkoutType.TRAINING));
        db.insertRecord(context, 2024, 3, 5, 1, 0, 20, WorkoutType.TRAINING.getValue());
        db.insertRecord(context, 2024, 3, 5, 0, 0, 15, WorkoutType.PRACTICE.getValue());
        db.insertRecord(context, 2024, 3, 6, 2, 1, 30, WorkoutType.TRAINING.getValue());
        db.insertRecord(context, 2024, 4, 1, 0, 0, 7, WorkoutType.PRACTICE.getValue());

        // The last TRAINING record is the one inserted last (day 6, num 30, target 2).
        assertEquals(30, db.getLastRecordOfType(context, WorkoutType.TRAINING).getNum());
        assertEquals(2, db.getLastRecordOfType(context, WorkoutType.TRAINING).getTarget());
        assertTrue(db.hasNoRecordOfType(context, WorkoutType.TEST));
        assertEquals(3, db.getRecordsForMonth(context, 2024, 3).size());
        // Day totals add all types: 20 + 15 = 35 on March 5. The overall total is 20 + 15 + 30 + 7
        // = 72.
        assertEquals(35, db.getNumForDate(context, 2024, 3, 5));
        assertEquals(0, db.getNumForDate(context, 2024, 3, 7));
        assertEquals(72, db.getTotalNum(context));
        assertEquals(20, db.getFirstRecord(context).getNum());
    }

    @Test
    public void backupRecordsKeepTheirTimesAndSkipOlderOnes() {
        // Null, not an empty list, when there are no backup records.
        assertNull(db.getBackupRecordsSince(context, 0));
        Calendar cal = Calendar.getInstance();
        // The times carry seconds and cross a year boundary, so any lost precision would show.
        // Milliseconds are zeroed once and stay zero for the later set() calls.
        cal.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        cal.set(Calendar.MILLISECOND, 0);
        long oldStart = cal.getTimeInMillis();
        cal.set(2024, Calendar.DECEMBER, 31, 23, 59, 58);
        long start = cal.getTimeInMillis();
        cal.set(2025, Calendar.JANUARY, 1, 0, 1, 2);
        long end = cal.getTimeInMillis();

        DailyRecord old = new DailyRecord();
        old.setStartTime(oldStart);
        old.setEndTime(oldStart + 60000);
        old.setNum(5);
        assertTrue(db.insertDailyRecord(context, old));
        DailyRecord record = new DailyRecord();
        record.setStartTime(start);
        record.setEndTime(end);
        record.setNum(42);
        assertTrue(db.insertDailyRecord(context, record));

        // Starting one millisecond after the older record excludes it, while 0 returns both.
        List<DailyRecord> since = db.getBackupRecordsSince(context, oldStart + 1);
        assertEquals(1, since.size());
        assertEquals(start, since.get(0).getStartTime());
        assertEquals(end, since.get(0).getEndTime());
        assertEquals(42, since.get(0).getNum());
        assertEquals(2, db.getBackupRecordsSince(context, 0).size());
    }

    @Test
    public void alarmSettingsInsertThenUpdateTheSameRow() {
        AlarmSettings settings = db.getAlarmSettings(context);
        // The id is null until the first save. The save sets it on the same object, and a later
        // save updates that row.
        assertNull(settings.getId());
        settings.setTurnOn(1);
        settings.setHour(7);
        settings.setMinute(30);
        settings.setRingtonePath("");
        settings.setVibrate(1);
        settings.setAdvancedDays(2);
        db.saveAlarmSettings(context, settings);
        Long id = settings.getId();

        AlarmSettings stored = db.getAlarmSettings(context);
        assertEquals(id, stored.getId());
        assertEquals(7, (int) stored.getHour());
        stored.setHour(21);
        db.saveAlarmSettings(context, stored);

        AlarmSettings updated = db.getAlarmSettings(context);
        assertEquals(id, updated.getId());
        assertEquals(21, (int) updated.getHour());
        assertEquals(30, (int) updated.getMinute());
    }

    @Test
    public void openAndCheckSortsHealthyCorruptAndUnopenableFiles() throws Exception {
        db.insertRecord(context, 2024, 3, 5, 1, 0, 20, WorkoutType.TRAINING.getValue());
        assertEquals(SitUpsDatabase.DbErrorLevel.NORMAL, db.openAndCheck(context));

        // A corrupt file is replaced by the platform's error handler, so it opens again, empty.
        TestState.reset();
        File file = context.getDatabasePath("SitUps_Mos.db");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A header of zero bytes followed by text is not a valid database file.
            out.write(new byte[4096]);
            out.write("this is not a database file".getBytes());
        }
        assertEquals(SitUpsDatabase.DbErrorLevel.NORMAL, db.openAndCheck(context));
        assertNull(db.getFirstRecord(context));

        // A directory at the database path cannot be opened at all, which counts as RECOVERABLE.
        TestState.reset();
        context.deleteDatabase("SitUps_Mos.db");
        assertTrue(file.mkdirs());
        assertEquals(SitUpsDatabase.DbErrorLevel.RECOVERABLE, db.openAndCheck(context));
    }
}
