package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private Context context;
    private SitUpsDatabase db;
    /**
     * Each row lists the reps of the sets in order and ends with the training total;
     * TrainingPlan(null) is built only to read this table.
     */
    private final int[][] plan = new TrainingPlan(null).sets;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = SitUpsDatabase.getInstance();
        AppPrefs.clearFirstPopup(context);
    }

    @Test
    public void setsCountDownToRestThenToTheTask() throws Exception {
        training(4, 1);
        // Row 13 (1*9 + 1 + 3) is the row the screens use for target 4 at level 1.
        int[] row = plan[1 * 9 + 1 + 3];
        DoActivity first = Robolectric.buildActivity(DoActivity.class).setup().get();
        assertEquals(String.valueOf(row[row.length - 1]), text(first, R.id.dopush_total));
        assertEquals(String.valueOf(row[0]), text(first, R.id.num1));
        count(first, row[0]);
        assertEquals(RestActivity.class.getName(), next(first));
        // Repeat counts finished sets, so one set moves it from 0 to 1.
        assertEquals(1, AppPrefs.getRepeat(context));

        // Index row.length - 2 is the last set, since the final entry is the total.
        AppPrefs.setRepeat(context, row.length - 2);
        DoActivity last = Robolectric.buildActivity(DoActivity.class).setup().get();
        count(last, row[row.length - 2]);
        Intent task = shadowOf(last).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        // The default is true so that a missing extra fails the check.
        assertEquals(false, task.getBooleanExtra("Abort", true));
        // A full training stores the row total, not only the reps counted in the last set.
        assertEquals(row[row.length - 1], db.getLastRecordOfType(context, WorkoutType.TRAINING).getNum());
    }

    @Test
    public void abortSavesFinishedSetsAndRepsDone() throws Exception {
        training(0, 0);
        int[] row = plan[0];
        // Two finished sets plus two reps into the third: abort saves row[0] + row[1] + 2.
        AppPrefs.setRepeat(context, 2);
        DoActivity activity = Robolectric.buildActivity(DoActivity.class).setup().get();
        count(activity, 2);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back only asks; the save happens on yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(row[0] + row[1] + 2, db.getLastRecordOfType(context, WorkoutType.TRAINING).getNum());
        assertEquals(true, shadowOf(activity).getNextStartedActivity().getBooleanExtra("Abort", false));
    }

    @Test
    public void restReturnsToTheNextSetWhenTimeIsUp() {
        AppPrefs.setTimeCount(context, 3);
        ActivityController<RestActivity> controller = Robolectric.buildActivity(RestActivity.class).setup();
        // a pause and resume within the second still ticks once a second
        controller.pause().resume();
        RestActivity rest = controller.get();
        // After 2.5 s two ticks have passed, 3 - 2 = 1; the next second ends the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("1", text(rest, R.id.rest_time));
        assertEquals(null, shadowOf(rest).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DoActivity.class.getName(), next(rest));
    }

    @Test
    public void taskAnswersWriteTheNextTrainingRecord() {
        training(4, 1);
        assertEquals(ExitActivity.class.getName(), answer(R.id.task_btn_easy));
        assertTraining(5, 1);

        // Right leaves target 5 and level 1 as they are.
        assertEquals(ExitActivity.class.getName(), answer(R.id.task_btn_right));
        assertTraining(5, 1);

        // hard lowers the difficulty first, then the target
        answer(R.id.task_btn_hard);
        assertTraining(5, 0);
        training(6, 0);
        // At level 0 hard lowers the target, 6 to 5, and the stored level, 3 to 2.
        AppPrefs.setLevel(context, 3);
        answer(R.id.task_btn_hard);
        assertTraining(5, 0);
        assertEquals(2, AppPrefs.getLevel(context, 1));

        // at 17 the target stays and the finish counter counts
        training(17, 2);
        assertEquals(CongratulationsActivity.class.getName(), answer(R.id.task_btn_easy));
        assertTraining(17, 2);
        assertEquals(1, AppPrefs.getFinishDiff(context));
        // Hard at 17 leads to the chart and sets the finish counter back to 0.
        assertEquals(ChartActivity.class.getName(), answer(R.id.task_btn_hard));
        assertTraining(17, 2);
        assertEquals(0, AppPrefs.getFinishDiff(context));
    }

    @Test
    public void levelAdjustChoiceIsThePlanShown() {
        training(4, 0);
        LevelAdjustActivity adjust = Robolectric.buildActivity(LevelAdjustActivity.class).setup().get();
        ((RadioButton) adjust.findViewById(R.id.level_adjust_step3)).setChecked(true);
        ((RadioButton) adjust.findViewById(R.id.level_adjust_hard)).setChecked(true);
        adjust.findViewById(R.id.level_adjust_ok).performClick();
        Intent next = shadowOf(adjust).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), next.getComponent().getClassName());

        PlanActivity planScreen = Robolectric.buildActivity(PlanActivity.class, next).setup().get();
        // Row 17 (1*9 + 2 + 2*3) backs the choice shown as Level 2-3(Hard).
        int[] row = plan[1 * 9 + 2 + 2 * 3];
        assertEquals("Level 2-3(Hard)", text(planScreen, R.id.level_name));
        assertEquals(String.valueOf(row[row.length - 1]), text(planScreen, R.id.total));
    }

    @Test
    public void congratulationsTextFollowsTheLevel() {
        AppPrefs.setLevel(context, 6);
        CongratulationsActivity done = Robolectric.buildActivity(CongratulationsActivity.class).setup().get();
        assertEquals(context.getString(R.string.congratulations), text(done, R.id.text01));
        AppPrefs.setLevel(context, 4);
        CongratulationsActivity keep = Robolectric.buildActivity(CongratulationsActivity.class).setup().get();
        assertEquals(context.getString(R.string.keep), text(keep, R.id.text01));
    }

    private void training(int target, int level) {
        db.insertRecord(context, 2024, 5, 1, target, level, 0, WorkoutType.TRAINING.getValue());
    }

    private void assertTraining(int target, int level) {
        WorkoutEntry last = db.getLastRecordOfType(context, WorkoutType.TRAINING);
        assertEquals(target, last.getTarget());
        assertEquals(level, last.getLevel());
    }

    private String answer(int button) {
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        task.findViewById(button).performClick();
        // Throws a NullPointerException if the click started no activity.
        return next(task);
    }

    /** Counts sit-ups the way a tap does: the counter goes up and its callback runs. */
    private static void count(DoActivity activity, int reps) throws Exception {
        // The field is private and read by name; renaming it breaks this helper.
        Field field = DoActivity.class.getDeclaredField("counter");
        field.setAccessible(true);
        CountTimer counter = (CountTimer) field.get(activity);
        for (int i = 0; i < reps; i++) {
            counter.setCount(counter.getCount() + 1);
            counter.callback.run();
            // Lets work posted by the callback run before the next rep.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
