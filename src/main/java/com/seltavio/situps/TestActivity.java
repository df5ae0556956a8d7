/*
 * Shows where the user stands among six step markers before a test and starts the test. updateView
 * takes the target of the latest TRAINING entry, paints the matching marker green and chooses one
 * of six status texts from the level stored in AppPrefs. The start button replaces the screen with
 * Now2Activity, back returns to MainActivity, and closing the screen refreshes the home widget.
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
import android.widget.TextView;

import com.seltavio.common.Analytics;
import com.seltavio.situps.utils.AppPrefs;

public class TestActivity extends LanguageActivity {
	private static final String TAG = "TestActivity";
	private Button startButton;
	private TextView statusText;
	/**
	 * Six markers, one for each group of three targets.
	 */
	private ImageView[] stepSigns = new ImageView[6];
	
	/**
	 * Stays 0 when no TRAINING entry exists, which selects the first marker.
	 */
	private int currentTarget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.test);
		
		if (layoutFailed) {
			return;
		}
		
		findViews();
		bindListeners();
		updateView();
	}
	
	protected void findViews() {
		startButton = (Button) findViewById(R.id.test_btn_start);
		statusText = (TextView) findViewById(R.id.text01);
		stepSigns[0] = (ImageView) findViewById(R.id.sign);
		stepSigns[1] = (ImageView) findViewById(R.id.sign2);
		stepSigns[2] = (ImageView) findViewById(R.id.sign3);
		stepSigns[3] = (ImageView) findViewById(R.id.sign4);
		stepSigns[4] = (ImageView) findViewById(R.id.sign5);
		stepSigns[5] = (ImageView) findViewById(R.id.sign6);
	}
	
	protected void bindListeners() {
		startButton.setOnClickListener(startListener);
	}
	
	protected void updateView() {
		WorkoutEntry lastEntry = SitUpsDatabase.getInstance().getLastRecordOfType(this, WorkoutType.TRAINING);
		if (lastEntry != null)
			currentTarget = lastEntry.getTarget();
		
		// Targets 1 to 3 map to index 0, 4 to 6 to index 1, and so on. For example, target 7 gives
		// (7-1)/3 = 2, the third marker. The modulo wraps targets past 18 back to the start, so
		// target 19 gives 18/3 = 6, and 6 % 6 = 0.
		if (currentTarget == 0) {
			stepSigns[((currentTarget)/3)%(stepSigns.length)].setBackgroundResource(R.drawable.step_green);
		} else {
			stepSigns[((currentTarget-1)/3)%(stepSigns.length)].setBackgroundResource(R.drawable.step_green);
		}
		
		// Levels outside 1 to 6 leave the text as the layout set it.
		int level = AppPrefs.getLevel(this, 1);
		if (level == 1) {
			statusText.setText(getString(R.string.test1));
		} else if (level == 2) {
			statusText.setText(getString(R.string.test2));
		} else if (level == 3) {
			statusText.setText(getString(R.string.test3));
		} else if (level == 4) {
			statusText.setText(getString(R.string.test4));
		} else if (level == 5) {
			statusText.setText(getString(R.string.test5));
		} else if (level == 6) {
			statusText.setText(getString(R.string.test6));
		} 
	}

	View.OnClickListener startListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TestActivity.this, Now2Activity.class);
			TestActivity.this.finish();
			TestActivity.this.startActivity(intent);
		}
	};
	
	@Override
	protected void onDestroy() {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		WidgetProvider.getInstance().updateWidget(this, manager);
		super.onDestroy();
	}
	
	/**
	 * Back is consumed; it explicitly opens MainActivity and then finishes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent intent = new Intent(TestActivity.this, MainActivity.class);
			TestActivity.this.startActivity(intent);
			TestActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendEvent(this, TAG);
	}
}
