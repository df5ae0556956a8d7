/*
 * Draws a translucent white band that sweeps across the button on top of its normal drawing, with
 * the band rotated by 40 degrees. A Timer thread advances shineOffset every frameDelay ms and
 * messages the handler, whose invalidate call makes onDraw paint the band at a position derived
 * from shineOffset. Attaching to a window starts the timer and detaching cancels it. The loop
 * reads running and the timer field to know when to quit.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class SlideShineButton extends AppCompatButton {
	private volatile Timer timer = null;
	private int shineOffset = 0;
	private int frameDelay = 30;
	private int period = 30;
	private int shineWidth = 150;

	private Paint paint;
	private Matrix gradientMatrix;

	/**
	 * Shared with the timer thread, hence volatile; false makes the current ShineTask loop return.
	 */
	private volatile boolean running = true;
	private boolean attached = false;
	private boolean showAnimate = true;

	public void setShowAnimate(boolean showAnimate) {
		this.showAnimate = showAnimate;
	}

	public SlideShineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gradientMatrix = new Matrix();
		gradientMatrix.setRotate(40);

		paint = new Paint();
		paint.setAntiAlias(true);

	}

	public SlideShineButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
if (showAnimate){
		// x runs from 0 to period - 1; with period 30, offset 30 gives x 29 and offset 31 gives x
		// 0.
		int x = (shineOffset - 1) % period;

		// Uses the shineWidth from the previous draw, 150 on the first one, and delta is
		// integer-divided before it becomes a float. With getWidth 400 and shineWidth 100, width
		// is 600 and delta 20, so x 10 places the gradient from 300 back to 200.
		int width = getWidth() + shineWidth * 2;
		float delta = width / period;

		shineWidth = getWidth() / 4;
		Shader shader = new LinearGradient(shineWidth + x * delta, 0, x * delta, 0, new int[] {
				0x00FAFAFA, 0x80FAFAFA, 0x00FAFAFA }, new float[] { 0, 0.5f, 1f },
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(gradientMatrix);
		paint.setShader(shader);
		canvas.drawPaint(paint);}

	}

	@Override
	protected void onAttachedToWindow() {
		startAnimation();
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void startAnimation() {
		if (showAnimate) {
			// Clearing running first makes any earlier loop exit; the own == timer check in
			// ShineTask catches a loop that sees running true again after it is set below.
			running = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			running = true;
			// Scheduled to run once after 300 ms; the task then loops by itself rather than using
			// a repeating schedule.
			timer.schedule(new ShineTask(), 300);
		}
	}

	private void stopAnimation() {
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class ShineTask extends TimerTask {

		@Override
		public void run() {
			// Timer.cancel does not stop a task that is already running, so this loop ends when
			// running becomes false or a new timer replaces its own.
			final Timer own = timer;
			while (running && own == timer) {
				try {
					shineOffset++;
					Thread.sleep(frameDelay);

					// pause briefly after each full sweep
					if (shineOffset > 0 && shineOffset % period == 0) {
						Thread.sleep(240);
						// Resetting to period keeps the counter small; the next increment gives
						// 31, which is x 0 and starts a new sweep.
						shineOffset = period;
					}
					handler.sendEmptyMessage(0);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * The handler is bound to the Looper of the thread that builds the view, so invalidate runs
	 * there and not on the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};


}
