/*
 * Makes a button pulse by scaling it up 5% and back down in a repeating chain of AnimatorSets
 * while it is attached and visible. grow and shrink each start one 100 ms animation, and that
 * animation's end listener starts the next step. shrink posts growLater to wait before the next
 * grow. Attach, detach and visibility changes call startAnimation and stopAnimation. These flip
 * the running and stopped flags that the chain reads before each step.
 */
package com.cc.promote.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BounceButton extends AppCompatButton {
	/**
	 * grow and shrink read this before each step; true ends the chain once the step that is
	 * playing finishes.
	 */
	private boolean stopped;
	/**
	 * Keeps startAnimation from beginning a second chain while one is already going.
	 */
	private boolean running;

	public BounceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * True from an animator's start callback until its end or cancel callback.
	 */
	private boolean animating;
	/**
	 * Tracks window attachment so that visibility changes before attach or after detach do
	 * nothing.
	 */
	private boolean attached;

	/**
	 * Held in a field so that stopAnimation can pass the same instance to removeCallbacks.
	 */
	private final Runnable growLater = new Runnable() {
		@Override
		public void run() {
			grow();
		}
	};

	private void shrink() {
		// stopped is checked at each step, so after stopAnimation the current animation still
		// finishes but no new step starts; stopAnimation drops the pending delay. animating keeps
		// a second chain from starting while one animates.
		if (stopped || animating)
			return;
		AnimatorSet shrinkAnimator = new AnimatorSet();
		shrinkAnimator.playTogether(
				ObjectAnimator.ofFloat(this, "scaleX", 1.05f, 1.0f),
				ObjectAnimator.ofFloat(this, "scaleY", 1.05f, 1.0f));
		shrinkAnimator.setDuration(100);
		shrinkAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				postDelayed(growLater, 1000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
		});
		shrinkAnimator.start();
	}

	/**
	 * This grows 1.0 to 1.05 and hands over to shrink, which shrinks back and waits 1000 ms
	 * before the next grow: about a 1.2 s cycle.
	 */
	private void grow() {
		if (stopped || animating)
			return;
		AnimatorSet growAnimator = new AnimatorSet();
		growAnimator.playTogether(
				ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.05f),
				ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.05f));
		growAnimator.setDuration(100);
		growAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				shrink();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
		});
		growAnimator.start();
	}

	private void startAnimation() {
		if (running)
			return;
		Log.d("BounceButton", "StartAnimation");
		running = true;
		// If a step from an earlier chain is still playing, grow returns at once. That step's end
		// callback then carries the old chain on, because stopped is false again.
		stopped = false;
		grow();
	}

	private void stopAnimation() {
		stopped = true;
		running = false;
		removeCallbacks(growLater);
		Log.d("BounceButton", "StopAnimation");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("BounceButton", "onAttached");
		attached = true;
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d("BounceButton", "onDetached");
		attached = false;
		stopAnimation();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.d("BounceButton", "Visibility changed:" + visibility);
		// visibility is the new value for changedView, which may be an ancestor; any value other
		// than VISIBLE stops the chain.
		if (attached == false)
			return;
		if (visibility == View.VISIBLE)
			startAnimation();
		else
			stopAnimation();
	}

}
