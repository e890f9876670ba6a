/*
 * Looping arrow animation: the arrow in the inflated layout slides 100 pixels right, then comes
 * back in from 100 pixels to the left, and the cycle repeats. start builds a fresh AnimatorSet
 * whose end listener restarts it. Attaching to a window calls start, and detaching stops the loop.
 */
package com.ixtatia.cynenix.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.ixtatia.cynenix.android.R;

public class TicketSecurityView extends RelativeLayout {

	private View arrowView;
	/**
	 * Replaced by every call to start; the initial empty set lets onDetachedFromWindow run without
	 * a null check.
	 */
	AnimatorSet animatorSet = new AnimatorSet();
	
	public TicketSecurityView(Context context) {
		super(context);
		init();
	}

	public TicketSecurityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TicketSecurityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		inflate(getContext(), 2131493198, this);
		arrowView = findViewById(R.id.arrow);
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the loop each time the view is attached, whether it was inflated or built in code.
		start();
	}
	
	
	private void start()
	{
		ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(arrowView, "translationX", 0f, 100); 
		hideAnimator.setInterpolator(new AccelerateInterpolator());
		hideAnimator.setDuration(400);
		// The 600 ms delay is the pause at rest before every cycle, because each restart begins
		// again from this animator.
		hideAnimator.setStartDelay(600);
		
		ObjectAnimator showAnimator = ObjectAnimator.ofFloat(arrowView, "translationX", -100f, 0);
		showAnimator.setInterpolator(new DecelerateInterpolator());
		showAnimator.setDuration(400);
		
		
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(hideAnimator, showAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter()		
		{
			@Override
			public void onAnimationEnd(Animator animator)
			{
				// Restarting from the end callback keeps the loop going, with no gap other than
				// the start delay.
				animatorSet.start();
			}
		});
		
		animatorSet.start();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Listeners are removed first because cancel calls onAnimationEnd, which would otherwise
		// start the set again.
		animatorSet.removeAllListeners();
		animatorSet.cancel();
	}
}
