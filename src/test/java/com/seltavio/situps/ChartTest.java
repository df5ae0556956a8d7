package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cc.promote.d.InterstitialStats;
import com.seltavio.ads.PromoManager;
import com.seltavio.situps.utils.RotateTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void monthBarsSumEachDayAndShowCalories() {
        Calendar now = Calendar.getInstance();
        // The two entries on day 1 add up to 30, day 2 holds 5, and every other day is 0.
        insert(now, 1, 10);
        insert(now, 1, 20);
        insert(now, 2, 5);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        List<Double> days = chart.yValues.get(0);
        // There is one value per day of the current month, e.g. 31 in a 31-day month.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
        assertEquals(30.0, days.get(0), 0.001);
        assertEquals(5.0, days.get(1), 0.001);
        assertEquals(0.0, days.get(2), 0.001);

        chart.findViewById(R.id.select_calorie).performClick();
        // Calorie mode multiplies each day's count by 0.18, so 30 sit-ups show as 5.4.
        assertEquals(30 * 0.18, chart.yValues.get(0).get(0), 0.001);
    }

    @Test
    public void monthsMoveByButtonsAndFlingAcrossTheYear() {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Clicking from the current zero-based month up to 11 moves one past December, into
        // January of next year.
        for (int month = now.get(Calendar.MONTH); month < 12; month++) {
            chart.findViewById(R.id.monthNext).performClick();
        }
        assertEquals((year + 1) + "-01", title(chart));
        chart.findViewById(R.id.monthPre).performClick();
        assertEquals(year + "-12", title(chart));
        // A fling from x 400 to 100 (right to left) moves forward a month; the reverse moves back.
        chart.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0), -500, 0);
        assertEquals((year + 1) + "-01", title(chart));
        chart.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 100, 0), 500, 0);
        assertEquals(year + "-12", title(chart));
        // an empty month is the single point at -1000
        assertEquals(Arrays.asList(-1000d), chart.yValues.get(0));
    }

    @Test
    public void homeShowsTheInterstitialAndGoesHome() {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        PromoManager.getInstance().load(chart);
        chart.findViewById(R.id.chart_btn_home).performClick();
        // Leaving by the home button shows the loaded interstitial exactly once.
        assertEquals(1, InterstitialStats.getInstance().getShowCountToday(context));
        assertEquals(MainActivity.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void barHeightsScaleToTheLargestValue() {
        List<List<Double>> x = new ArrayList<>();
        List<List<Double>> y = new ArrayList<>();
        x.add(Arrays.asList(1d, 2d, 3d, 4d));
        y.add(Arrays.asList(40d, 0d, 10d, 20d));
        List<RectF> bars = draw(x, y);
        // The zero value draws no rect, so four values give three bars.
        assertEquals(3, bars.size());
        float full = bars.get(0).height();
        // In a 200-pixel-high view the largest value, 40, is drawn 190 tall; 10 is a quarter of
        // that and 20 half.
        assertEquals(190f, full, 0.01f);
        assertEquals(full / 4, bars.get(1).height(), 0.01f);
        assertEquals(full / 2, bars.get(2).height(), 0.01f);
        assertEquals(bars.get(0).bottom, 200f, 0.01f);

        // The single -1000 point marks an empty month and draws no bars.
        x.set(0, Arrays.asList(-1000d));
        y.set(0, Arrays.asList(-1000d));
        assertEquals(0, draw(x, y).size());
    }

    @Test
    public void viewsMadeInCodeDrawWithTheirPaints() {
        final List<Paint> paints = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                paints.add(paint);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                paints.add(paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // A copy is kept so the colour checked at the end is the one used for this call.
                paints.add(new Paint(paint));
            }
        };
        ChartView chart = new ChartView(context);
        chart.layout(0, 0, 400, 200);
        chart.draw(canvas);
        // Views built in code, without inflation, must still have every paint set.
        assertFalse(paints.contains(null));

        RotateTextView label = new RotateTextView(context);
        label.setText("Sit");
        label.setTextColor(Color.RED);
        // measure(0, 0) is unspecified in both directions, so the label sizes itself to its text.
        label.measure(0, 0);
        label.draw(canvas);
        // The last text drawn carries the colour set on the label.
        assertEquals(Color.RED, paints.get(paints.size() - 1).getColor());
    }

    private List<RectF> draw(List<List<Double>> x, List<List<Double>> y) {
        View view = new ChartRenderer(context).createChartView(x, y, false);
        view.layout(0, 0, 400, 200);
        final List<RectF> bars = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                bars.add(new RectF(left, top, right, bottom));
            }
        });
        return bars;
    }

    private void insert(Calendar month, int day, int num) {
        SitUpsDatabase.getInstance().insertRecord(context, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1,
                day, 0, 0, num, WorkoutType.PRACTICE.getValue());
    }

    private static String title(ChartActivity chart) {
        return ((TextView) chart.findViewById(R.id.recordTitle)).getText().toString();
    }
}
