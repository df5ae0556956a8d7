/*
 * Screen shown with a result message. It reads the stored level, defaulting to 1, and shows the
 * congratulations text when the level is 6 and the keep-going text otherwise. The exit button just
 * finishes. Back finishes and then kills the whole app process. onDestroy refreshes the
 * home-screen widget as ChartActivity does.
 */
package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltavio.common.Analytics;
import com.seltavio.situps.utils.AppPrefs;

public class CongratulationsActivity extends LanguageActivity {

    /**
     * Exit only finishes this activity, leaving the process and the rest of the task running.
     */
    View.OnClickListener exitListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private TextView messageView;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.congratulations);
        // Skipping here leaves the buttons unbound and the message unset.
        if (layoutFailed) {
            return;
        }
        bindViews();
        bindListeners();
        showResultMessage();
    }

    protected void bindViews() {
        exitButton = (Button) findViewById(R.id.congratulations_btn_exit);
        messageView = (TextView) findViewById(R.id.text01);
    }

    protected void bindListeners() {
        exitButton.setOnClickListener(exitListener);
    }

    protected void showResultMessage() {
        // 1 is returned when no level has been stored yet.
        int lvl = AppPrefs.getLevel(this, 1);
        if (lvl == 6) {
            messageView.setText(getString(R.string.congratulations));
        } else {
            messageView.setText(getString(R.string.keep));
        }

        // Writes back the value just read, so a missing level is saved as 1.
        AppPrefs.setLevel(this, (lvl));
    }

    @Override
    protected void onDestroy() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        WidgetProvider.getInstance();
        WidgetProvider.updateWidget(this, manager);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // After finish, the app's whole process is ended, taking every other activity in it
            // along.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(this, "CongratulationsActivity");
    }

}
