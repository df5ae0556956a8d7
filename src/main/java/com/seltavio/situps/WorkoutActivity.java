/*
 * Runs a sit-up counting screen in which a CountTimer callback and screen taps raise the counter's
 * count, while a bottom popup of buttons and a seek bar adjusts a separate extraCount; the
 * displayed total is always the sum of the two. After each change the count, gap-to-record and
 * record views are recomputed from AppPrefs.getRecord, and newRecord is set once the total reaches
 * the stored record. onCreate binds views and listeners, then initState creates and starts the
 * counter; onResume restarts it, and onPause dismisses the popup and stops it. finishWorkout
 * stores records and a database row, then hands both counts to StatisticActivity. Most lifecycle
 * and input methods return early when layoutFailed is set.
 */
package com.seltavio.situps;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.common.AutoBgButton;
import com.seltavio.common.Analytics;
import com.seltavio.common.ErrorDialog;
import com.seltavio.situps.utils.AppPrefs;

import java.util.Calendar;
import java.util.Date;

public class WorkoutActivity extends LanguageActivity {

    /**
     * Created and started in initState; it is null only when the layout failed, which is why the
     * lifecycle methods check layoutFailed before using it.
     */
    public CountTimer counter = null;

    private Button soundButton, completeButton, popupCompleteButton;
    private TextView gapView, recordView, countView, popupCountView;
    private AutoBgButton popupSubtractButton, popupPlusButton, arrowButton, 
        popupSubtract10Button, popupPlus10Button, popupSubtract50Button, popupPlus50Button;

    private SeekBar countSeekBar;

    /**
     * baseCount is filled only in finishWorkout as a snapshot of the counter; extraCount holds the
     * manual adjustment from the popup and is never written into the counter itself; recordCount
     * is set only in initState.
     */
    public int baseCount, recordCount, extraCount;
    /**
     * newRecord becomes true when the total reaches the stored record and decides in finishWorkout
     * whether AppPrefs.setRecord is called.
     */
    public boolean soundOn, newRecord;
	
