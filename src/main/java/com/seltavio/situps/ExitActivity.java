/*
 * Shows the workout-end screen with a progress bar worked out from the most recent database
 * record, plus a promo. Leaving by the record button or Back opens ChartActivity. The record
 * button may first show a one-time prompt to set up a reminder, whose choice is stored in AppPrefs
 * and the alarm settings.
 */
package com.seltavio.situps;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.seltavio.ads.PromoManager;
import com.seltavio.common.Analytics;
import com.seltavio.common.AutoBgButton;
import com.seltavio.situps.utils.AppPrefs;

public class ExitActivity extends LanguageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.exit);
		if(layoutFailed) {
			return;
		}

		initViews();
		bindListeners();
		// Stays 0 without a record, and is used to tell a started stage from an empty one.
		int num = 0;
		WorkoutEntry lr = SitUpsDatabase.getInstance().getLastRecord(
				this);
		if (lr != null) {
			progress = lr.getTarget();
            num = lr.getNum();
		}

		// A nonzero multiple of 3 that the level preference has reached shows 100. Any other
		// multiple of 3 with a nonzero count shows 25. Otherwise the bar shows progress % 3 * 33,
		// so 0, 33 or 66. For example, progress 6 at level 2 shows 100, progress 7 shows 33, and
		// progress 0 with num 5 shows 25.
		if (progress != 0 && progress % 3 == 0 && AppPrefs.getLevel(this, 1) <= progress / 3) {
			progressBar.setProgress(100);
		} else if (progress % 3 == 0 && num != 0) {
			progressBar.setProgress(25);
		} else {
			progressBar.setProgress(progress % 3 * 33);
		}

        showAd();
	}

	protected void initViews() {
		recordButton = (Button) findViewById(R.id.exit_btn_record);
		progressBar = (ProgressBar) findViewById(R.id.progress01);
	}

	protected void bindListeners() {
		recordButton.setOnClickListener(recordListener);
	}

	private void showAd(){
        PromoManager.getInstance().show(this);
	}

	/* Buttons on Click Listeners */
	OnClickListener recordListener = new OnClickListener() {

		public void onClick(View v) {
			// Offer the reminder dialog when no alarm has been set up yet
			AlarmSettings ses = SitUpsDatabase.getInstance().getAlarmSettings(ExitActivity.this);
			// All three checks must hold: the alarm is off, the alarm preference is true and the
			// first-remind flag is still set.
			if ((ses.getTurnOn() == 0) && AppPrefs.isAlarmT(ExitActivity.this) && AppPrefs.isFirstRemind(ExitActivity.this)) {
				showAlarmDialog();
			} else {
				Intent intent = new Intent(ExitActivity.this,
						ChartActivity.class);
				finish();
				startActivity(intent);
			}

		}
	};

	private Button recordButton;

	private ProgressBar progressBar;

	private int progress;

	/* handle key event */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves for the chart instead of the previous screen, and finish() removes this
			// screen from the back stack.
			Intent intent = new Intent(this, ChartActivity.class);
			finish();
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onDestroy() {
		// update

		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		// Refreshes the home screen widget each time this screen is destroyed.
		WidgetProvider provider = WidgetProvider.getInstance();
		provider.updateWidget(this, appWidgetManager);
		super.onDestroy();
	}

	public void showAlarmDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		trackDialog(dialog);
		dialog.getWindow().setContentView(R.layout.alamr_dialog);

		AutoBgButton yes = (AutoBgButton) dialog.findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ExitActivity.this,
						ReminderSettingsActivity.class);
				// Clearing the first-remind flag makes the record button's prompt condition false
				// from now on.
				AppPrefs.clearFirstRemind(ExitActivity.this);
				AlarmSettings ses = SitUpsDatabase.getInstance().getAlarmSettings(ExitActivity.this);
				// The alarm is turned on and stored so the prompt is not shown again.
				ses.setTurnOn(1);
				SitUpsDatabase.getInstance().saveAlarmSettings(ExitActivity.this, ses);
				finish();
				startActivity(intent);
			}
		});

		AutoBgButton no = (AutoBgButton) dialog.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Declining turns the alarm preference off and clears the first-remind flag, so
				// the prompt is not offered again.
				AppPrefs.setAlarmT(ExitActivity.this, false);
				AppPrefs.clearFirstRemind(ExitActivity.this);
				dialog.dismiss();
				finish();
				Intent intent = new Intent(ExitActivity.this,
						ChartActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendScreen(this, "ExitActivity");
	}
}
