package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Covers the first fitness test (Now2Activity), its result dialog, and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTestActivitiesTest {

    private Context context;
    private SitUpsDatabase db;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = SitUpsDatabase.getInstance();
    }

    @Test
    public void confirmingTheTestSavesBothRecordsAndOpensTheIntroduction() {
        // Starting from level 0, a count of 7 saves a TEST record at level 1. It also saves an
        // empty TRAINING record (num 0, target 0) at level 1 and raises the stored level to 1.
        AppPrefs.setLevel(context, 0);
        Now2Activity now2 = Robolectric.buildActivity(Now2Activity.class).setup().get();
        now2.counter.setCount(7);
        now2.findViewById(R.id.now2_complete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();

        WorkoutEntry test = db.getLastRecordOfType(context, WorkoutType.TEST);
        assertEquals(7, test.getNum());
        assertEquals(1, test.getLevel());
        WorkoutEntry training = db.getLastRecordOfType(context, WorkoutType.TRAINING);
        assertEquals(0, training.getNum());
        assertEquals(0, training.getTarget());
        assertEquals(1, training.getLevel());
        assertEquals(1, AppPrefs.getLevel(context, 0));
        Intent next = shadowOf(now2).getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());

        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
        introduce.findViewById(R.id.introduce_btn_start).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(introduce).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingTheTest() {
        Now2Activity now2 = Robolectric.buildActivity(Now2Activity.class).setup().get();
        // Back is sent as a down/up pair. It only opens a dialog, and choosing "no" keeps the test
        // open.
        now2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        now2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(now2.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(now2.isFinishing());
    }

    @Test
    public void aReopenedPopupKeepsTheOffset() {
        Now2Activity now2 = Robolectric.buildActivity(Now2Activity.class).setup().get();
        now2.findViewById(R.id.now2_arrow).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popup_plus50).performClick();
        // Tapping the title closes the popup. Reopening it must show the 50 already added.
        popup.findViewById(R.id.popup_title).performClick();
        now2.findViewById(R.id.now2_arrow).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(50, ((SeekBar) popup.findViewById(R.id.seekbar)).getProgress());
        popup.findViewById(R.id.popup_plus50).performClick();
        popup.findViewById(R.id.popup_plus10).performClick();
        assertEquals(100, now2.offsetCount);
    }

    @Test
    public void saveCountTurnsTheCountIntoADifficultyByStage() {
        // Counts sit on either side of each bound. At plan index 0: 5 gives level 0, 6 and 10 give
        // 1, 11 gives 2. Later stages raise the bounds: 20/21/26 at index 6, 35/36/41 at 12, and
        // 50/51–59/60 at 15.
        assertLevels(0, new int[] {5, 6, 10, 11}, new int[] {0, 1, 1, 2});
        assertLevels(6, new int[] {20, 21, 26}, new int[] {0, 1, 2});
        assertLevels(12, new int[] {35, 36, 41}, new int[] {0, 1, 2});
        assertLevels(15, new int[] {50, 51, 59, 60}, new int[] {0, 1, 1, 2});
    }

    @Test
    public void stageTestMarksTheStepAndLevel() {
        // A TRAINING record at plan index 6 with stored level 2 puts the screen on the second test
        // step.
        db.insertRecord(context, 2024, 5, 1, 6, 1, 0, WorkoutType.TRAINING.getValue());
        AppPrefs.setLevel(context, 2);
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ImageView second = test.findViewById(R.id.sign2);
        assertEquals(R.drawable.step_green, shadowOf(second.getBackground()).getCreatedFromResId());
        assertEquals(context.getString(R.string.test2), ((TextView) test.findViewById(R.id.text01)).getText().toString());
        test.findViewById(R.id.test_btn_start).performClick();
        assertEquals(Now2Activity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * All counts share one seeded record and one activity. Each saveCount adds a TEST record; the
     * last one is read back, and its target holds the plan index.
     */
    private void assertLevels(int planIndex, int[] counts, int[] levels) {
        db.insertRecord(context, 2024, 5, 1, planIndex, 0, 0, WorkoutType.TRAINING.getValue());
        Now2Activity now2 = Robolectric.buildActivity(Now2Activity.class).setup().get();
        for (int i = 0; i < counts.length; i++) {
            now2.saveCount(counts[i]);
            WorkoutEntry test = db.getLastRecordOfType(context, WorkoutType.TEST);
            assertEquals("stage at " + planIndex + ", count " + counts[i], levels[i], test.getLevel());
            assertEquals(planIndex, test.getTarget());
        }
    }
}
