package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Shown after the first test: explains the training plan, then opens it.
 */
public class IntroduceActivity extends LanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.introduce);
        // Without the layout the button is missing, so no listener is bound.
        if (layoutFailed) {
            return;
        }
        findViewById(R.id.introduce_btn_start).setOnClickListener(v -> {
            Intent intent = new Intent(this, PlanActivity.class);
            finish();
            startActivity(intent);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen, not to the screen below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this));
        super.onDestroy();
    }
}
