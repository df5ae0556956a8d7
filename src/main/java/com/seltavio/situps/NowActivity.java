/*
 * Shows a start screen whose OK button opens Now2Activity and closes this one, while Back returns
 * to MainActivity. The home screen widget is refreshed whenever the activity is destroyed.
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

import com.seltavio.common.Analytics;

public class NowActivity extends LanguageActivity {

	public int clickCount;
	
	private Button okButton;
	
	View.OnClickListener okListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NowActivity.this, Now2Activity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.now);
		
		// Skips view setup when layoutFailed is set, so okButton stays null and no listener is
		// bound.
		if (layoutFailed)
			return;
		
		initViews();		
		bindListeners();		

		clickCount = 0;
			
	}
	
	protected void initViews() {
		okButton = (Button) findViewById(R.id.now_btn_ok);	
		
		}
	
	protected void bindListeners() {
		
		okButton.setOnClickListener(okListener);
		
	}
	
	@Override
	protected void onDestroy() {
		// Update the widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		WidgetProvider.getInstance();
		WidgetProvider.updateWidget(this, appWidgetManager);

		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed: this activity finishes and MainActivity starts in its place
			// instead of the default back handling.
			Intent intent = new Intent(NowActivity.this, MainActivity.class);			
			finish();
			startActivity(intent);
			return true;
		}
	    return super.onKeyDown(keyCode, event);

	}
	
    @Override
	public void onStart() {
		super.onStart();
		Analytics.sendScreen(this, "NowActivity");
	}


}
