/*
 * A view that, while masked, is visible and consumes every key, trackball and touch event sent to
 * it, and while unmasked is invisible and lets them pass. mask switches between the two states,
 * optionally with a linear alpha fade.
 */
package net.talveren.android.pf.greeapp57501.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

public class USDMaskView extends View {
	private boolean _ignore_any_interactions = true;
	
	public USDMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The flag starts true so that this call is not skipped, and it leaves the view unmasked,
		// invisible and with no animation.
		mask(false, 0);
	}
	
	/**
	 * setup mask feature and viewport.
	 * @param mask_on if mask on
	 * @param fade_duration fade animation duration. 0 for no animation
	 */
	public final void mask(boolean mask_on, long fade_duration) {
		//既に同じ状態なら変更しない
		if ( mask_on == _ignore_any_interactions ) {
			return;
		}
		
		//タッチ無視をセット
		_ignore_any_interactions = mask_on;
		
		//マスクON/OFF
		this.setVisibility( mask_on ? View.VISIBLE : View.INVISIBLE );
		
		// 前のフェードの終わりの透明度を残さない
		this.clearAnimation();
		//フェードアニメーション
		if (fade_duration > 0) {
			AlphaAnimation animation;
			if (mask_on) {
				animation = new AlphaAnimation(0.0f, 1.0f); // フェードイン
			} else {
				animation = new AlphaAnimation(1.0f, 0.0f); // フェードアウト
			}
			// The fill flags keep the end alpha after the fade, so a faded-in mask stays opaque. A
			// fade-out still plays after INVISIBLE is set, because a view with a running animation
			// is still drawn.
			animation.setFillBefore(true);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setDuration(fade_duration);
			animation.setInterpolator(new LinearInterpolator());
			this.startAnimation(animation);
		}
	}
	
	/*	Inherit	*/
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true reports the event as handled, so while masked it goes no further. super
		// is never called, so the view's own handlers never run.
		return this._ignore_any_interactions;
	}
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return this._ignore_any_interactions;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return this._ignore_any_interactions;
	}
}
