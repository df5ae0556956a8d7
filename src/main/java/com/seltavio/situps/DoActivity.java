/*
 * Runs one set of a sit-up training plan and, when it ends, moves on to a rest, task or
 * congratulations screen. onCreate builds the views, picks the plan row from the last training
 * record and the saved set index, then starts a CountTimer. Timer ticks and screen taps post
 * messages to a Handler, which counts the remaining reps down, plays audio cues and saves the
 * count. The set index (repeat) and the in-set count (lock screen) are kept in AppPrefs so a set
 * survives pause and resume. Each path that ends the set clears the saved count, and finished or
 * aborted workouts are stored as TRAINING records.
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
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltavio.common.Analytics;
import com.seltavio.common.AutoBgButton;
import com.seltavio.common.ErrorDialog;
import com.seltavio.situps.utils.AppPrefs;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DoActivity extends LanguageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Android window API requires window features to be requested before setContentView,
		// so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.dopush);
		// When layoutFailed is set, no views are bound, so the lifecycle and touch callbacks below
		// check it too and return early.
		if(layoutFailed) {
			return;
		}

		initViews();
		bindListeners();
		setupTraining();

		if (AppPrefs.isFirstPopup(this)) {
			showFinishDialog();
		}
		// The timer's Runnable reads the handler field each time it fires, so ticks go to
		// whichever Handler createHandler assigned.
		createHandler();
	}

	/**
	 * Slots 0 to 11 hold the per-set rep counts and slot 12 holds the plan total, which is the
	 * last entry of a plan row.
	 */
	protected void initViews() {
		soundButton = (Button) findViewById(R.id.sound);
		numberViews[0] = (TextView) findViewById(R.id.num1);
		numberViews[1] = (TextView) findViewById(R.id.num2);
		numberViews[2] = (TextView) findViewById(R.id.num3);
		numberViews[3] = (TextView) findViewById(R.id.num4);
		numberViews[4] = (TextView) findViewById(R.id.num5);
		numberViews[5] = (TextView) findViewById(R.id.num6);
		numberViews[6] = (TextView) findViewById(R.id.num7);
		numberViews[7] = (TextView) findViewById(R.id.num8);
		numberViews[8] = (TextView) findViewById(R.id.num9);
		numberViews[9] = (TextView) findViewById(R.id.num10);
		numberViews[10] = (TextView) findViewById(R.id.num11);
		numberViews[11] = (TextView) findViewById(R.id.num12);
		numberViews[12] = (TextView) findViewById(R.id.dopush_total);
		countView = (TextView) findViewById(R.id.count);
		completeButton = (AutoBgButton) findViewById(R.id.dopush_complete);
		arrowButton = (AutoBgButton) findViewById(R.id.dopush_arrow);
		TextView text = (TextView) findViewById(R.id.dopush_total_text);
		Animation am = AnimationUtils.loadAnimation(this, R.anim.rotate_text);
		text.startAnimation(am);
		numberViews[12].startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_text));
		text = (TextView) findViewById(R.id.dopush_title);
		am = AnimationUtils.loadAnimation(this, R.anim.rotate_text2);
		text.startAnimation(am);
	}

	protected void bindListeners() {
		soundButton.setOnClickListener(soundToggleListener);
		soundButton.setOnTouchListener(soundTouchListener);
		completeButton.setOnClickListener(completeListener);
		arrowButton.setOnClickListener(menuListener);
	}

	/**
	 * Builds the set strip and countdown for the current set. Every lookup uses the same row index
	 * into trainingData.sets, computed from planIndex and level.
	 */
	protected void setupTraining() {
		trainingData = new TrainingPlan(this);
		AppPrefs.setLockScreen(this, 0);
		// The repeat preference is the index of the set in progress, and 0 marks a new workout, so
		// the window start time is stamped only then.
		setIndex = AppPrefs.getRepeat(this);
		if (setIndex == 0) {
			AppPrefs.setWindowStartTime(this, Calendar.getInstance()
					.getTimeInMillis());
		}

		// With no earlier TRAINING record, planIndex and level keep their default of 0, which
		// selects row 0.
		WorkoutEntry lr = SitUpsDatabase.getInstance().getLastRecordOfType(
				this, WorkoutType.TRAINING);
		if (lr != null) {
			planIndex = lr.getTarget();
			level = lr.getLevel();
		}

		// Row index = planIndex / 3 % 6 * 9 + planIndex % 3 + level * 3; for example, planIndex 4
		// and level 1 give 1 * 9 + 1 + 3 = 13. The row's last entry is the total shown here.
		numberViews[12]
				.setText(""
						+ trainingData.sets[planIndex
								/ 3
								% 6
								* 9
								+ planIndex % 3
								+ level
								* 3][trainingData.sets[planIndex / 3 % 6 * 9
								+ planIndex % 3 + level * 3].length - 1]);

		// Loops over every entry except the trailing total, highlighting the current set and
		// showing the others in blue on gray.
		for (int i = 0; i < trainingData.sets[planIndex / 3 % 6 * 9 + planIndex
				% 3 + level * 3].length - 1; i++) {
			numberViews[i].setBackgroundResource(R.drawable.bg_sets_gray);
			numberViews[i]
					.setText(""
							+ trainingData.sets[planIndex / 3 % 6 * 9
									+ planIndex % 3 + level * 3][i]);
			if (i == setIndex) {
				numberViews[i].setTextColor(Color.rgb(44, 42, 36));
				numberViews[i]
						.setBackgroundResource(R.drawable.bg_sets_light_landscape);
			} else {
				numberViews[i].setTextColor(0xFF00D2FF);
				numberViews[i]
						.setBackgroundResource(R.drawable.bg_sets_gray_landscape);
			}
		}
		// A nonzero saved count means part of this set was already done, so only the reps left are
		// shown; for example, a 12-rep set with 5 saved shows 7.
		if (AppPrefs.getLockScreen(this) == 0) {
			remaining = trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
					+ level * 3][setIndex];
		} else {
			remaining = trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
					+ level * 3][setIndex]
					- AppPrefs.getLockScreen(this);
		}
		countView.setText("" + remaining);

		// sound is ON?
		soundOn = AppPrefs.isSound(this);
		if (soundOn) {
			soundButton.setBackgroundResource(R.drawable.button_soundon);
		} else {
			soundButton.setBackgroundResource(R.drawable.button_soundoff);
		}
		// counter
		setTarget = trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
				+ level * 3][setIndex];
		// Each timer tick is turned into an empty Message so the countdown work runs in
		// handleMessage on the Handler's thread.
		counter = new CountTimer(this, new Runnable() {
			// Called whenever the counter advances by one.
			public void run() {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		// The counter is started, reset and then seeded with the saved in-set count, so the reps
		// it reports include the ones done before a pause.
		counter.start();
		counter.reset();
		counter.setCount(AppPrefs.getLockScreen(this));
	}

	/* Buttons */
	OnClickListener soundToggleListener = new OnClickListener() {

		// Only the flag and its preference change here. The button image is swapped by
		// soundTouchListener.
		public void onClick(View v) {
			if (soundOn) {
				AppPrefs.setSound(DoActivity.this, false);
				soundOn = false;
			} else {
				AppPrefs.setSound(DoActivity.this, true);
				soundOn = true;
			}
		}
	};

	OnTouchListener soundTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			// The touch listener runs before the view's own click handling, so at ACTION_UP
			// soundOn still holds the old value. The up branch therefore shows the image for the
			// state the click is about to switch to.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (soundOn) {
					soundButton
							.setBackgroundResource(R.drawable.button_soundonon);
				} else {
					soundButton
							.setBackgroundResource(R.drawable.button_soundoffon);
				}
				break;

			case MotionEvent.ACTION_UP:

				if (soundOn) {
					soundButton
							.setBackgroundResource(R.drawable.button_soundoff);
				} else {
					soundButton
							.setBackgroundResource(R.drawable.button_soundon);
				}
				break;
			default:
				break;
			}
			// Returning false lets the button go on to deliver the click to soundToggleListener.
			return false;
		}
	};

	OnClickListener popupTitleListener = new OnClickListener() {

		public void onClick(View v) {
			dismissPopup();
		}
	};

	OnClickListener continueListener = new OnClickListener() {

		public void onClick(View v) {
			finishSet();
		}
	};

	OnClickListener taskListener = new OnClickListener() {

		public void onClick(View v) {
			finishWorkout();
		}
	};

	OnClickListener abortListener = new OnClickListener() {

		public void onClick(View v) {
			showAbortDialog();
		}
	};

	OnClickListener menuListener = new OnClickListener() {

		public void onClick(View v) {
			showPopup();
		}
	};

	/**
	 * Blocks a second tap on the complete button from finishing the set twice before the next
	 * screen starts. onResume sets it back to true.
	 */
	private boolean advanceAllowed = true;

	OnClickListener completeListener = new OnClickListener() {

		public void onClick(View v) {
			// Only the first tap after onResume gets through.
			if (advanceAllowed) {
				advanceAllowed = false;
				finishSet();
			}
		}
	};

	private TextView[] numberViews = new TextView[13];

	private PopupWindow popupWindow;

	private View popupView;

	private ImageView popupTitle;

	private AutoBgButton continueButton;

	private AutoBgButton taskButton;

	private AutoBgButton abortButton;

	/**
	 * Tracks whether the menu popup is on screen, so the menu key and onPause know to dismiss it.
	 */
	private boolean popupShowing;

	private TextView countView;

	private AutoBgButton completeButton;

	private AutoBgButton arrowButton;

	private Button soundButton;

	public boolean soundOn;

	private int planIndex;

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP, so a repeated down or a stray up without its
	 * partner is ignored.
	 */
	private boolean touchHeld;

	/**
	 * Index into the current plan row of the set being done. It is stored as the repeat preference
	 * whenever it changes.
	 */
	public int setIndex;

	public int level;

	/**
	 * Reps left in the current set. The handler stops counting at 1, and the next tick ends the
	 * set.
	 */
	public int remaining;

	/**
	 * Rep count of the current set, from which the timer's count is subtracted to get the number
	 * shown.
	 */
	public int setTarget;

	// popup
	private void dismissPopup() {
		popupWindow.dismiss();
		popupShowing = false;
	}
	
	private void showPopup() {
		// A fresh PopupWindow and view tree are built on each call, so the fields below always
		// refer to the popup now showing.
		popupWindow = new PopupWindow(this);
		popupWindow
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = LayoutInflater.from(this);
		// If the menu layout cannot be inflated, an error dialog is shown and no popup opens, so
		// popupShowing stays false.
		try {
			popupView = inflater.inflate(R.layout.menu_control, null);
		} catch (Exception ex) {
			new ErrorDialog(this).show();
			return;
		}
		popupWindow.setContentView(popupView);
		popupTitle = (ImageView) popupView.findViewById(R.id.popup_title);
		popupTitle.setOnClickListener(popupTitleListener);
		continueButton = (AutoBgButton) popupView.findViewById(R.id.continue1);
		continueButton.setOnClickListener(continueListener);
		taskButton = (AutoBgButton) popupView.findViewById(R.id.button01);
		taskButton.setOnClickListener(taskListener);
		abortButton = (AutoBgButton) popupView.findViewById(R.id.button03);
		abortButton.setOnClickListener(abortListener);
		popupView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// A release to the left of the title's left edge closes the popup.
				int left = popupView.findViewById(R.id.popup_title).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP && x < left) {
					dismissPopup();
				}
				// Every touch on the popup is consumed, so taps do not reach the activity's rep
				// counting behind it.
				return true;
			}

		});
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation((View) findViewById(R.id.content),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupShowing = true;
		// These are set after showAtLocation, so they change the popup's settings after it is
		// already on screen.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/* life cycle */

	@Override
	protected void onResume() {
		super.onResume();
		if(layoutFailed) {
			return;
		}

		// Re-enables the complete button for this visit, after a tap may have disabled it.
		advanceAllowed = true;
		if (counter != null) {
			// A counter paused in onPause is reset and reseeded from the saved count, so reps
			// counted before the pause are kept.
			if (!counter.isRunning()) {
				counter.reset();
				counter.setCount(AppPrefs.getLockScreen(this));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(layoutFailed) {
			return;
		}

		// Closes the popup before the window goes to the background, and pauses the timer so no
		// ticks arrive while hidden.
		if (popupShowing) {
			dismissPopup();
		}
		if (counter != null) {
			if (counter.isRunning()) {
				counter.pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// update

		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		// Refreshes the home screen widget on every destroy, including the finish() calls after
		// each set.
		WidgetProvider provider = WidgetProvider.getInstance();
		provider.updateWidget(this, appWidgetManager);
		super.onDestroy();
	}

	/* handle touch event */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(layoutFailed) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second DOWN without an UP does not start a new press.
			if (touchHeld) {
				break;
			}
			touchHeld = true;
			beginPress();
			break;
		case MotionEvent.ACTION_UP:
			// An UP with no matching DOWN is consumed but not counted.
			if (!touchHeld) {
				return true;
			}
			endPress();
			touchHeld = false;
			break;
		default:
			break;
		}
		return true;
	}

	/* handle key event */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both ask for confirmation through the abort dialog instead of leaving at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAbortDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			showAbortDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(layoutFailed) {
				return false;
			}
			// The menu key toggles the popup.
			if (!popupShowing) {
				showPopup();
			} else {
				dismissPopup();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void finishSet() {
		// The last entry of a row is the total, so the final set sits at length - 2. For a row of
		// length 6 (sets 0 to 4 plus the total), setIndex 0 to 3 goes to rest and setIndex 4 ends
		// the workout.
		if (setIndex < trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
				+ level * 3].length - 2) {
			// Is Record?
			if (trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3 + level
					* 3][setIndex] > AppPrefs.getRecord(this)) {
				AppPrefs.setRecord(
						this,
						trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
								+ level * 3][setIndex]);
			}

			// Moves on to the next set: the new index is saved and the in-set count cleared before
			// RestActivity opens. finish() removes this screen from the back stack.
			Intent intent = new Intent(this, RestActivity.class);
			setIndex = setIndex + 1;
			AppPrefs.setRepeat(this, setIndex);
			AppPrefs.setLockScreen(this, 0);

			if (soundOn) {
				// nextInt(13) % 3 gives 0..2, so the sound index is 11, 12 or 13.
				int soundIndex = 11 + new Random().nextInt(13) % 3;
				SoundPlayer.getInstance(getApplicationContext()).playSound(
						soundIndex, 1);
			}

			startActivity(intent);
			finish();
		} else {
			// Is Record?
			if (trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3 + level
					* 3][setIndex] > AppPrefs.getRecord(this)) {
				AppPrefs.setRecord(
						this,
						trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
								+ level * 3][setIndex]);
			}
			// The last set also updates the record, then ends the whole workout.
			finishWorkout();
		}
	}

	private void finishWorkout() {
		// The full workout total is stored before leaving.
		saveProgress(true);

		// The level preference, read with a default of 1, picks the next screen: TaskActivity up
		// to level 6, and CongratulationsActivity after that.
		if (AppPrefs.getLevel(this, 1) <= 6) {
			Intent intent = new Intent(this, TaskActivity.class);
			intent.putExtra("Abort", false);
			setIndex = 0;
			AppPrefs.setRepeat(this, setIndex);
			AppPrefs.setLockScreen(this, 0);

			if (soundOn) {
				int soundIndex = 11 + new Random().nextInt(13) % 3;
				SoundPlayer.getInstance(getApplicationContext()).playSound(
						soundIndex, 1);
			}

			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, CongratulationsActivity.class);
			setIndex = 0;
			AppPrefs.setRepeat(this, setIndex);
			AppPrefs.setLockScreen(this, 0);

			if (soundOn) {
				int soundIndex = 11 + new Random().nextInt(13) % 3;
				SoundPlayer.getInstance(getApplicationContext()).playSound(
						soundIndex, 1);
			}
			startActivity(intent);
			finish();
		}
	}

	private void saveProgress(boolean finish) {
		// This can run from the abort dialog, so the plan is loaded here if it was not loaded yet.
		if (trainingData == null) {
			trainingData = new TrainingPlan(this);
		}
		Date date = new Date();
		WorkoutEntry lr = SitUpsDatabase.getInstance().getLastRecordOfType(
				this, WorkoutType.TRAINING);
		// The target and level stored come from the latest TRAINING record, or 0 if there is none.
		// The row index still uses this.level for the level part.
		int target = 0;
		int lev = 0;
		if (lr != null) {
			target = lr.getTarget();
			lev = lr.getLevel();
		}
		if (finish) {
			// Complete workout: the number stored is the row's trailing total.
			int index = target / 3 % 6 * 9 + target % 3 + this.level * 3;
			int numOfSits = trainingData.sets[index].length - 1;
			numOfSits = trainingData.sets[index][numOfSits];
			// Date.getYear counts from 1900 and getMonth from 0, so these offsets give the
			// calendar year and month.
			SitUpsDatabase.getInstance().insertRecord(this,
					date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
					target, lev, numOfSits, WorkoutType.TRAINING.getValue());
		} else {
			// Partial workout: adds up the finished sets, then the reps done in the current one.
			// For example, with sets 10, 12 and 8, setIndex 2 and 5 remaining, the total is 10 +
			// 12 + (8 - 5) = 25.
			int setCount = 0;
			for (int i = 0; i < setIndex; i++) {
				int index = target / 3 % 6 * 9 + target % 3 + this.level * 3;
				setCount += trainingData.sets[index][i];
			}
			setCount += trainingData.sets[target / 3 % 6 * 9 + target % 3
					+ this.level * 3][setIndex]
					- remaining;

			SitUpsDatabase.getInstance().insertRecord(this,
					date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
					target, lev, setCount, WorkoutType.TRAINING.getValue());
		}
	}

	public void showAbortDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		trackDialog(dialog);
		dialog.getWindow().setContentView(R.layout.training_dialog);

		AutoBgButton yes = (AutoBgButton) dialog.findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Yes saves the reps done so far, clears the set index and count, and opens
				// TaskActivity with Abort set to true.
				saveProgress(false);

				dialog.dismiss();
				Intent intent = new Intent(DoActivity.this, TaskActivity.class);
				intent.putExtra("Abort", true);
				setIndex = 0;
				AppPrefs.setRepeat(DoActivity.this, setIndex);
				AppPrefs.setLockScreen(DoActivity.this, 0);

				finish();
				startActivity(intent);
			}
		});
		AutoBgButton no = (AutoBgButton) dialog.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void showFinishDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		trackDialog(dialog);
		dialog.getWindow().setContentView(R.layout.popup_dialog);

		AutoBgButton ok = (AutoBgButton) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK clears the first-popup flag that onCreate checks before showing this dialog.
				AppPrefs.clearFirstPopup(DoActivity.this);
				dialog.dismiss();
			}
		});
	}

	// handle touch & hold event

	private static final long THRESHOLD = 500L;

	/**
	 * Start time of the press before the latest one. It begins at 0, so the first press always
	 * passes the threshold.
	 */
	private long previousTouchTime;

	private CountTimer counter = null;

	private Handler handler = null;

	/**
	 * Start time of the latest press, copied into previousTouchTime by the next press.
	 */
	private long touchTime;

	private TrainingPlan trainingData = null;

	private void endPress() {
		// Measures the gap between the starts of the last two presses, not how long this press was
		// held. Presses at 1000 ms and 1300 ms give 300, which is not counted.
		long diff = this.touchTime - this.previousTouchTime;
		boolean longPress = diff > THRESHOLD;

		if (longPress && counter != null) {
			counter.setCount(counter.getCount() + 1);
			// Counts one rep and runs the tick callback, so the handler handles it like a timer
			// tick.
			counter.callback.run();
		}
	}

	private void beginPress() {
		previousTouchTime = touchTime;
		touchTime = System.currentTimeMillis();
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendScreen(this, "DoActivity");
	}

	private void createHandler() {
		// Handles each tick. While the set is running and more than 1 rep is left, it counts down.
		// Otherwise the set ends, going to rest or finishing the workout.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// count down while the current set is still running
				if (setIndex < trainingData.sets[planIndex / 3 % 6 * 9
						+ planIndex % 3 + level * 3].length - 1
						&& remaining > 1) {
					remaining -= 1;
					// Shows the target minus the counted reps, but never less than 1. For a 10-rep
					// set, the display reads 1 after nine ticks, and the tenth tick ends the set.
					if (setTarget - counter.getCount() >= 1) {
						countView.setText(""
								+ (setTarget - counter.getCount()));
					} else {
						countView.setText("1");
					}
					// Saves the counter after each tick so onResume and setupTraining can restore
					// the reps already done.
					AppPrefs.setLockScreen(DoActivity.this, counter.getCount());

					if (soundOn) {
						// With 6 to 1 reps left, cues 20 down to 15 play. Every multiple of 10
						// plays cue 0, and any other count plays cue 1.
						if (remaining == 6) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(20, 2);
						} else if (remaining == 5) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(19, 2);
						} else if (remaining == 4) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(18, 2);
						} else if (remaining == 3) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(17, 2);
						} else if (remaining == 2) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(16, 2);
						} else if (remaining == 1) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(15, 2);
						} else if (remaining % 10 != 0) {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(1, 1);
						} else {
							SoundPlayer.getInstance(getApplicationContext())
									.playSound(0, 1);
						}
					}

				} else if (setIndex < trainingData.sets[planIndex / 3 % 6 * 9
				                                        + planIndex % 3 + level * 3].length - 2) {
					// Is Record?
					if (trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
							+ level * 3][setIndex] > AppPrefs
							.getRecord(DoActivity.this)) {
						AppPrefs.setRecord(
								DoActivity.this,
								trainingData.sets[planIndex / 3 % 6 * 9
										+ planIndex % 3 + level * 3][setIndex]);
					}

					// Reached on the tick after remaining hits 1 when more sets follow. This does
					// the same work as finishSet's rest path.
					Intent intent = new Intent(DoActivity.this,
							RestActivity.class);
					setIndex = setIndex + 1;
					AppPrefs.setRepeat(DoActivity.this, setIndex);
					AppPrefs.setLockScreen(DoActivity.this, 0);

					if (soundOn) {
						int soundIndex = 11 + new Random().nextInt(13) % 3;
						SoundPlayer.getInstance(getApplicationContext())
								.playSound(soundIndex, 1);
					}

					startActivity(intent);
					finish();

				} else {

					// Is Record?
					if (trainingData.sets[planIndex / 3 % 6 * 9 + planIndex % 3
							+ level * 3][setIndex] > AppPrefs
							.getRecord(DoActivity.this)) {
						AppPrefs.setRecord(
								DoActivity.this,
								trainingData.sets[planIndex / 3 % 6 * 9
										+ planIndex % 3 + level * 3][setIndex]);
					}

					// The final set ends the workout the same way as the complete button does.
					finishWorkout();

				}
			}

		};
	}
}
