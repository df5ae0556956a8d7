/*
 * Charts one month of workout records, one point per day, as raw counts or as counts scaled by
 * 0.18. calendar holds the shown month. shiftMonth moves it, and refreshChart copies year and
 * month out of it, sums the month's SitUpsDatabase records per day and swaps a fresh ChartRenderer
 * view into chartHolder. Every button or fling that changes the month or mode calls refreshChart
 * afterwards. Back and home both finish this screen and start MainActivity, and onDestroy
 * refreshes the home-screen widget.
 */
package com.seltavio.situps;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavio.ads.PromoManager;
import com.seltavio.common.Analytics;
import com.seltavio.common.AutoBgButton;
import com.seltavio.situps.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartActivity extends LanguageActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
    private GestureDetector gestureDetector;
    private RelativeLayout chartHolder;
    private TextView titleText;
    private RelativeLayout chartLayout;
    private AutoBgButton nextMonthButton;
    private AutoBgButton prevMonthButton;
    private AutoBgButton pushupsButton;
    private AutoBgButton calorieButton;
    private AutoBgButton homeButton;

    /**
     * Each list holds one series: day numbers 1..daysInMonth and the matching values. Both are
     * cleared and refilled on every refresh.
     */
    List<List<Double>> xValues = new ArrayList<List<Double>>();
    List<List<Double>> yValues = new ArrayList<List<Double>>();
    /**
     * year and month (1-based) are copied from calendar by refreshChart and read by shiftMonth, so
     * a refresh must run before any shift.
     */
    int year;
    int month;
    int daysInMonth;
    Calendar calendar;
    private ChartRenderer chartRenderer;
    /**
     * Only the two toggle buttons change this. refreshChart reads it to choose raw or scaled
     * values.
     */
    boolean caloriesMode = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this stays above
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.chart);
        // On a failed layout nothing is bound, and onResume makes the same check before touching
        // views.
        if (layoutFailed) {
            return;
        }
        bindViews();
        setListeners();

        initState();

        // The help dialog keeps appearing on each creation until its OK button clears the flag.
        if (AppPrefs.isFirstSlide(this)) {
            showSlideDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layoutFailed) {
            return;
        }
        // Redrawing on every resume shows records added while this screen was in the background.
        refreshChart(caloriesMode);
    }

    @Override
    protected void onDestroy() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        WidgetProvider.getInstance();
        // The widget is refreshed before super.onDestroy, whenever this screen is torn down.
        WidgetProvider.updateWidget(this, manager);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity, and super still receives the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindViews() {
        chartLayout = (RelativeLayout) findViewById(R.id.chartLayout);
        chartHolder = (RelativeLayout) findViewById(R.id.linearChart);

        prevMonthButton = (AutoBgButton) findViewById(R.id.monthPre);
        nextMonthButton = (AutoBgButton) findViewById(R.id.monthNext);

        titleText = (TextView) findViewById(R.id.recordTitle);
        pushupsButton = (AutoBgButton) findViewById(R.id.select_pushups);
        calorieButton = (AutoBgButton) findViewById(R.id.select_calorie);
        homeButton = (AutoBgButton) findViewById(R.id.chart_btn_home);
    }

    private void setListeners() {
        chartLayout.setOnTouchListener(this);
        chartLayout.setLongClickable(true);
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        pushupsButton.setOnClickListener(this);
        calorieButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    private void initState() {
        gestureDetector = new GestureDetector(this);
        calendar = Calendar.getInstance();

        refreshChart(caloriesMode);
    }

    private void refreshChart(boolean refresh) {
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added; e.g. March reads 2 and becomes 3.
        month = calendar.get(Calendar.MONTH) + 1;
        // Pads single-digit months, e.g. year 2024 and month 3 give "2024-03".
        if (month < 10) {
            titleText.setText(year + "-0" + month);
        } else {
            titleText.setText(year + "-" + month);
        }
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                || month == 10 || month == 12) {
            daysInMonth = 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            daysInMonth = 30;
        } else {
            // February length comes only from year % 4, e.g. 2024 gives 29 and 2023 gives 28.
            if (year % 4 != 0) {
                daysInMonth = 28;
            } else {
                daysInMonth = 29;
            }
        }
        // Indexed by day - 1. Records on the same day are summed, e.g. day 5 entries of 10 and 15
        // give dataInMonth[4] = 25.
        int[] dataInMonth = new int[daysInMonth];

        chartRenderer = null;
        chartRenderer = new ChartRenderer(this);
        xValues.clear();
        yValues.clear();

        List<Double> xValue = new ArrayList<Double>();
        List<Double> yValue = new ArrayList<Double>();
        SitUpsDatabase db = SitUpsDatabase.getInstance();
        List<WorkoutEntry> records = db.getRecordsForMonth(this, year,
                month);

        if (records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                WorkoutEntry entry = records.get(i);
                dataInMonth[entry.getDay() - 1] += entry.getNum();
            }
            for (int i = 0; i < dataInMonth.length; i++) {
                xValue.add(Double.valueOf(i + 1));
                if (!caloriesMode) {
                    yValue.add(Double.valueOf(dataInMonth[i]));
                } else {
                    // Scaled mode multiplies the float product, so 25 gives about 4.5, with float
                    // rounding carried into the double.
                    yValue.add(Double.valueOf(dataInMonth[i] * 0.18F));
                }
            }
            xValues.add(xValue);
            yValues.add(yValue);
        } else {
            // A month with no records still passes one series, made of a single point at -1000,
            // -1000, so the renderer never gets empty lists.
            List<Double> nx = new ArrayList<Double>();
            nx.add(-1000d);
            List<Double> ny = new ArrayList<Double>();
            ny.add(-1000d);
            xValues.add(nx);
            yValues.add(ny);
        }
        // The old chart is removed first, so only one chart view is ever in the holder.
        chartHolder.removeAllViews();
        chartHolder.addView(chartRenderer.createChartView(
                xValues, yValues, caloriesMode));
    }

    /**
     * Code 0 or 1 moves the year forward or back, keeping the month. Code 2 or 3 moves to the next
     * or previous month on day 1, and any other code changes nothing. Month arithmetic relies on
     * Calendar's default leniency, e.g. month 12 with code 2 sets month index 12, which rolls to
     * January of the next year. Pinning day 1 stops a date such as 31 from overflowing into the
     * following month.
     */
    public void shiftMonth(int shiftType) {
        switch (shiftType) {
            case 0:
                calendar.set(Calendar.YEAR, year + 1);
                calendar.set(Calendar.MONTH, month - 1);
                break;
            case 1:
                calendar.set(Calendar.YEAR, year - 1);
                calendar.set(Calendar.MONTH, month - 1);
                break;
            case 2:
                calendar.set(year, month, 1);
                break;
            case 3:
                calendar.set(year, month - 2, 1);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Each toggle swaps the selected styling between the two mode buttons before redrawing.
        switch (v.getId()) {
            case R.id.select_pushups:
                caloriesMode = false;
                calorieButton.setTextColor(0xFF00D2FF);
                calorieButton.setBackgroundResource(R.drawable.blanktitlebar);
                pushupsButton.setTextColor(0xFF201F1C);
                pushupsButton.setBackgroundResource(R.drawable.titlebar_selected);
                refreshChart(caloriesMode);
                break;
            case R.id.select_calorie:
                caloriesMode = true;
                pushupsButton.setTextColor(0xFF00D2FF);
                pushupsButton.setBackgroundResource(R.drawable.blanktitlebar);
                calorieButton.setTextColor(0xFF201F1C);
                calorieButton.setBackgroundResource(R.drawable.titlebar_selected);
                refreshChart(caloriesMode);
                break;
            case R.id.monthPre:
                // Previous uses code 3 and next uses code 2, the same codes the fling handler
                // uses.
                shiftMonth(3);
                refreshChart(caloriesMode);
                break;
            case R.id.monthNext:
                shiftMonth(2);
                refreshChart(caloriesMode);
                break;
            case R.id.chart_btn_home:
                // The ad request comes before finishing and opening MainActivity.
                this.showAd();
                Intent intent = new Intent(this, MainActivity.class);
                finish();
                startActivity(intent);
                break;
        }

    }

    public boolean onTouch(View v, MotionEvent event) {
        // onDown returns false, so the layout's own long-clickable handling consumes the down
        // event and keeps receiving the moves a fling needs.
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A leftward swipe over 150 px with horizontal speed above 100 goes to the next month,
        // e.g. start x 400 and end x 200 gives 200. A rightward swipe of the same size goes back a
        // month.
        if (e1.getX() - e2.getX() > 150
                && Math.abs(velocityX) > 100) {
            shiftMonth(2);
            refreshChart(caloriesMode);
        }
        if (e1.getX() - e2.getX() < -150
                && Math.abs(velocityX) > 100) {
            shiftMonth(3);
            refreshChart(caloriesMode);
        }
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void showSlideDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        trackDialog(dialog);
        // trackDialog has shown the dialog; findViewById below relies on the layout being attached
        // here.
        dialog.getWindow().setContentView(R.layout.slide_page_dialog);

        AutoBgButton okButton = (AutoBgButton) dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag stops the dialog from appearing on later visits.
                AppPrefs.clearFirstSlide(ChartActivity.this);
                dialog.dismiss();
            }
        });
    }

    private void showAd() {
        PromoManager.getInstance().show(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name on every start, including returns from other screens.
        Analytics.sendScreen(this, "ChartActivity");
    }

}