    /**
     * Flips on each run of instructionRunnable to choose which of the two instruction images is
     * shown.
     */
    private boolean showAltInstruction;
    private ImageView instructionView;
    /**
     * touching pairs each ACTION_DOWN with one ACTION_UP in onTouchEvent; the two times are the
     * starts of the last two presses, used by countTap to reject quick repeats.
     */
    private boolean touching;
    private long previousTouchTime, lastTouchTime;
    private View popupView;
    private PopupWindow numberPopup;
    private ImageView popupTitleView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Keeps the display awake while the workout screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.workout);

        // When the layout failed, no views or counter get bound, and every lifecycle method below
        // returns early to avoid touching null fields.
        if (layoutFailed) {
            return;
        }

        bindViews();
        bindListeners();
        initState();
        // The first-use popup dialog is opened only after initState, so the counter already exists
        // and is running behind it.
        if (AppPrefs.isFirstPopup(this)) {
        	showPopupDialog();
        }
    }
    
    protected void bindViews() {
        soundButton = (Button) findViewById(R.id.sound);
        gapView = (TextView) findViewById(R.id.workout_gap);
        recordView = (TextView) findViewById(R.id.workout_record);
        countView = (TextView) findViewById(R.id.count);

        arrowButton = (AutoBgButton) findViewById(R.id.workout_arrow);
        completeButton = (Button) findViewById(R.id.workout_complete);

        LinearLayout textLayout = (LinearLayout) this.findViewById(R.id.workout_record_layout);
        // Starts the rotate_text animation on the layout that holds the record text as soon as the
        // views are bound.
        Animation drawAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_text);
        textLayout.startAnimation(drawAnimation);
    }

    protected void bindListeners() {
        // The sound button has both a touch listener, which swaps its pressed image, and a click
        // listener, which flips the sound setting.
        soundButton.setOnClickListener(soundClickListener);
        soundButton.setOnTouchListener(soundTouchListener);
        arrowButton.setOnClickListener(arrowClickListener);
        completeButton.setOnClickListener(completeClickListener);
    }

    protected void initState() {
        // Stores the start time of this workout window in preferences when the screen is set up.
        AppPrefs.setWindowStartTime(this, Calendar.getInstance().getTimeInMillis());
        newRecord = false;
        // The lock-screen count is cleared and then read back, so recordCount starts from whatever
        // value AppPrefs returns after that write.
        AppPrefs.setLockScreen(this, 0);
        recordCount = AppPrefs.getLockScreen(this);
        extraCount = 0;
        countView.setText("" + (recordCount + extraCount));
        recordView.setText("" + AppPrefs.getRecord(this));
        // The gap is the stored record minus the current total, shown as 0 once the total reaches
        // it; for example, a record of 50 with a total of 30 shows 20, and a total of 55 shows 0.
        if (AppPrefs.getRecord(this) - recordCount - extraCount > 0) {
            gapView.setText("" + (AppPrefs.getRecord(this) - recordCount - extraCount));
        } else {
            gapView.setText("0");
        }

        // On first use the instruction dialog is opened; the counter callback below clears that
        // first-use flag on its first run.
        if (AppPrefs.isFirst(this)) {
            showInstructionDialog();
        }

        soundOn = AppPrefs.isSound(this);
        if (soundOn) {
            soundButton.setBackgroundResource(R.drawable.button_soundon);
        } else {
            soundButton.setBackgroundResource(R.drawable.button_soundoff);
        }
        
        // init CountTimer
        counter = new CountTimer(this, new Runnable() {
          @Override
          public void run() {
              if (AppPrefs.isFirst(WorkoutActivity.this)) {
                  AppPrefs.clearFirst(WorkoutActivity.this);
              }
              countView.setText("" + (counter.getCount() + extraCount));
              // Uses a strict comparison, so a total equal to the record counts as reaching it;
              // with a record of 40 and a total of 40, the gap shows 0, the record view shows 40,
              // and newRecord turns true. This callback never sets newRecord back to false.
              if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) > 0) {
                  gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
                  recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
              } else {
                  gapView.setText("0");
                  recordView.setText("" + (counter.getCount() + extraCount));
                  newRecord = true;
              }
              AppPrefs.setLockScreen(WorkoutActivity.this, counter.getCount());
                
              if (soundOn) {
                  // Every tenth count plays sound 0 and every other count plays sound 1; a count
                  // of 20 plays sound 0, and 21 plays sound 1.
                  if (counter.getCount() % 10 != 0) {
                      SoundPlayer.getInstance(getApplicationContext()).playSound(1, 1.0F);
                  } else {
                      SoundPlayer.getInstance(getApplicationContext()).playSound(0, 1.0F);
                  }
              }
          }
        });
        // init is called before start; onResume later restarts the same counter rather than
        // creating a new one.
        counter.init();
        counter.start();
    }
    
    private void dismissNumberPopup() {
        // The flag is cleared before dismissing; the dismiss listener clears it as well, so both
        // paths leave it false.
        popupShowing = false;
        numberPopup.dismiss();
        numberPopup.setFocusable(false);
    }
    
    private void showNumberPopup() {
        // A new PopupWindow and a freshly inflated view are built on each opening, so all popup
        // view fields point at the latest inflation.
        numberPopup = new PopupWindow(this);
        numberPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        numberPopup.setWidth(LayoutParams.FILL_PARENT);
        numberPopup.setHeight(LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(this);
        // If inflation throws, an error dialog is shown and the method returns before popupShowing
        // is set, so the arrow and menu key can try again.
        try {
            popupView = inflater.inflate(R.layout.number_control, null);
        } catch (Exception e) {
            new ErrorDialog(this).show();
            return;
        }
        numberPopup.setContentView(popupView);
        
        popupCountView = (TextView) popupView.findViewById(R.id.popup_count);
        // The popup count shows the same total as the main count view.
        popupCountView.setText("" + (counter.getCount() + extraCount));

        popupTitleView = (ImageView) popupView.findViewById(R.id.popup_title);
        popupTitleView.setOnClickListener(titleClickListener);
        
        popupSubtractButton = (AutoBgButton) popupView.findViewById(R.id.popup_subtract);
        popupSubtractButton.setOnClickListener(subtractListener);
        popupPlusButton = (AutoBgButton) popupView.findViewById(R.id.popup_plus);
        popupPlusButton.setOnClickListener(plusListener);
        
        popupSubtract10Button = (AutoBgButton) popupView.findViewById(R.id.popup_subtract10);
        popupSubtract10Button.setOnClickListener(subtract10Listener);
        popupPlus10Button = (AutoBgButton) popupView.findViewById(R.id.popup_plus10);
        popupPlus10Button.setOnClickListener(plus10Listener);
        
        popupSubtract50Button = (AutoBgButton) popupView.findViewById(R.id.popup_subtract50);
        popupSubtract50Button.setOnClickListener(subtract50Listener);
        popupPlus50Button = (AutoBgButton) popupView.findViewById(R.id.popup_plus50);
        popupPlus50Button.setOnClickListener(plus50Listener);

        countSeekBar = (SeekBar) popupView.findViewById(R.id.seekbar);
        // The seek bar starts at the current extraCount, so its progress and extraCount stay
        // matched; the plus buttons rely on this when they read getProgress.
        countSeekBar.setProgress(extraCount);
        countSeekBar.setOnSeekBarChangeListener(seekBarListener);

        popupCompleteButton = (AutoBgButton) popupView.findViewById(R.id.popup_btn_complete);
        popupCompleteButton.setOnClickListener(popupCompleteListener);
        
        // On release, a touch left of the title view's left position dismisses the popup; the
        // listener returns true, so these touches go no further.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int leftLimit = popupView.findViewById(R.id.popup_title).getLeft();
                int x = (int) event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (x < leftLimit) {
                            dismissNumberPopup();
                        }
                    }
                return true;
            }
        });

        numberPopup.setAnimationStyle(R.style.AnimBottom);
        // Keeps popupShowing correct when the window closes without dismissNumberPopup, for
        // example through an outside touch once outside touches are enabled.
        numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popupShowing = false;
            }
        });
        // Anchored at the bottom centre of the content view across the full width, with the
        // AnimBottom style set just above.
        numberPopup.showAtLocation((View) findViewById(R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupShowing = true;
        numberPopup.setFocusable(true);
        numberPopup.setOutsideTouchable(true);
    }

    /**
     * Method runs when the activity resumes. It will restart the counter if
     * it is not running, then displays count, gap (0 if there is no gap)
     * and record.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (layoutFailed) {
            return;
        }

        // Restarts the counter stopped in onPause; the isRunning check avoids a second start on
        // the first resume after onCreate.
        if (counter != null) {
            if (!counter.isRunning()) {
                counter.start();
            }
        }

        // This assumes counter is non-null. It is only created in initState, which runs in
        // onCreate whenever the layout did not fail.
        countView.setText("" + (counter.getCount() + extraCount));
        if (AppPrefs.getRecord(this) - counter.getCount() - extraCount > 0) {
            gapView.setText("" + (AppPrefs.getRecord(this) - counter.getCount() - extraCount));
        } else {
            gapView.setText("0");
        }
        // The record view shows the larger of the stored record and the current total; a record of
        // 30 with a total of 35 shows 35.
        if (AppPrefs.getRecord(this) > counter.getCount() + extraCount) {
            recordView.setText("" + AppPrefs.getRecord(this));
        } else {
            recordView.setText("" + (counter.getCount() + extraCount));
        }
    }

    /**
     * Method runs when the activity goes to the background - the number
     * popup is dismissed if showing, and the counter is stopped if running.
     */
    @Override
    protected void onPause() {
    	super.onPause();
        if (layoutFailed) {
            return;
        }
        // The number popup is closed before the counter stops, so each return to the screen starts
        // with the popup hidden.
        if (popupShowing) {
	        dismissNumberPopup();
    	}
        if (counter != null) {
            if (counter.isRunning()) {
                counter.stop();
            }
        }
    }

    /**
     * Method runs when activity closes - the widget is updated, the lock
     * screen count in shared preferences is reset to 0 and the counter is
     * stopped.
     */
    @Override
    protected void onDestroy() {
    	// The widget is updated even when the layout failed. The counter and lock-screen count are
    	// handled only when it did not.
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	    // WidgetProvider is refreshed here so the home-screen widget is redrawn when the workout
	    // screen closes.
	    WidgetProvider.getInstance();
		WidgetProvider.updateWidget(this, appWidgetManager);
        if (!layoutFailed) {
            AppPrefs.setLockScreen(this, 0);
            // Removing the pending instruction callbacks stops instructionRunnable from reposting
            // itself once the activity is gone.
            handler.removeCallbacks(instructionRunnable);
            counter.stop();
        }        
        super.onDestroy();
    }

    // Listeners
    View.OnClickListener soundClickListener = new View.OnClickListener() {
        // Only the stored setting and the flag change here; the button image for the new state is
        // set by soundTouchListener.
        public void onClick(View v) {
            if (soundOn) {
                AppPrefs.setSound(WorkoutActivity.this, false);
                soundOn = false;
            } else {
                AppPrefs.setSound(WorkoutActivity.this, true);
                soundOn = true;
            }
        }
    };

    /**
     * Returns false so the button's own handling continues and the click listener fires after
     * ACTION_UP. On release, the image for the opposite of soundOn is set because soundOn still
     * holds the old value until the click listener flips it.
     */
    View.OnTouchListener soundTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (soundOn) {
                	soundButton.setBackgroundResource(R.drawable.button_soundonon);
                } else {
                	soundButton.setBackgroundResource(R.drawable.button_soundoffon);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (soundOn) {
                	soundButton.setBackgroundResource(R.drawable.button_soundoff);
                } else {
                	soundButton.setBackgroundResource(R.drawable.button_soundon);
                }
                break;
        }
        return false;
        }
    };
    
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	dismissNumberPopup();
        }
    };
    
    View.OnClickListener subtractListener = new View.OnClickListener() {
        public void onClick(View v) {
	        // The total-above-zero guard keeps the count from going negative; the manual
	        // extraCount is used up before the counter is reduced, so a counter of 12 with 3 extra
	        // goes to 2 extra, and with 0 extra goes to a counter of 11.
	        if (counter.getCount() + extraCount > 0) {
	            if (extraCount > 0) {
	                extraCount--;
	                // setProgress also reports a changed value to seekBarListener, which
	                // recomputes the same views from the new extraCount.
	                countSeekBar.setProgress(extraCount);
	            } else {
	                counter.setCount(counter.getCount() - 1);
	            }
	            countView.setText("" + (counter.getCount() + extraCount));
	            // The popup count copies the text just written to the main count view, so both
	            // show the same total.
	            popupCountView.setText("" + countView.getText());
	            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) > 0) {
	                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
	                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
	                newRecord = false;
	            } else {
	                gapView.setText("0");
	                recordView.setText("" + (counter.getCount() + extraCount));
	                newRecord = true;
	            }
	            // Only the counter's part is stored as the lock-screen count; extraCount stays in
	            // this activity until finishWorkout.
	            AppPrefs.setLockScreen(WorkoutActivity.this, counter.getCount());
	        }
        }
    };
    
    View.OnClickListener plusListener = new View.OnClickListener() {
        public void onClick(View v) {
	        // Adds to extraCount only while it is below the seek bar's maximum, so the seek bar
	        // can always show the manual part.
	        if (extraCount < countSeekBar.getMax()) {
	            extraCount++;
	            countSeekBar.setProgress(extraCount);
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
	            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) > 0) {
	                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
	                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
	                newRecord = false;
	            } else {
	                gapView.setText("0");
	                recordView.setText("" + (counter.getCount() + extraCount));
	                newRecord = true;
	            }
	            AppPrefs.setLockScreen(WorkoutActivity.this, counter.getCount());
    	    }
        }
    };
    
    View.OnClickListener subtract10Listener = new View.OnClickListener() {
        public void onClick(View v) {
	        if (counter.getCount() + extraCount > 0) {
	        	// Takes 10 from extraCount when it has at least 10; otherwise it clears extraCount
	        	// and takes the rest from the counter, stopping at zero.
	        	if (extraCount >= 10) {
	                extraCount -= 10;
	                countSeekBar.setProgress(extraCount);
	            }
	        	else if (extraCount > 0 && extraCount < 10) {
	        		if ((counter.getCount() - (10-extraCount)) > 0) {
	        			counter.setCount(counter.getCount() - (10-extraCount));
	        		} else {
	        			counter.setCount(0);
	        		}
	        		extraCount = 0;
	        		countSeekBar.setProgress(extraCount);
	        	} else if (extraCount <= 0) {
	        		// A counter of 25 drops to 15; a counter of 10 or less is set to 0.
	        		if (counter.getCount() > 10) {
	        			counter.setCount(counter.getCount() - 10);
	        		} else {
	        			counter.setCount(0);
	        		}
	        	}
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
	            // Unlike the counter callback, this uses a non-strict comparison, so a total
	            // exactly equal to the record shows a gap of 0 and leaves newRecord false.
	            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) >= 0) {
	                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
	                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
	                newRecord = false;
	            } else {
	                gapView.setText("0");
	                recordView.setText("" + (counter.getCount() + extraCount));
	                newRecord = true;
	            }
	            AppPrefs.setLockScreen(WorkoutActivity.this, counter.getCount());
	        }
        }
    };
    
    View.OnClickListener plus10Listener = new View.OnClickListener() {
        public void onClick(View v) {
	        // Adds 10 while the result stays below the seek bar's maximum; otherwise it fills
	        // extraCount up to that maximum. With a maximum of 100 and 95 extra, it adds 100 minus
	        // 95 and reaches 100. A sum that lands exactly on the maximum also takes the second
	        // branch and ends at the maximum.
	        if ((extraCount + 10) < countSeekBar.getMax()) {
	            extraCount += 10;
	            countSeekBar.setProgress(extraCount);
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
            } else {
	        	// getProgress equals extraCount here because every change to extraCount is
	        	// mirrored into the seek bar.
	        	extraCount += (countSeekBar.getMax() - countSeekBar.getProgress());
	            countSeekBar.setProgress(extraCount);
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
	        }
            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) > 0) {
                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
                newRecord = false;
            } else {
                gapView.setText("0");
                recordView.setText("" + (counter.getCount() + extraCount));
                newRecord = true;
            }
        }
    };
    
    View.OnClickListener subtract50Listener = new View.OnClickListener() {
        public void onClick(View v) {
	        // Works like subtract10Listener with steps of 50: with 20 extra and a counter of 100,
	        // the counter drops by 30 to 70 and extra becomes 0, so the total falls by 50.
	        if (counter.getCount() + extraCount > 0) {
	        	if (extraCount >= 50) {
	                extraCount -= 50;
	                countSeekBar.setProgress(extraCount);
	            }
	        	else if (extraCount > 0 && extraCount < 50) {
	        		if ((counter.getCount() - (50-extraCount)) > 0) {
	        			counter.setCount(counter.getCount() - (50-extraCount));
	        		} else {
	        			counter.setCount(0);
	        		}
	        		extraCount = 0;
	        		countSeekBar.setProgress(extraCount);
	        	} else if (extraCount <= 0) {
	        		if (counter.getCount() > 50) {
	        			counter.setCount(counter.getCount() - 50);
	        		} else {
	        			counter.setCount(0);
	        		}
	        	}
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
	            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) >= 0) {
	                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
	                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
	                newRecord = false;
	            } else {
	                gapView.setText("0");
	                recordView.setText("" + (counter.getCount() + extraCount));
	                newRecord = true;
	            }
	            AppPrefs.setLockScreen(WorkoutActivity.this, counter.getCount());
	        }
        }
    };
    
    View.OnClickListener plus50Listener = new View.OnClickListener() {
        public void onClick(View v) {
	        // Works like plus10Listener with a step of 50, filling extraCount up to the seek bar's
	        // maximum when a full step would reach or pass it.
	        if ((extraCount + 50) < countSeekBar.getMax()) {
	            extraCount += 50;
	            countSeekBar.setProgress(extraCount);
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
            } else {
	        	extraCount += (countSeekBar.getMax() - countSeekBar.getProgress());
	            countSeekBar.setProgress(extraCount);
	            countView.setText("" + (counter.getCount() + extraCount));
	            popupCountView.setText("" + countView.getText().toString());
	        }
            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) > 0) {
                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
                newRecord = false;
            } else {
                gapView.setText("0");
                recordView.setText("" + (counter.getCount() + extraCount));
                newRecord = true;
            }
        }
    };
    
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // extraCount follows the bar's progress whether a user drag or a setProgress call from
            // the buttons changed it.
            extraCount = progress;
            countView.setText("" + (counter.getCount() + extraCount));
            popupCountView.setText("" + countView.getText().toString());
            if ((AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount) >= 0) {
                gapView.setText("" + (AppPrefs.getRecord(WorkoutActivity.this) - counter.getCount() - extraCount));
                recordView.setText("" + AppPrefs.getRecord(WorkoutActivity.this));
                newRecord = false;
            } else {
                gapView.setText("0");
                recordView.setText("" + (counter.getCount() + extraCount));
                newRecord = true;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The popup's complete button and the main complete button both end the workout the same way.
     */
    OnClickListener popupCompleteListener = new OnClickListener() {
        public void onClick(View v) {
        	finishWorkout();
        }
    };
    
    OnClickListener completeClickListener = new OnClickListener() {
        public void onClick(View v) {
        	finishWorkout();
        }
    };

    OnClickListener arrowClickListener = new OnClickListener() {
        public void onClick(View v) {
        	// The arrow button only opens the popup; the popup is closed from its title, its touch
        	// handler, the menu key or onPause.
        	if (!popupShowing) {
        	    showNumberPopup();
        	}
        }
    };
	
    private void finishWorkout() {
        Intent n = new Intent(this, StatisticActivity.class);
        // The counter's count is taken once here so every stored value and extra below uses the
        // same base.
        baseCount = counter.getCount();
        if (newRecord) {
            // The overall record is written as the full total, extraCount included, and only when
            // newRecord was set.
            AppPrefs.setRecord(this, baseCount + extraCount);
        }
        Date d = new Date();
        // Date's getYear counts from 1900 and getMonth from 0, so the offsets give the calendar
        // year and a month from 1 to 12; todaySoFar is the total already stored for today.
        int todaySoFar = SitUpsDatabase.getInstance().getNumForDate(this, d.getYear() + 1900, d.getMonth() + 1, d.getDate());
        boolean newDayRecord = false;
        // The day record compares today's stored total plus this session's total; with 40 stored,
        // 25 counted and 5 extra, 70 is saved if it beats the stored day record.
        if (baseCount + todaySoFar + extraCount > AppPrefs.getTodayRecord(WorkoutActivity.this)) {
            AppPrefs.setTodayRecord(WorkoutActivity.this, todaySoFar + baseCount + extraCount);
            newDayRecord = true;
        }
        // One row is stored per finished session with the full total and the PRACTICE type.
        SitUpsDatabase.getInstance().insertRecord(this, d.getYear() + 1900, d.getMonth() + 1, d.getDate(), 0, 0, baseCount + extraCount, WorkoutType.PRACTICE.getValue());
        AppPrefs.setLockScreen(this, 0);
        n.putExtra("NewRecord", newRecord);
        n.putExtra("NewDayRecord", newDayRecord);
        // StatisticActivity receives the counted and manual parts separately under Count and
        // TempCount, along with both record flags.
        n.putExtra("Count", baseCount);
        n.putExtra("TempCount", extraCount);
        WorkoutActivity.this.startActivity(n);
        // finish is called after startActivity, so the workout screen leaves the back stack and
        // onDestroy resets the lock-screen count again and updates the widget.
        WorkoutActivity.this.finish();
    }

    /**
     * Dialog brought up when application first opened which explains how to
     * use the application.
     */
    public void showInstructionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        trackDialog(dialog);
        dialog.getWindow().setContentView(R.layout.workout_dialog);
        dialog.setCancelable(true);

        instructionView = (ImageView) dialog.findViewById(R.id.image);
        // Starts the one-second image swap; it keeps running until the no button or onDestroy
        // removes the callbacks.
        handler.post(instructionRunnable);
        
        AutoBgButton btn;
        btn = (AutoBgButton) dialog.findViewById(R.id.no);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the first-use flag here keeps the dialog from reopening on the next
                // workout.
                AppPrefs.clearFirst(WorkoutActivity.this);
                handler.removeCallbacks(instructionRunnable);
                dialog.dismiss();
            }
        });
    }
    
    /**
     * The handler is created with the activity, so instructionRunnable runs on the thread that
     * built it.
     */
    private Handler handler = new Handler();
    private Runnable instructionRunnable = new Runnable() {
        public void run() {
            // The flag starts false, so the first run shows instructions2, and each later run, one
            // second apart, switches images.
            showAltInstruction = !showAltInstruction;
            if (showAltInstruction) {
                instructionView.setBackgroundResource(R.drawable.instructions2);
            } else {
                instructionView.setBackgroundResource(R.drawable.instructions);
            }
            // Reposts itself each time, so the swap continues until handler.removeCallbacks is
            // called with this runnable.
            handler.postDelayed(instructionRunnable, 1000);
        }
    };
    
    public void showPopupDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // This dialog is shown before its content view is set; the ok button clears the
        // first-popup flag so it appears only until it is confirmed once.
        dialog.show();
        trackDialog(dialog);
        dialog.getWindow().setContentView(R.layout.popup_dialog);

        AutoBgButton btn;
        btn = (AutoBgButton) dialog.findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppPrefs.clearFirstPopup(WorkoutActivity.this);
                dialog.dismiss();
            }
        });
    }

    /**
     * True while the number popup is on screen; the arrow button, menu key and onPause read it to
     * decide whether to open or dismiss the popup.
     */
    boolean popupShowing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layoutFailed) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN without an ACTION_UP, or an ACTION_UP without a matching
                // down, is consumed without counting.
                if (touching) {
                    return true;
                }
                touching = true;
                markTouchTime();
    
                break;
            case MotionEvent.ACTION_UP:
                if (!touching) {
                    return true;
                }
                // The repetition is counted on release, but the time used for the gap check was
                // taken at the press.
                countTap();
                touching = false;
                break;
        }
        return false;
    }

    private void countTap() {
        // Counts only when the last two presses started more than 500 ms apart; presses at 1000
        // and 1300 ms are 300 apart and skipped, while presses at 1000 and 1600 ms count. The
        // first tap counts because previousTouchTime starts at 0.
        if (lastTouchTime - previousTouchTime > 500) {
            counter.setCount(counter.getCount() + 1);
            // Running the counter's callback after the increment applies the same view, record,
            // lock-screen and sound updates as a timer-driven count.
            counter.callback.run();
        }
    }

    private void markTouchTime() {
        // Keeps only the two most recent press times, shifting the older one into
        // previousTouchTime.
        previousTouchTime = lastTouchTime;
        lastTouchTime = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves the workout without saving: the lock-screen count is cleared, this
            // screen finishes, and MainActivity is started.
            Intent back = new Intent(this, MainActivity.class);
            AppPrefs.setLockScreen(this, 0);
            this.finish();
            WorkoutActivity.this.startActivity(back);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // The home key is consumed here, so it is not passed to the superclass.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (layoutFailed) {
                return false;
            }

        	// The menu key toggles the number popup, and returns false instead when the layout
        	// failed and no views exist.
        	if (popupShowing) {
        		dismissNumberPopup();
        	} else {
                showNumberPopup();
        	}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Reports each start of this screen to Analytics under the name WorkoutActivity.
		Analytics.sendScreen(this, "WorkoutActivity");
	}
}
