package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the result of a free workout as WorkoutActivity hands it over: the counted and the added
 * sit-ups, and whether they set a new record or a new day record.
 */
public class StatisticActivity extends LanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statistic);
        if (layoutFailed) {
            return;
        }
        Intent intent = getIntent();
        // A missing extra counts as 0. For example, Count 20 and TempCount 5 show 25.
        int total = intent.getIntExtra("Count", 0) + intent.getIntExtra("TempCount", 0);
        ((TextView) findViewById(R.id.statistic_count)).setText(String.valueOf(total));
        // Both record labels stay hidden unless the matching flag is passed as true.
        findViewById(R.id.statistic_new_record).setVisibility(
                intent.getBooleanExtra("NewRecord", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.statistic_new_day_record).setVisibility(
                intent.getBooleanExtra("NewDayRecord", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.statistic_btn_ok).setOnClickListener(v -> goHome());
    }

    /**
     * MainActivity is started anew rather than going back, so both OK and back lead to the same
     * screen.
     */
    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The widget is refreshed whenever this screen is destroyed, including when the system
        // ends it.
        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this));
        super.onDestroy();
    }
}
