/*
 * Records how hard the user found a training session and moves the plan on from that rating.
 * onCreate first stores a daily record of the session window and then wires three rating buttons.
 * Each button reads the latest TRAINING entry, inserts a new entry for today with a raised, kept
 * or lowered target and level, and replaces this screen. The next screen is ExitActivity while the
 * plan is still running, or, on the finishing paths, CongratulationsActivity the first time and
 * ChartActivity after that. Google Fit sync runs through a helper whose results come back through
 * onActivityResult, and closing the screen refreshes the home widget.
 */
package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.seltavio.common.ActivityResultHelper;
import com.seltavio.common.Analytics;
import com.seltavio.common.NetworkUtil;
import com.seltavio.situps.ads.AdLoader;
import com.seltavio.situps.model.DailyRecord;
import com.seltavio.situps.utils.AppPrefs;

import java.util.Calendar;
import java.util.Date;

public class TaskActivity extends LanguageActivity {

	private static final String TAG = "TaskActivity";
	private Button easyButton;
	private Button rightButton;
	private Button hardButton;
	
	/**
	 * Filled from the latest TRAINING entry on each click. When no entry exists they keep their
	 * previous value, which is 0 on the first click.
	 */
	private int target;
	private int level;
	
	/**
	 * Set from the "Abort" extra. When true, the easy button is hidden and gets no listener, so
	 * only right or hard can be chosen.
	 */
	private boolean aborted;
	private ActivityResultHelper activityResultHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Runs before the layoutFailed check, so the backup record of this session is written even
		// when the rest of setup is skipped.
		saveSession();
		setContentView(R.layout.task);
		
		if (layoutFailed) {
			return;
		}
		
		// Must be read before initViews and bindListeners, because both branch on it.
		aborted = getIntent().getBooleanExtra("Abort", false);
		initViews();
		bindListeners();
		
