package com.seltavio.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.SessionsClient;
import com.seltavio.situps.R;
import com.seltavio.situps.SitUpsDatabase;
import com.seltavio.situps.TaskActivity;
import com.seltavio.situps.TestState;
import com.seltavio.situps.model.DailyRecord;
import com.seltavio.situps.services.FitnessSyncService;
import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitSyncTest {

    private Context context;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void syncHandsOnTheSessionsSinceTheLastSync() {
        // The two sessions are an hour apart. The sync time set just after the first one means
        // only the second counts as new.
        long base = 1_700_000_000_000L;
        session(base, base + 60_000, 10);
        session(base + 3_600_000, base + 3_660_000, 20);
        AppPrefs.setGoogleFitSyncTime(context, base + 1000);
        // Sessions already in the client are counted, so only the ones this sync adds are checked.
        int before = fit().getSessions().size();

        long start = System.currentTimeMillis();
        sync();
        assertEquals("[start, succeeded]", results.toString());
        List<SessionsClient.Session> sent = fit().getSessions().subList(before, fit().getSessions().size());
        assertEquals(1, sent.size());
        assertEquals(base + 3_600_000, sent.get(0).startMillis);
        assertEquals(base + 3_660_000, sent.get(0).endMillis);
        assertEquals(20, sent.get(0).repetitions);
        // After a successful sync, the sync time is no earlier than the moment the sync began.
        assertEquals(true, AppPrefs.getGoogleFitSyncTime(context) >= start);

        results.clear();
        int after = fit().getSessions().size();
        // A second sync with nothing new still succeeds and sends nothing.
        sync();
        assertEquals("nothing new is still a success", "[start, succeeded]", results.toString());
        assertEquals(after, fit().getSessions().size());
    }

    @Test
    public void aRefusedSessionFailsAndKeepsTheSyncTime() {
        long base = 1_700_000_000_000L;
        AppPrefs.setGoogleFitSyncTime(context, base);
        // End before start makes the session refused. The sync then reports failure and leaves the
        // sync time at base.
        session(base + 60_000, base, 5);
        sync();
        assertEquals("[start, failed]", results.toString());
        assertEquals(base, AppPrefs.getGoogleFitSyncTime(context));
    }

    @Test
    public void serviceNotifiesTheOutcome() throws Exception {
        FitnessSyncService service = Robolectric.setupService(FitnessSyncService.class);
        service.onStartCommand(new Intent(), 0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // The result arrives asynchronously, so the test polls up to 100 times, 20 ms apart, about
        // 2 s in all.
        for (int i = 0; i < 100 && posted == null; i++) {
            List<Notification> all = shadowOf(manager).getAllNotifications();
            posted = all.isEmpty() ? null : all.get(0);
            Thread.sleep(20);
        }
        assertEquals(context.getString(R.string.google_fit_sync_success),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void trainingSessionIsSyncedWhenTheTaskScreenOpens() {
        AppPrefs.setSyncGoogleFit(context, true);
        // A sync time of 0 makes every record newer than the last sync.
        AppPrefs.setGoogleFitSyncTime(context, 0);
        // The value is rounded down to a whole second so it compares exactly, e.g. 1234567 ms
        // becomes 1234000.
        long start = (System.currentTimeMillis() - 600_000) / 1000 * 1000;
        AppPrefs.setWindowStartTime(context, start);
        // The synced session takes its repetitions, 33, from this record, and its start from the
        // window start time.
        SitUpsDatabase.getInstance().insertRecord(context, 2024, 5, 1, 2, 0, 33, 3);
        int before = fit().getSessions().size();
        // With Google Fit sync on, opening the screen alone triggers the sync.
        Robolectric.buildActivity(TaskActivity.class).setup();
        List<SessionsClient.Session> all = fit().getSessions();
        assertEquals(before + 1, all.size());
        assertEquals(start, all.get(before).startMillis);
        assertEquals(33, all.get(before).repetitions);
    }

    private void sync() {
        new ActivityResultHelper(context, new FitSyncCallback() {
            public void onStart() {
                results.add("start");
            }

            public void onSyncSucceeded() {
                results.add("succeeded");
            }

            public void onSyncFailed(int errorCode) {
                results.add("failed");
            }

            public void onError(int errorCode) {
                results.add("error");
            }
        }).start();
    }

    private void session(long start, long end, int num) {
        DailyRecord record = new DailyRecord();
        record.setStartTime(start);
        record.setEndTime(end);
        record.setNum(num);
        SitUpsDatabase.getInstance().insertDailyRecord(context, record);
    }

    private SessionsClient fit() {
        return Fitness.getSessionsClient(context);
    }
}
