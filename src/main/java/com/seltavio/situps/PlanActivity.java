/*
 * Shows the next training session. refreshPlan reads the newest TRAINING record from
 * SitUpsDatabase and takes its target as progressIndex and its level as difficulty. From these it
 * picks one row of the TrainingPlan table and fills the set list, total, progress bar, stage
 * marker and level label. onCreate must bind views and listeners before calling refreshPlan, which
 * writes into those views. The start button, the level-adjust button and the back key each finish
 * this activity and open another screen, and onDestroy asks WidgetProvider to redraw the app
 * widget.
 */
package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltavio.common.Analytics;
import com.seltavio.situps.utils.AppPrefs;

public class PlanActivity extends LanguageActivity {

	/**
	 * Must run after setContentView. The six sign views are the stage markers, which refreshPlan
	 * indexes by progressIndex / 3 % 6.
	 */
	protected void bindViews() {
		this.startButton = (Button) this.findViewById(R.id.plan_btn_start);
		numText = (TextView) this.findViewById(R.id.num);
		totalText = (TextView) this.findViewById(R.id.total);
		progressBar = (ProgressBar) this.findViewById(R.id.progress01);

		signViews[0] = (ImageView) this.findViewById(R.id.sign);
		signViews[1] = (ImageView) this.findViewById(R.id.sign2);
		signViews[2] = (ImageView) this.findViewById(R.id.sign3);
		signViews[3] = (ImageView) this.findViewById(R.id.sign4);
		signViews[4] = (ImageView) this.findViewById(R.id.sign5);
		signViews[5] = (ImageView) this.findViewById(R.id.sign6);
	}

	protected void setListeners() {
		this.startButton.setOnClickListener(startListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.plan);
		// When the inherited layoutFailed flag is set, view binding, listeners and refreshPlan are
		// all skipped.
		if (layoutFailed) {
			return;
		}
		bindViews();
		setListeners();
		refreshPlan();
	}

	protected void refreshPlan() {
		planData = new TrainingPlan(this);

		int repeats = 0;
		// With no record, progressIndex and difficulty keep their field values (0 on a first run)
		// and repeats stays 0, so the bar starts empty.
		WorkoutEntry lastRecord = SitUpsDatabase.getInstance().getLastRecordOfType(
				this, WorkoutType.TRAINING);
		if (lastRecord != null) {
			progressIndex = lastRecord.getTarget();
			difficulty = lastRecord.getLevel();
			repeats = lastRecord.getNum();
		}

		// progressIndex % 3 is the step within a stage. Step 0 shows 0 with no recorded repeats
		// and 25 with some. Steps 1 and 2 show 33 and 66, unless the level from AppPrefs.getLevel
		// is above 6, which fills the bar to 100.
		if (repeats == 0 && progressIndex % 3 == 0) {
			progressBar.setProgress(0);
		} else if (repeats != 0 && progressIndex % 3 == 0) {
			progressBar.setProgress(25);
		} else if (AppPrefs.getLevel(this, 1) > 6) {
			progressBar.setProgress(100);
		} else {
			progressBar.setProgress(progressIndex % 3 * 33);
		}
		// Row of the plan table for the current stage, step and difficulty
		for (int i = 0; i < planData.sets[progressIndex / 3 % 6 * 9
				+ progressIndex % 3 + difficulty * 3].length - 1; i++) {
			// Each stage spans 9 rows, 3 per difficulty. For progressIndex 7 and difficulty 1 the
			// row is 2*9 + 1 + 1*3 = 22. Every entry but the last is a set, each followed by a
			// space. The first entry replaces exercisesText, so a second refresh does not append
			// to the old text.
			if (i != 0) {
				exercisesText = exercisesText
						+ planData.sets[progressIndex / 3 % 6 * 9
								+ progressIndex % 3 + difficulty * 3][i] + " ";
			} else {
				exercisesText = planData.sets[progressIndex / 3 % 6 * 9
						+ progressIndex % 3 + difficulty * 3][i] + " ";
			}
		}
		numText.setText(exercisesText);

		// The last entry of the same row is the total, shown on its own; the "" + turns the
		// element into a string.
		totalText
				.setText(""
						+ planData.sets[progressIndex / 3 % 6 * 9
								+ progressIndex % 3 + difficulty * 3][planData.sets[progressIndex
								/ 3 % 6 * 9 + progressIndex % 3 + difficulty
								* 3].length - 1]);

		// Only the current stage's marker is turned green; the other markers keep whatever the
		// layout gave them.
		signViews[progressIndex / 3 % 6].setBackgroundResource(R.drawable.step_green);
		((TextView) findViewById(R.id.level_name)).setText(buildLevelName());
		((Button) findViewById(R.id.adjust_level_button))
				.setOnClickListener(levelAdjustListener);
		ImageView imageView = (ImageView) findViewById(R.id.new_feature);
		if (AppPrefs.isFcl(this)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Gives, for example, "<level_prefix> 3-2(normal)" for progressIndex 7 and difficulty 1. A
	 * difficulty outside 0–2 leaves the parentheses empty.
	 */
	private String buildLevelName() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.level_prefix));
		builder.append(" ");
		// The stage shown here wraps at 6, like the plan rows and markers.
		builder.append((progressIndex / 3) % 6 + 1);
		switch (progressIndex % 3) {
		case 0:
			builder.append("-1");
			break;
		case 1:
			builder.append("-2");
			break;
		case 2:
			builder.append("-3");
			break;
		}
		builder.append("(");
		switch (difficulty) {
		case 0:
			builder.append(getString(R.string.easy));
			break;
		case 1:
			builder.append(getString(R.string.normal));
			break;
		case 2:
			builder.append(getString(R.string.hard));
			break;
		}
		builder.append(")");
		return builder.toString();
	}

	@Override
	protected void onDestroy() {
		// Redraws the app widget through WidgetProvider before the activity is torn down.
		AppWidgetManager instance = AppWidgetManager.getInstance(this);
		WidgetProvider.getInstance();
		WidgetProvider.updateWidget(this, instance);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes this screen and opens MainActivity, and returning true keeps the
			// default back handling from also running.
			Intent intent = new Intent(this, MainActivity.class);
			this.finish();
			this.startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener startListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The stored repeat count is reset to 0 before DoActivity is opened.
			AppPrefs.setRepeat(PlanActivity.this, 0);// Clear the repeats
			Intent intent = new Intent(PlanActivity.this, DoActivity.class);
			PlanActivity.this.finish();
			PlanActivity.this.startActivity(intent);
		}
	};
	View.OnClickListener levelAdjustListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opening the level adjuster clears the isFcl flag, so the new_feature badge, which
			// refreshPlan shows only while that flag is set, is hidden on later visits.
			if (AppPrefs.isFcl(PlanActivity.this)) {
				AppPrefs.clearFcl(PlanActivity.this);
			}
			Intent intent = new Intent(
					PlanActivity.this, LevelAdjustActivity.class);
			PlanActivity.this.finish();
			PlanActivity.this.startActivity(intent);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendScreen(this, "PlanActivity");
	}

	private Button startButton;
	private TextView numText, totalText;
	private ProgressBar progressBar;
	/**
	 * Stage-and-step index and difficulty row, both taken from the last TRAINING record; both stay
	 * 0 when no record exists.
	 */
	private int progressIndex, difficulty;
	private String exercisesText;
	private ImageView[] signViews = new ImageView[6];
	private TrainingPlan planData = null;
}
