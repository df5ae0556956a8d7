/*
 * Runs a counting session where each screen tap raises a CountTimer count, and a slide-up popup
 * with ±1, ±10 and ±50 buttons and a seek bar adjusts a separate offsetCount, so the shown total
 * is the counter's value plus the offset. onCreate runs initViews, bindListeners and initState in
 * that order, and most listeners read counter, so they rely on initState having built it. The
 * counter stops in onPause and restarts in onResume, and the popup is closed on pause. Finishing
 * saves the total as dated records, raises the stored level and opens IntroduceActivity. Leaving
 * through the exit dialog opens NowActivity or MainActivity depending on that level.
 */
package com.seltavio.situps;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.common.Analytics;
import com.seltavio.common.AutoBgButton;
import com.seltavio.common.ErrorDialog;
import com.seltavio.situps.utils.AppPrefs;

import java.util.Date;

public class Now2Activity extends LanguageActivity {

	/**
	 * Target of the newest TRAINING record, read in initState; stays 0 when there is none, and
	 * saveCount picks its thresholds by it.
	 */
	private int planIndex;
	/**
	 * Grade 0 to 2 set by saveCount; a planIndex that saveCount doesn't match leaves the previous
	 * value.
	 */
	private int level;

	public int startCount;
	public int baseCount;
	/**
	 * Manual adjustment from the popup, kept equal to the seek bar's progress, so it runs from 0
	 * to the bar's maximum; it is added to the counter's value for display and saving.
	 */
	public int offsetCount;
	
	/**
	 * Sum of what the +10 and +50 buttons actually added, including the partial step when they
	 * clamp at the seek bar maximum.
	 */
	public int addedCount;
	
	public boolean soundEnabled;
	private Button soundButton;
	
	private AutoBgButton finishButton;
	private TextView countText;
	private TextView totalText;
	private SeekBar countSeekBar;

	private View popupView;
	private AutoBgButton subtractButton;
	private AutoBgButton plusButton;
	private AutoBgButton subtract10Button;
	private AutoBgButton plus10Button;
	private AutoBgButton subtract50Button;
	private AutoBgButton plus50Button;
	private AutoBgButton popupCompleteButton;
	private ImageView workoutImage;
	private ImageView popupTitle;	
	private TextView popupCountText;
	private AutoBgButton arrowButton; 
		
	/**
	 * Toggled by instructionFlipper to choose which of two instruction images shows.
	 */
	private boolean instructionFlip;
	/**
	 * isTouching pairs each ACTION_DOWN with one ACTION_UP; touchTime and previousTouchTime hold
	 * the last two touch-down times in milliseconds for countTap.
	 */
	private boolean isTouching;
	private long touchTime;
	private long previousTouchTime;
	
	public CountTimer counter = null;
	private PopupWindow numberPopup;
	/**
	 * True from showPopup until a dismissal; the dismiss listener also clears it when the popup
	 * closes by an outside touch.
	 */
	boolean popupShowing;

