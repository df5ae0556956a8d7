/*
 * Edits the reminder. It loads AlarmSettings from AlarmStore, fills in a default ringtone and time
 * when none is set, attaches a focus listener and a click listener to each row, and shows the
 * current values. Edits change only the in-memory alarmSettings. They are written back in onPause,
 * and only when the activity is finishing, and the alarm is scheduled through TimeFormatter when
 * it is switched on. While the alarm is off, every row except the on/off row is unclickable and
 * greyed. The static helpers take the activity so the listener classes can open the picker and the
 * dialog and update the view.
 */
package com.seltavio.situps;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavio.common.Tracker;

import java.util.Calendar;

public class ReminderSettings extends LanguageActivity {

	CheckBox turnAlarmOnCheck;
	CheckBox vibrateCheck;
	TextView alarmTimeView;
	private TextView ringtoneView;
	TextView advancedDaysView;
	
	AlarmSettings alarmSettings;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// load the reminder layout resource
		setContentView(R.layout.reminder);
		
		// When the base activity is restarting, no fields are set; onPause checks the same flag so
		// it never touches them while they are null.
		if(restarting){
			return;
		}

		alarmSettings = AlarmStore.instance.getSettings(this);
		turnAlarmOnCheck = (CheckBox)findViewById(R.id.turnAlarmOnCheck);
		vibrateCheck = (CheckBox)findViewById(R.id.vibrateCheck);
		alarmTimeView = (TextView)findViewById(R.id.alarm_time);
		ringtoneView = (TextView)findViewById(R.id.alarm_ringtone);
		advancedDaysView = (TextView)findViewById(R.id.advanced_days);
		
		// "#" marks a ringtone never chosen. It is replaced with the system default ringtone when
		// one exists; otherwise it stays "#", and onPause will not save with the alarm on.
		if(alarmSettings.getRingtone().equals("#"))
		{
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			if(alert != null)
			{
				String ringtonePath = alert.toString();
				Ringtone ringtone = RingtoneManager.getRingtone(this,  alert);
				if(ringtone != null)
				{
					String title = ringtone.getTitle(this);
					ringtoneView.setText(title);					
				}
				else
				{
					ringtoneView.setText("Silent");
				}				 
				alarmSettings.setRingtone(ringtonePath);	
			}
		}	
		
