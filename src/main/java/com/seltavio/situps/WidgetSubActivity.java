/*
 * Shows the widgetsub layout with the screen kept on, and back leads to OptionsActivity.
 */
package com.seltavio.situps;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class WidgetSubActivity extends LanguageActivity {

	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFormat(PixelFormat.RGBA_8888);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	setContentView(R.layout.widgetsub);
	
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 // Back finishes this screen and starts OptionsActivity, and the key event still goes on
		 // to the superclass, whose result is returned.
		 if (keyCode== KeyEvent.KEYCODE_BACK) {
			 Intent intent = new Intent(WidgetSubActivity.this, OptionsActivity.class);
				WidgetSubActivity.this.finish();
	 			WidgetSubActivity.this.startActivity(intent);
		 } 
	            return super.onKeyDown(keyCode, event);    
	    }
	
}
