package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tapsCountAndTooFastTapsAreIgnored() throws Exception {
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        tap(workout);
        // A second tap right after the first is dropped.
        tap(workout);
        assertEquals("1", count(workout));
        // The third tap counts only after this wait of 600 ms of real time.
        Thread.sleep(600);
        tap(workout);
        assertEquals("2", count(workout));
    }

    @Test
    public void minusTenTakesFromTheExtraCountFirst() {
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        tap(workout);
        View popup = openPopup(workout);
        // One tap plus 10 extra shows 11.
        popup.findViewById(R.id.popup_plus10).performClick();
        assertEquals("11", count(workout));
        popup.findViewById(R.id.popup_subtract10).performClick();
        // Minus ten empties the extra count and leaves the tapped count at 1.
        assertEquals(1, workout.counter.getCount());
        assertEquals(0, workout.extraCount);
        // With no extra left, minus ten takes from the tapped count, and 1 shows as 0, not -9.
        popup.findViewById(R.id.popup_subtract10).performClick();
        assertEquals("0", count(workout));
    }

    @Test
    public void finishingStoresThePracticeAndRaisesTheRecordOnlyWhenBeaten() {
        // 1 tap plus 50 extra is 51, above the record of 40.
        AppPrefs.setRecord(context, 40);
        Intent result = finishWith50Extra();
        assertEquals(51, AppPrefs.getRecord(context));
        assertTrue(result.getBooleanExtra("NewRecord", false));
        // Count holds the taps and TempCount the extra, kept apart in the intent.
        assertEquals(1, result.getIntExtra("Count", -1));
        assertEquals(50, result.getIntExtra("TempCount", -1));
        WorkoutEntry stored = SitUpsDatabase.getInstance().getLastRecordOfType(context, WorkoutType.PRACTICE);
        assertEquals(51, stored.getNum());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), stored.getDay());

        AppPrefs.setRecord(context, 100);
        result = finishWith50Extra();
        assertFalse(result.getBooleanExtra("NewRecord", true));
        assertEquals(100, AppPrefs.getRecord(context));
        // Both runs are stored: 51 + 51 = 102.
        assertEquals(102, SitUpsDatabase.getInstance().getTotalNum(context));

        // The statistic screen reads the second run's intent.
        StatisticActivity statistic = Robolectric.buildActivity(StatisticActivity.class, result).setup().get();
        assertEquals("51", ((TextView) statistic.findViewById(R.id.statistic_count)).getText().toString());
        assertEquals(View.GONE, statistic.findViewById(R.id.statistic_new_record).getVisibility());
        assertEquals(View.VISIBLE, statistic.findViewById(R.id.statistic_new_day_record).getVisibility());
    }

    private Intent finishWith50Extra() {
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        tap(workout);
        openPopup(workout).findViewById(R.id.popup_plus50).performClick();
        workout.findViewById(R.id.workout_complete).performClick();
        Intent next = shadowOf(workout).getNextStartedActivity();
        assertEquals(StatisticActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private View openPopup(WorkoutActivity workout) {
        workout.findViewById(R.id.workout_arrow).performClick();
        // The popup is found through the application's shadow, not the activity's.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static void tap(WorkoutActivity workout) {
        // A down and an up at the same point make one tap.
        workout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        workout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String count(WorkoutActivity workout) {
        return ((TextView) workout.findViewById(R.id.count)).getText().toString();
    }
}
