package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.seltavio.ads.PromoManager;
import com.seltavio.common.BackupManager;
import com.seltavio.situps.utils.AppPrefs;

/**
 * Home screen: free workout, training (the first test, a stage test or the plan, by the stored
 * records), chart and options. Opened from the launcher with ShouldBackupRestore, it first runs
 * the automatic backup/restore check in the background.
 */
public class MainActivity extends LanguageActivity {

    private HandlerThread syncThread;

    /**
     * Runs on the main thread; the null check makes a second end message do nothing.
     */
    private final Handler syncHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 10001 marks the end of the automatic backup/restore check.
            if (msg.what == 10001 && syncThread != null) {
                // Lets work already queued on the sync thread finish before it stops.
                syncThread.quitSafely();
                syncThread = null;
                WidgetProvider.updateWidget(MainActivity.this, AppWidgetManager.getInstance(MainActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        if (layoutFailed) {
            return;
        }
        bindListeners();
        PromoManager.getInstance().load(this);
        // Only the launcher passes ShouldBackupRestore, so other returns to this screen skip the
        // check.
        if (getIntent().getBooleanExtra("ShouldBackupRestore", false)) {
            startAutoSync();
        }
    }

    protected void bindListeners() {
        findViewById(R.id.main_btn_workout).setOnClickListener(v -> open(WorkoutActivity.class));
        findViewById(R.id.main_btn_training).setOnClickListener(v -> open(getTrainingScreen()));
        findViewById(R.id.main_btn_chart).setOnClickListener(v -> open(ChartActivity.class));
        findViewById(R.id.main_btn_options).setOnClickListener(v -> open(OptionsActivity.class));
    }

    /**
     * No TRAINING record yet starts the first test; a finished stage (the rule ExitActivity shows
     * as full progress) starts the stage test; otherwise the plan opens.
     */
    protected Class<?> getTrainingScreen() {
        WorkoutEntry last = SitUpsDatabase.getInstance().getLastRecordOfType(this, WorkoutType.TRAINING);
        if (last == null) {
            return NowActivity.class;
        }
        int target = last.getTarget();
        // Target 0 never opens the test; target 6 does while the stored level is 2 or less.
        if (target != 0 && target % 3 == 0 && AppPrefs.getLevel(this, 1) <= target / 3) {
            return TestActivity.class;
        }
        return PlanActivity.class;
    }

    private void open(Class<?> screen) {
        // This screen finishes, so Back from the next screen does not return here.
        startActivity(new Intent(this, screen));
        finish();
    }

    private void startAutoSync() {
        // A looper thread, so the error dialog of a fatal database error can be built there.
        syncThread = new HandlerThread("AutoSync");
        syncThread.start();
        final BackupManager backupManager = new BackupManager(this);
        new Handler(syncThread.getLooper()).post(() -> backupManager.runAutoSync(syncHandler));
    }

    @Override
    protected void onDestroy() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        WidgetProvider.updateWidget(this, manager);
        super.onDestroy();
    }
}