	/**
	 * Flips the stored setting and the field together; the button image is swapped by
	 * soundTouchListener, not here.
	 */
	View.OnClickListener soundToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (soundEnabled) {
				AppPrefs.setSound(Now2Activity.this, false);
				soundEnabled = false;
			} else {
				AppPrefs.setSound(Now2Activity.this, true);
				soundEnabled = true;
			}
		}
	};
	
	/**
	 * ACTION_DOWN shows a pressed image, and ACTION_UP already shows the image for the state the
	 * click is about to switch to, because this touch listener runs before the click listener
	 * flips soundEnabled.
	 */
	View.OnTouchListener soundTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View item, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (soundEnabled)
					soundButton.setBackgroundResource(R.drawable.button_soundonon);
				else
					soundButton.setBackgroundResource(R.drawable.button_soundoffon);
				break;
			case MotionEvent.ACTION_UP:
				if (soundEnabled)
					soundButton.setBackgroundResource(R.drawable.button_soundoff);
				else
					soundButton.setBackgroundResource(R.drawable.button_soundon);
				break;
			}
			// Returns false so the button still processes the touch and fires soundToggleListener.
			return false;
		}			
	};	
	
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showFinishDialog();
		}
	};

	View.OnClickListener popupCompleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showFinishDialog();
		}
	};

	
	View.OnClickListener popupTitleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissPopup();	
		}
	};
	
	/**
	 * Takes one from the offset first and only from the counter when the offset is 0; the guard
	 * keeps the total from dropping below 0.
	 */
	View.OnClickListener subtractListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (counter.getCount() + offsetCount > 0) {
				if (offsetCount > 0) {
					offsetCount--;
					countSeekBar.setProgress(offsetCount);
				} else {
					counter.setCount(counter.getCount() - 1);
				}
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				totalText.setText(countText.getText().toString());
				// Stores only the counter's part, without the offset, as the lock screen count.
				AppPrefs.setLockScreen(Now2Activity.this, counter.getCount());
			}
		}
	};
	
	View.OnClickListener plusListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The offset can't pass the seek bar maximum; setProgress then calls seekBarListener,
			// which reassigns offsetCount from the same value and redraws the texts.
			if (offsetCount < countSeekBar.getMax()) {
				offsetCount++;
				countSeekBar.setProgress(offsetCount);
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				totalText.setText(countText.getText().toString());
				AppPrefs.setLockScreen(Now2Activity.this, counter.getCount());
			}		
		}
	};
	
	/**
	 * Removes 10 from the total, draining the offset first and taking the rest from the counter,
	 * floored at 0. Example: offset 4 and counter 20 give counter 20 - 6 = 14 and offset 0, total
	 * 24 to 14; offset 4 and counter 3 give counter 0, total 7 to 0.
	 */
	View.OnClickListener subtract10Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (counter.getCount() + offsetCount > 0) {
				if (offsetCount >= 10) {
					offsetCount -= 10;
					countSeekBar.setProgress(offsetCount);
				} else if (offsetCount > 0 && offsetCount < 10) {
					if (counter.getCount() - (10 - offsetCount) > 0) {
						counter.setCount(counter.getCount() - (10 - offsetCount));
					} else {
						counter.setCount(0);
					}
					offsetCount = 0;
					countSeekBar.setProgress(offsetCount);
				} else if (offsetCount <= 0) {
					// With no offset, a counter of 10 or less goes straight to 0.
					if (counter.getCount() > 10) {
						counter.setCount(counter.getCount() - 10);
					} else {
						counter.setCount(0);
					}
				}
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				totalText.setText(countText.getText().toString());
				AppPrefs.setLockScreen(Now2Activity.this, counter.getCount());
			}
		}
	};

	/**
	 * Adds 10 to the offset, or, when that would reach the maximum, jumps to exactly the maximum.
	 * Example with a maximum of 100 and offset 95: 105 is not below 100, so the offset gains 100 -
	 * 95 = 5.
	 */
	View.OnClickListener plus10Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (offsetCount + 10 < countSeekBar.getMax()) {
				offsetCount += 10;
				countSeekBar.setProgress(offsetCount);
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				addedCount += 10;
			} else {
				// getProgress equals offsetCount here because the bar and the offset are kept in
				// step.
				offsetCount += countSeekBar.getMax() - countSeekBar.getProgress();
				addedCount += (countSeekBar.getMax() - countSeekBar.getProgress());
				countSeekBar.setProgress(offsetCount);
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
			}
		}
	};

	/**
	 * Same as the 10-step version with 50: offset first, the remainder from the counter, floored
	 * at 0.
	 */
	View.OnClickListener subtract50Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (counter.getCount() + offsetCount > 0) {
				if (offsetCount >= 50) {
					offsetCount -= 50;
					countSeekBar.setProgress(offsetCount);
				} else if (offsetCount > 0 && offsetCount < 50) {
					if (counter.getCount() - (50 - offsetCount) > 0) {
						counter.setCount(counter.getCount() - (50 - offsetCount));
					} else {
						counter.setCount(0);
					}
					offsetCount = 0;
					countSeekBar.setProgress(offsetCount);
				} else if (offsetCount <= 0) {
					if (counter.getCount() > 50) {
						counter.setCount(counter.getCount() - 50);
					} else {
						counter.setCount(0);
					}
				}
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				totalText.setText(countText.getText().toString());
				AppPrefs.setLockScreen(Now2Activity.this, counter.getCount());
			}
			
		}
	};
	
	/**
	 * Same clamping as plus10Listener with a step of 50, and it also writes totalText directly.
	 */
	View.OnClickListener plus50Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (offsetCount + 50 < countSeekBar.getMax()) {
				offsetCount += 50;
				countSeekBar.setProgress(offsetCount);
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				totalText.setText(countText.getText().toString());
				addedCount += 50;
			} else {
				offsetCount += countSeekBar.getMax() - countSeekBar.getProgress();
				addedCount += (countSeekBar.getMax() - countSeekBar.getProgress());
				countSeekBar.setProgress(offsetCount);
				countText.setText((counter.getCount() + offsetCount) + "");
				popupCountText.setText(countText.getText().toString());
				totalText.setText(countText.getText().toString());
			}
		}
	};
	
	/**
	 * Makes the bar's progress the offset, both for user drags and for setProgress calls from the
	 * buttons, and redraws all three count texts.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			offsetCount = progress;
			countText.setText((counter.getCount() + offsetCount) + "");
			popupCountText.setText(countText.getText().toString());
			totalText.setText(countText.getText().toString());

		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
						
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}		
	};
	
	/**
	 * The guard keeps a second popup from being built over one already showing.
	 */
	View.OnClickListener arrowListener = new  View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (!popupShowing)
				showPopup();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.now2);
		
		// Skips all setup when layoutFailed is set; onResume, onPause, onDestroy and onTouchEvent
		// check the same flag.
		if (layoutFailed)
			return;

		// Order matters: bindListeners needs the views found by initViews, and initState sets
		// texts and images on them.
		initViews();		
		bindListeners();
		initState();
		
	}
	
	protected void initViews() {
		soundButton = (Button) findViewById(R.id.sound);
		finishButton = (AutoBgButton) findViewById(R.id.now2_complete);
		countText = (TextView) findViewById(R.id.count);	
		totalText = (TextView) findViewById(R.id.now2_total);
		arrowButton = (AutoBgButton) findViewById(R.id.now2_arrow);
	}
	
	protected void bindListeners() {
		soundButton.setOnClickListener(soundToggleListener);
		soundButton.setOnTouchListener(soundTouchListener);
		
		finishButton.setOnClickListener(finishListener);	
		
		arrowButton.setOnClickListener(arrowListener);
	}
	
	protected void initState() {
		
		// Writes 0 to the stored lock screen count, then reads that count back into baseCount for
		// the first display.
		AppPrefs.setLockScreen(Now2Activity.this, 0);
		
		WorkoutEntry entry = SitUpsDatabase.getInstance().getLastRecordOfType(Now2Activity.this, WorkoutType.TRAINING);
		if (entry != null)
			planIndex = entry.getTarget();

		baseCount = AppPrefs.getLockScreen(Now2Activity.this);
		offsetCount = 0;
		countText.setText((baseCount + offsetCount) + "");
		totalText.setText((baseCount + offsetCount) + "");
		
		// On first run the instruction dialog shows; updateRunnable also clears the first-run flag
		// the first time it runs.
		if (AppPrefs.isFirst(Now2Activity.this)) {
			showWorkoutDialog();
		}
		
		soundEnabled = AppPrefs.isSound(Now2Activity.this);
		if (soundEnabled)
			soundButton.setBackgroundResource(R.drawable.button_soundon);
		else
			soundButton.setBackgroundResource(R.drawable.button_soundoff);

		// The counter is built around updateRunnable, started, then given startCount; the
		// listeners and onTouchEvent assume it exists from here on.
		counter = new CountTimer(Now2Activity.this, updateRunnable);
        counter.init();
		counter.start();
		counter.setCount(startCount);
	}
	
	/**
	 * numberPopup must have been shown at least once; the callers check popupShowing or act from
	 * inside the popup.
	 */
	private void dismissPopup() {
		popupShowing = false;
		numberPopup.dismiss();
	}
	
	/**
	 * Builds a fresh PopupWindow and view on each call, rebinding every popup control and
	 * replacing the fields that point to them, and seeds the count text and seek bar from the
	 * current total and offset.
	 */
	private void showPopup() {
		numberPopup = new PopupWindow(Now2Activity.this);  		
		numberPopup.setBackgroundDrawable(new ColorDrawable(0)); 
		numberPopup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		numberPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);		
        LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		// If inflation throws, an error dialog shows and popupShowing stays false.
		try {
			popupView = layoutInflater.inflate(R.layout.number_control, null);
		} catch (Exception e) {
			ErrorDialog errorDialog = new ErrorDialog(this);
			errorDialog.show();
			return;
		}
		numberPopup.setContentView(popupView);
		
		popupTitle = (ImageView) popupView.findViewById(R.id.popup_title);		
		popupTitle.setOnClickListener(popupTitleListener);
		
		popupCountText = (TextView) popupView.findViewById(R.id.popup_count);
		popupCountText.setText((counter.getCount() + offsetCount) + "");
		
		subtractButton = (AutoBgButton) popupView.findViewById(R.id.popup_subtract);
		subtractButton.setOnClickListener(subtractListener);
		plusButton = (AutoBgButton) popupView.findViewById(R.id.popup_plus);
		plusButton.setOnClickListener(plusListener);
		
		subtract10Button = (AutoBgButton) popupView.findViewById(R.id.popup_subtract10);
		subtract10Button.setOnClickListener(subtract10Listener);
		plus10Button = (AutoBgButton) popupView.findViewById(R.id.popup_plus10);
		plus10Button.setOnClickListener(plus10Listener);
		
		subtract50Button = (AutoBgButton) popupView.findViewById(R.id.popup_subtract50);
		subtract50Button.setOnClickListener(subtract50Listener);
		plus50Button = (AutoBgButton) popupView.findViewById(R.id.popup_plus50);
		plus50Button.setOnClickListener(plus50Listener);
		
		countSeekBar = (SeekBar) popupView.findViewById(R.id.seekbar);
		// Progress is set before the listener is attached, so seeding the bar doesn't rewrite
		// offsetCount or the texts.
		countSeekBar.setProgress(offsetCount);
		countSeekBar.setOnSeekBarChangeListener(seekBarListener);		
		
		popupCompleteButton = (AutoBgButton) popupView.findViewById(R.id.popup_btn_complete);
		popupCompleteButton.setOnClickListener(popupCompleteListener);
		
		popupView.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Releasing left of the title closes the popup
				int popupLeft = popupView.findViewById(R.id.popup_title).getLeft();
				int x = (int)event.getX();  
		        switch (event.getAction()) {  
		            case MotionEvent.ACTION_UP:  
		                if (x < popupLeft) {  
		                	dismissPopup();
		                }
		                break;  
		        }  
		        // Returns true to consume every touch on the popup body.
		        return true;  
			}
		});
		
		numberPopup.setAnimationStyle(R.style.AnimBottom);
		// Clears the flag whenever the popup closes, by any route, not only through dismissPopup.
		numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupShowing = false;
			}
		});
		numberPopup.showAtLocation((View) findViewById(R.id.content), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		popupShowing = true;
		
		numberPopup.setOutsideTouchable(true);
		numberPopup.setFocusable(true);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (layoutFailed)
			return;
		
		// Restarts the counter that onPause stopped.
		if (counter != null)
			if (!counter.isRunning())
				counter.start();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        
        if (layoutFailed)
			return;

		// While the activity is in the background the popup is closed and the counter stopped;
		// onResume restarts only the counter.
		if (popupShowing)
			dismissPopup();
		
        if (counter != null)
        	if (counter.isRunning())
        		counter.stop();        
    }

	@Override
	protected void onDestroy() {
		// Update the widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		WidgetProvider.getInstance();
		WidgetProvider.updateWidget(this, appWidgetManager);
		
		// These fields were never created when setup was skipped after a failed layout.
		if (!layoutFailed) {
			// Drops pending posts so neither runnable touches views after destruction; the flipper
			// would otherwise keep reposting itself every second.
			updateHandler.removeCallbacks(updateRunnable);
			animHandler.removeCallbacks(instructionFlipper);
			counter.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (layoutFailed)
			return false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second ACTION_DOWN before the matching ACTION_UP is ignored, so one touch records
			// one time.
			if (isTouching)
				return true;
			isTouching = true;
			recordTouchDown();
			break;
		case MotionEvent.ACTION_UP:
			if (!isTouching)
				return true;
			//Record count
			countTap();
			isTouching = false;
			break; 
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back is consumed and replaced by the exit confirmation; Home shows the same dialog but
		// still falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {					
			showExitDialog();
		}
		// Menu toggles the popup; it is refused after a failed layout because showPopup reads
		// counter, which is never created then.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (layoutFailed)
				return false;
			if (popupShowing) {				
				dismissPopup();
			}
			else 
				showPopup();
			
			return true;
		}
	    return super.onKeyDown(keyCode, event);

	}
	

	/**
	 * Asks to leave the session; yes clears the stored lock screen count and opens NowActivity
	 * when the stored level is 0, otherwise MainActivity.
	 */
	public void showExitDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(Now2Activity.this).create();
		trackDialog(dialog);
		dialog.getWindow().setContentView(R.layout.training_dialog);
		
		Button yesButton = (Button) dialog.findViewById(R.id.yes);
		yesButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int level = AppPrefs.getLevel(Now2Activity.this, 0);
				if (level == 0) {
					Intent intent = new Intent(Now2Activity.this, NowActivity.class);
					AppPrefs.setLockScreen(Now2Activity.this, 0);	
					finish();
					startActivity(intent);
				} else {
					Intent intent = new Intent(Now2Activity.this, MainActivity.class);
					AppPrefs.setLockScreen(Now2Activity.this, 0);
					finish();
					startActivity(intent);
				}
			}
		});
		
		Button noButton = (Button) dialog.findViewById(R.id.no);
		noButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows instructions whose image alternates each second until No clears the first-run flag and
	 * stops the flipper.
	 */
	public void showWorkoutDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(Now2Activity.this).create();		
		trackDialog(dialog);
		dialog.getWindow().setContentView(R.layout.workout_dialog);		
		workoutImage = (ImageView) dialog.findViewById(R.id.image);
		
		// workoutImage has to be assigned before this post, because the flipper's first run sets
		// its background.
		animHandler.post(instructionFlipper);
		
		Button noButton = (Button) dialog.findViewById(R.id.no);
		noButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				AppPrefs.clearFirst(Now2Activity.this);
				animHandler.removeCallbacks(instructionFlipper);
				dialog.dismiss();				
			}
		});
	}
	
	public void showFinishDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(Now2Activity.this).create();		
		trackDialog(dialog);		
		dialog.getWindow().setContentView(R.layout.now2_dialog);
		dialog.setCancelable(true);
		
		AutoBgButton yesButton = (AutoBgButton) dialog.findViewById(R.id.yes);
		yesButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Now2Activity.this, IntroduceActivity.class);	
				
				// Saves the displayed total, counter plus offset, not only the tapped part.
				saveCount(counter.getCount() + offsetCount);
				
				// Each finished session raises the stored level by one; for example, a stored 2
				// becomes 3.
				int level = AppPrefs.getLevel(Now2Activity.this, 0) + 1;
				AppPrefs.setLevel(Now2Activity.this, level);
				
				AppPrefs.setLockScreen(Now2Activity.this, 0);
				finish();
				startActivity(intent);
			}
		});
		
		AutoBgButton noButton = (AutoBgButton) dialog.findViewById(R.id.no);
		noButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Grades the count 0, 1 or 2 against limits picked by planIndex, where plans 0 and 3 share
	 * limits, as do 6 and 9. Example: planIndex 6 with count 23 is above 20 and below 26, so level
	 * 1; count 26 gives level 2. A planIndex other than these six leaves level unchanged.
	 */
	public void saveCount(int count) {
		Date date = new Date();
		if (planIndex == 0) {
			if (count < 6)
				level = 0;
			else if (count > 5 && count < 11)
				level = 1;
			else if (count > 10)
				level = 2;	
		} else if (planIndex == 3) {
			if (count < 6)
				level = 0;
			else if (count > 5 && count < 11)
				level = 1;
			else if (count > 10)
				level = 2;	
		} else if (planIndex == 6) {
			if (count < 21)
				level = 0;
			else if (count > 20 && count < 26)
				level = 1;
			else if (count > 25)
				level = 2;	
		} else if (planIndex == 9) {
			if (count < 21)
				level = 0;
			else if (count > 20 && count < 26)
				level = 1;
			else if (count > 25)
				level = 2;	
		} else if (planIndex == 12) {
			if (count < 36)
				level = 0;
			else if (count > 35 && count < 41)
				level = 1;
			else if (count > 40)
				level = 2;	
		} else if (planIndex == 15) {
			// Plan 15's middle band is 51 to 59, nine values, against five in the bands above.
			if (count < 51)
				level = 0;
			else if (count > 50 && count < 60)
				level = 1;
			else if (count > 59)
				level = 2;	
		}
		// Inserts two records for today. The first stores the count as a TEST; the second stores
		// 0 as TRAINING. Date.getYear is years since 1900 and getMonth is zero-based, hence the
		// adjustments.
		SitUpsDatabase.getInstance().insertRecord(Now2Activity.this,
				date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
				planIndex, level, count, WorkoutType.TEST.getValue());
		
		SitUpsDatabase.getInstance().insertRecord(Now2Activity.this,
				date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
				planIndex, level, 0, WorkoutType.TRAINING.getValue());
	}
	
    /**
     * Refreshes the count texts, saves the counter's part as the lock screen count and plays a
     * sound; it runs from countTap and is the runnable handed to CountTimer in initState.
     */
    private Runnable updateRunnable = new Runnable() {
		public void run() {
			if (AppPrefs.isFirst(Now2Activity.this))
				AppPrefs.clearFirst(Now2Activity.this);

			countText.setText((counter.getCount() + offsetCount) + "");
			totalText.setText(countText.getText().toString());
			AppPrefs.setLockScreen(Now2Activity.this, counter.getCount());
			
			// Update sound
			if (soundEnabled) {
				// Multiples of 10, including 0, play sound 0 and other counts play sound 1; for
				// example, 20 plays 0 and 21 plays 1.
				if (counter.getCount() % 10 != 0)
					SoundPlayer.getInstance(getApplicationContext()).playSound(1, 1.0f);
				else
					SoundPlayer.getInstance(getApplicationContext()).playSound(0, 1.0f);
			}
		}
    };
    
	// Counts a tap only if more than 500 ms passed between the last two touch-downs
	private void countTap() {
		// Example: touch-downs at 1000 and 1400 ms differ by 400, so no count; the very first
		// touch compares against 0, so it counts.
		if (touchTime - previousTouchTime > 500) {			
			counter.setCount(counter.getCount() + 1);
			counter.callback.run();
		}
	}
	
	private void recordTouchDown() {
		// Shifts the last time down before recording the new one, so the pair spans the two most
		// recent touch-downs.
		previousTouchTime = touchTime;
		touchTime = System.currentTimeMillis();
	}
	
	private Handler updateHandler = new Handler();
	private Handler animHandler = new Handler();
	
    /**
     * Reposts itself every 1000 ms, so it runs until removeCallbacks in the No button or in
     * onDestroy.
     */
    private Runnable instructionFlipper = new Runnable() {
		public void run() {
			instructionFlip = !instructionFlip;
			if (instructionFlip)
				workoutImage.setBackgroundResource(R.drawable.instructions2);
			else
				workoutImage.setBackgroundResource(R.drawable.instructions);
			animHandler.postDelayed(instructionFlipper, 1000);
		}
    };
	

    @Override
	public void onStart() {
		super.onStart();
		// Reports this screen name to analytics each time the activity starts.
		Analytics.sendScreen(this, "Now2Activity");
	}


}
