package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.seltavio.situps.utils.AppPrefs;

/**
 * The rest between two sets: counts AppPrefs.getTimeCount seconds down, then returns to
 * DoActivity for the next set (AppPrefs repeat). The rest can be skipped.
 */
public class RestActivity extends LanguageActivity implements TickTimer.TickListener {

    private TickTimer tickTimer;
    private TextView timeView;
    private int secondsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rest);
        // When the layout fails, no views are bound and tickTimer stays null, which is why
        // onResume and onPause check it.
        if (layoutFailed) {
            return;
        }
        timeView = (TextView) findViewById(R.id.rest_time);
        findViewById(R.id.rest_btn_skip).setOnClickListener(v -> nextSet());
        // A count of 0 or less ends the rest on the first tick.
        secondsLeft = AppPrefs.getTimeCount(this);
        timeView.setText(String.valueOf(secondsLeft));
        tickTimer = new TickTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tickTimer != null) {
            tickTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tickTimer != null) {
            tickTimer.pause();
        }
    }

    @Override
    public void onTick() {
        secondsLeft--;
        // Ticks can still arrive after zero until the timer is paused, so the display is clamped
        // at 0.
        timeView.setText(String.valueOf(Math.max(secondsLeft, 0)));
        if (secondsLeft <= 0) {
            nextSet();
        }
    }

    private void nextSet() {
        tickTimer.pause();
        // A skip click and the last tick can both get here; only the first one starts DoActivity.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, DoActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tickTimer.pause();
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // This runs however the screen ends, by finish or by the system.
        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this));
        super.onDestroy();
    }
}
