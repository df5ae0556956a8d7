package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.seltavio.common.BackupManager;
import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Checks the launch path and how the training button chooses a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void launcherOpensHomeAndRunsTheAutoBackup() throws Exception {
        SitUpsDatabase.getInstance().insertRecord(context, 2024, 5, 1, 0, 0, 25, WorkoutType.PRACTICE.getValue());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AdMobActivity launcher = Robolectric.buildActivity(AdMobActivity.class, launch).setup().get();
        // The launcher finishes itself and hands over to MainActivity, asking it to run the
        // backup/restore step.
        assertTrue(launcher.isFinishing());
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ShouldBackupRestore", false));

        // The home screen opened with that extra starts the auto backup. The loop below polls up
        // to 100 × 50 ms.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // The data version moves on once the auto backup is fully written.
        for (int i = 0; i < 100 && AppPrefs.getDataVersion(context) != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BackupManager.getAutoBackupFile().exists());
        // The auto backup leaves the records as they were.
        assertEquals(25, SitUpsDatabase.getInstance().getTotalNum(context));
        assertEquals(1, AppPrefs.getDataVersion(context));
    }

    @Test
    public void trainingRoutePicksTheScreenByTheRecords() {
        // With no records the route is NowActivity. After a TRAINING record at target 1 it is
        // PlanActivity. A record at target 3 gives TestActivity at level 1 but PlanActivity at
        // level 2.
        assertEquals(NowActivity.class, trainingScreen());
        SitUpsDatabase db = SitUpsDatabase.getInstance();
        db.insertRecord(context, 2024, 5, 1, 1, 0, 20, WorkoutType.TRAINING.getValue());
        assertEquals(PlanActivity.class, trainingScreen());
        db.insertRecord(context, 2024, 5, 3, 3, 0, 0, WorkoutType.TRAINING.getValue());
        AppPrefs.setLevel(context, 1);
        assertEquals(TestActivity.class, trainingScreen());
        AppPrefs.setLevel(context, 2);
        assertEquals(PlanActivity.class, trainingScreen());
    }

    /**
     * A new MainActivity on each call, so the route reflects the records and prefs as they stand
     * now.
     */
    private Class<?> trainingScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_btn_training).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