		// Init alarm time
		if(alarmSettings.getHour() == AlarmSettings.UNSET){
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			alarmSettings.setHour(hour);
			alarmSettings.setMinute(minute);
		}
		
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonListener(this));
		LinearLayout advancedDaysLayout = (LinearLayout)findViewById(R.id.advanced);
		advancedDaysLayout.setOnFocusChangeListener(new AdvancedFocusListener(this));
		advancedDaysLayout.setOnClickListener(new AdvancedClickListener(this));
		
        LinearLayout changeAlarmTimeLayout = (LinearLayout)findViewById(R.id.timelo);
        changeAlarmTimeLayout.setOnFocusChangeListener(new TimeFocusListener(this));
        changeAlarmTimeLayout.setOnClickListener(new TimeClickListener(this));
        
        LinearLayout changeRingToneLayout = (LinearLayout)findViewById(R.id.ringtonelo);
        changeRingToneLayout.setOnFocusChangeListener(new RingtoneFocusListener(this));
        changeRingToneLayout.setOnClickListener(new RingtoneClickListener(this));
        
        RelativeLayout vibrateLayout = (RelativeLayout)findViewById(R.id.vibratelo);
        vibrateLayout.setOnFocusChangeListener(new VibrateFocusListener(this));
        vibrateLayout.setOnClickListener(new VibrateClickListener(this));
        
        RelativeLayout turnOnLayout = (RelativeLayout)findViewById(R.id.turon);
        turnOnLayout.setOnFocusChangeListener(new TurnOnFocusListener(this));
        turnOnLayout.setOnClickListener(new TurnOnClickListener(this));
    
        // The listener is attached before setChecked, so if setChecked changes the state below,
        // AlarmSwitchListener runs as well.
        turnAlarmOnCheck.setOnCheckedChangeListener(new AlarmSwitchListener(this));
		
		if(alarmSettings.getAlarmOn() == 1){
			turnAlarmOnCheck.setChecked(true);
			enableOptions();
		}else{
			turnAlarmOnCheck.setChecked(false);
			disableOptions();
		}		
		// TimeFormatter is initialised before format is used on the next line.
		TimeFormatter.init();
		
		alarmTimeView.setText(TimeFormatter.format(alarmSettings.getHour(), alarmSettings.getMinute()));
   		    
        
        // A null ringtone leaves the label as it is, an empty one shows "Silent", and a URI that
        // no ringtone resolves also shows "Silent".
        if(alarmSettings.getRingtone()!=null)
        {
        	if(!"".equals(alarmSettings.getRingtone()))
        	{
        		Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alarmSettings.getRingtone()));
        		if(ringtone != null)
    			{
        			String title = ringtone.getTitle(this);
        			ringtoneView.setText(title);
    			}
        		else
    			{
    				ringtoneView.setText("Silent");
    			}
        	}
        	else
        		ringtoneView.setText("Silent");
        }
        if(alarmSettings.getVibrate() == 1)
        	vibrateCheck.setChecked(true);
        else
        	vibrateCheck.setChecked(false);
        // The advanced-days text is inserted into the days_advanced format string.
        String advancedDays = String.format(getString(R.string.days_advanced), alarmSettings.getAdvancedDaysText());
        advancedDaysView.setText(advancedDays);
        
    
	}
	
	/**
	 * Greys and locks the advanced, time, ringtone and vibrate rows and disables the vibrate box.
	 * The on/off row is not touched, so the alarm can still be switched back on.
	 */
	protected final void disableOptions(){
		((LinearLayout)findViewById(R.id.advanced)).setClickable(false);
        ((TextView)findViewById(R.id.advanced_days)).setTextColor(Color.GRAY);
        ((LinearLayout)findViewById(R.id.timelo)).setClickable(false);
        ((TextView)findViewById(R.id.textView2)).setTextColor(Color.GRAY);
        ((LinearLayout)findViewById(R.id.ringtonelo)).setClickable(false);
        ((TextView)findViewById(R.id.TextView01)).setTextColor(Color.GRAY);
		((RelativeLayout)findViewById(R.id.vibratelo)).setClickable(false);
		((TextView)findViewById(R.id.TextView02)).setTextColor(Color.GRAY);
		vibrateCheck.setEnabled(false);
	}

	protected final void enableOptions() {
		((LinearLayout)findViewById(R.id.advanced)).setClickable(true);
        ((TextView)findViewById(R.id.advanced_days)).setTextColor(Color.WHITE);
        ((LinearLayout)findViewById(R.id.timelo)).setClickable(true);
        ((TextView)findViewById(R.id.textView2)).setTextColor(Color.WHITE);
        ((LinearLayout)findViewById(R.id.ringtonelo)).setClickable(true);
        ((TextView)findViewById(R.id.TextView01)).setTextColor(Color.WHITE);
		((RelativeLayout)findViewById(R.id.vibratelo)).setClickable(true);
		((TextView)findViewById(R.id.TextView02)).setTextColor(Color.WHITE);
		vibrateCheck.setEnabled(true);
	}
	
	// opens the system ringtone picker, the result arrives in onActivityResult
	static void launchRingtonePicker(ReminderSettings settings) {
		// Request code 1 is used here, but onActivityResult checks only the result code.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
		// The stored ringtone is passed as the current choice so the picker opens with it
		// selected.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(settings.alarmSettings.getRingtone()));
		settings.startActivityForResult(intent, 1);
	}
	
	/**
	 * The highlight is set only on gaining focus and is not cleared when focus is lost.
	 */
	static void highlightOnFocus(View view, boolean hasFocus) {
		if (hasFocus) {
			view.setBackgroundResource(android.R.drawable.list_selector_background);
		}
	}
	
	static void showAdvancedDaysDialog(ReminderSettings settings) {
		AdvancedDaysPickedListener listener = new AdvancedDaysPickedListener(settings);
		new AdvancedDaysDialog(settings, listener, settings.alarmSettings.getAdvancedDaysText()).show();
	}
	
	/**
	 * This updates the model and the label only; the value is persisted later, in onPause.
	 */
	static void updateAdvancedDays(ReminderSettings settings, int days) {
		settings.alarmSettings.setAdvancedDays(days);
		String advancedDays = String.format(settings.getString(R.string.days_advanced), settings.alarmSettings.getAdvancedDaysText());
		settings.advancedDaysView.setText(advancedDays);
	}
	
	/**
	 * Calling finish first makes the next onPause see isFinishing true, which saves the settings.
	 */
	final void returnToOptions(){
		finish();
		Intent intent = new Intent();
		intent.setClass(this, OptionsActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    if(resultCode == RESULT_OK)
	    {
	    	// A null picked URI means the user chose silence, which is stored as an empty string,
	    	// the value ReminderReceiver treats as no sound.
	    	Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		    if (uri != null) {
		    	String ringtonePath = uri.toString();
		    	// If no ringtone resolves for the URI, the label shows "Silent" but the URI is
		    	// still stored.
		    	Ringtone ringtone = RingtoneManager.getRingtone(this,  uri);
		    	if(ringtone != null)
					{
						String title = ringtone.getTitle(this);
						ringtoneView.setText(title);
					}
					else
					{
						ringtoneView.setText("Silent");
					}
				
				alarmSettings.setRingtone(ringtonePath);
		    }
		    else
		    {
		    	alarmSettings.setRingtone("");
			    ringtoneView.setText("Silent");
		    }
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// The back key opens OptionsActivity through returnToOptions and returns true, so the
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToOptions();
			isHandle = true;
		}
		else
		{
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}
	@Override
	public void onStart() {
		super.onStart();
		Tracker.trackScreen(this, "ReminderSettings");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(restarting){
			return;
		}
		// Pausing to show the ringtone picker or the dialog does not save; only leaving the screen
		// for good does.
		if(this.isFinishing()){
			boolean isChecked = turnAlarmOnCheck.isChecked();
			// With the alarm on and no ringtone chosen, a toast is shown and nothing is saved, so
			// time, vibrate and days changes are lost as well.
			if (isChecked && "#".equals(alarmSettings.getRingtone())) {
				Toast.makeText(this,
						R.string.plz_choose_a_ringtone, Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				if (isChecked) {
					alarmSettings.setAlarmOn(1);
				} else {
					alarmSettings.setAlarmOn(0);
				}
				if (vibrateCheck.isChecked()) {
					alarmSettings.setVibrate(1);
				} else {
					alarmSettings.setVibrate(0);
				}
				AlarmStore.instance.saveSettings(this, alarmSettings);

				// The alarm is scheduled only when it is switched on; switching it off changes
				// only the stored flag here.
				if (isChecked) {
					TimeFormatter.init();
					TimeFormatter.scheduleAlarm(this);
				}
			}
		}
	}
}