		// Google Fit is synced only when sync is on and a network is reachable.
		if (AppPrefs.isSyncGoogleFit(this) && NetworkUtil.isNetworkAvailable(this)) {
			syncGoogleFit();
		}
	}

	protected void initViews() {
		easyButton = (Button) findViewById(R.id.task_btn_easy);
		if (aborted)
			easyButton.setVisibility(View.INVISIBLE);
		rightButton = (Button) findViewById(R.id.task_btn_right);
		hardButton = (Button) findViewById(R.id.task_btn_hard);
	}
	protected void bindListeners() {
		if (!aborted)
			easyButton.setOnClickListener(easyListener);
		rightButton.setOnClickListener(rightListener);
		hardButton.setOnClickListener(hardListener);
	}
	
	/**
	 * Runs on every close, so the widget's daily and weekly numbers include the record just
	 * inserted.
	 */
	@Override
	protected void onDestroy() {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		WidgetProvider.getInstance().updateWidget(this, manager);
		super.onDestroy();
	}
	
	/**
	 * Easy moves the target up by one and keeps the level. Example: a latest entry with target 5
	 * and level 2 gives a new entry with target 6 and level 2, followed by ExitActivity.
	 */
	View.OnClickListener easyListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Analytics.sendEvent(TaskActivity.this, TAG + "/easy");
			Date date = new Date();
					
			WorkoutEntry lastEntry = SitUpsDatabase.getInstance().getLastRecordOfType(TaskActivity.this, WorkoutType.TRAINING);
			if (lastEntry != null) {
				target = lastEntry.getTarget();
				level = lastEntry.getLevel();
			}
			// Targets up to 16 step to the next target. From 17 on, the target is held, the
			// finishing counter grows by one and the random count is adjusted upward.
			if(target < 17) {
				SitUpsDatabase.getInstance().insertRecord(TaskActivity.this, date.getYear()+1900, date.getMonth()+1, date.getDate(), target+1, level, 0, WorkoutType.TRAINING.getValue());

				Intent intent = new Intent(TaskActivity.this, ExitActivity.class);
				// This screen is finished before the next one starts, so it does not stay on the
				// back stack.
				TaskActivity.this.finish();
				TaskActivity.this.startActivity(intent);
			}else{
				SitUpsDatabase.getInstance().insertRecord(TaskActivity.this, date.getYear()+1900, date.getMonth()+1, date.getDate(), target, level, 0, WorkoutType.TRAINING.getValue());
				AppPrefs.setFinishDiff(TaskActivity.this, AppPrefs.getFinishDiff(TaskActivity.this) + 1);
				AppPrefs.adjustRandomCount(TaskActivity.this, true);
				
				Intent intent = new Intent();
				// The first finish shows CongratulationsActivity once and clears the flag, so
				// later finishes go straight to ChartActivity.
				if (AppPrefs.isFirstFinish(TaskActivity.this)) {
					intent.setClass(TaskActivity.this, CongratulationsActivity.class);
					AppPrefs.resetFirstFinish(TaskActivity.this);
				} else {
					intent.setClass(TaskActivity.this, ChartActivity.class);
				}
				TaskActivity.this.finish();
				TaskActivity.this.startActivity(intent);
			}
		}
	};
	
	/**
	 * Right repeats the latest target and level unchanged. The insert happens before the branch,
	 * so both outcomes record the session.
	 */
	View.OnClickListener rightListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Analytics.sendEvent(TaskActivity.this, TAG + "/right");
			Date date = new Date();
			WorkoutEntry lastEntry = SitUpsDatabase.getInstance().getLastRecordOfType(TaskActivity.this, WorkoutType.TRAINING);
			if (lastEntry != null) {
				target = lastEntry.getTarget();
				level = lastEntry.getLevel();
			}
			SitUpsDatabase.getInstance().insertRecord(TaskActivity.this, date.getYear()+1900, date.getMonth()+1, date.getDate(), target, level, 0, WorkoutType.TRAINING.getValue());

			
			if(target < 17) {
				Intent intent = new Intent(TaskActivity.this, ExitActivity.class);

				TaskActivity.this.finish();
				TaskActivity.this.startActivity(intent);
			}else{
				Intent intent = new Intent();
				if (AppPrefs.isFirstFinish(TaskActivity.this)) {
					intent.setClass(TaskActivity.this, CongratulationsActivity.class);
					AppPrefs.resetFirstFinish(TaskActivity.this);
				} else {
					intent.setClass(TaskActivity.this, ChartActivity.class);
				}
				TaskActivity.this.finish();
				TaskActivity.this.startActivity(intent);
			}
		}
	};
	
	/**
	 * Hard either holds a finished target and winds the finishing counter down, or lowers the plan
	 * by one step and returns to ExitActivity.
	 */
	View.OnClickListener hardListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Analytics.sendEvent(TaskActivity.this, TAG + "/hard");
			Date date = new Date();
			WorkoutEntry lastEntry = SitUpsDatabase.getInstance().getLastRecordOfType(TaskActivity.this, WorkoutType.TRAINING);
			if (lastEntry != null) {
				target = lastEntry.getTarget();
				level = lastEntry.getLevel();
			}
			// Taken when the target is above 17, or exactly 17 while the finishing counter is
			// non-zero; target 17 with a counter of 0 falls to the lowering branch. The entry is
			// kept as it was and the counter drops by one. When the counter reaches 0 the random
			// count is reset; otherwise it is adjusted downward.
			if (target >= 17 && (target != 17 || AppPrefs.getFinishDiff(TaskActivity.this) != 0)) {
				SitUpsDatabase.getInstance().insertRecord(TaskActivity.this, date.getYear()+1900, date.getMonth()+1, date.getDate(), target, level, 0, WorkoutType.TRAINING.getValue());

				if (AppPrefs.getFinishDiff(TaskActivity.this) > 0) {
					AppPrefs.setFinishDiff(TaskActivity.this, AppPrefs.getFinishDiff(TaskActivity.this) - 1);
					if (AppPrefs.getFinishDiff(TaskActivity.this) == 0)  
						AppPrefs.setRc(TaskActivity.this, 0);
					else
						AppPrefs.adjustRandomCount(TaskActivity.this, false);
				}
				Intent intent = new Intent();
				if (AppPrefs.isFirstFinish(TaskActivity.this)) {
					intent.setClass(TaskActivity.this, CongratulationsActivity.class);
					AppPrefs.resetFirstFinish(TaskActivity.this);
				} else {
					intent.setClass(TaskActivity.this, ChartActivity.class);
				}
				TaskActivity.this.finish();
				TaskActivity.this.startActivity(intent);
			}else{
				// Lowers the level first and the target only when the level is already 0, and
				// neither goes below 0. Example: target 9 with level 2 records 9 and 1, while
				// target 9 with level 0 records 8 and 0.
				int temp = target;
				if (level > 0) {
					level -= 1;
				} else if (target > 0) {
					target -= 1;
				}
				
				SitUpsDatabase.getInstance().insertRecord(TaskActivity.this, date.getYear()+1900, date.getMonth()+1, date.getDate(), target, level, 0, WorkoutType.TRAINING.getValue());
				// The level stored in AppPrefs (default 1) drops only when the target itself fell
				// from a multiple of 3. In the 9 and 0 example it goes down by one; in the 9 and 2
				// example it stays.
				if (temp > 0 && temp%3 == 0) {
					if (temp != target) {
						AppPrefs.setLevel(TaskActivity.this, AppPrefs.getLevel(TaskActivity.this, 1) - 1);
					}
				}
				// Puts the pre-click target back into the field, so the log line below prints it,
				// while level keeps its lowered value.
				target = temp;
				Intent intent = new Intent(TaskActivity.this, ExitActivity.class);

				TaskActivity.this.finish();
				TaskActivity.this.startActivity(intent);
			}
			Log.d(TAG, "target:"+target + "level"+level+ "finish level"+AppPrefs.getFinishDiff(TaskActivity.this));
		}
	};
	
	/**
	 * Back is consumed and does nothing, so the screen can only be left through one of the rating
	 * buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Stamps the current time as the window end in AppPrefs and writes a DailyRecord spanning the
	 * stored start and end times. Its count is copied from the latest TRAINING entry and is left
	 * unset when no such entry exists.
	 */
	private void saveSession() {
		AppPrefs.setWindowEndTime(this, Calendar.getInstance().getTimeInMillis());
		DailyRecord record = new DailyRecord();
		record.setStartTime(AppPrefs.getWindowStartTime(this));
		record.setEndTime(AppPrefs.getWindowEndTime(this));
		WorkoutEntry lastEntry = SitUpsDatabase.getInstance().getLastRecordOfType(TaskActivity.this, WorkoutType.TRAINING);
		if (lastEntry != null)
			record.setNum(lastEntry.getNum());
		SitUpsDatabase.getInstance().insertDailyRecord(this, record);
	}

	/**
	 * The helper is kept in a field so onActivityResult can pass results to it.
	 */
	private void syncGoogleFit() {
		activityResultHelper = AdLoader.getInstance().createHelper(this, false);
		activityResultHelper.start();
	}
	
	/**
	 * Only request code 1000 goes to the helper, and that result is dropped when sync never
	 * started and no helper exists. Every other code goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode == 1000) {
			if (activityResultHelper != null)
				activityResultHelper.onActivityResult(requestCode, resultCode, data);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendEvent(this, TAG);
	}
}
