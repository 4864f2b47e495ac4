/*
 * Scales a layout designed for a fixed viewport so that it fits the root view while keeping the
 * viewport's aspect ratio. fitToScreen picks one zoom rate, sizes this layout to the scaled
 * viewport width and the full root height, and scales each descendant's size, margins and text by
 * the change in rate. It runs automatically on the first size change, and again when
 * setViewportSize changes the size while the layout has focus. The listener hears of each
 * completed fit.
 */
package net.talveren.android.pf.greeapp57501.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FixedDispAspectLayout extends FrameLayout {
	
	private float layoutZoomRate;
	
	public FixedDispAspectLayoutEventListener listener = null;

	private int viewport_width = -1;
	private int viewport_height = -1;
	private boolean hasFitted = false;
	// The rate the children already carry; 1 before the first fit
	private float appliedZoomRate = 1f;
	
	private float device_width = -1f;
	private float device_height = -1f;

	public FixedDispAspectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FixedDispAspectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 画面に合わせた拡大縮小率を返す
	 */
	public float getZoomForFitToScreen() {
		return layoutZoomRate;
	}
	
	/**
	 * viewport設定
	 * @param width viewportの幅
	 * @param height viewportの高さ
	 */
	public void setViewportSize(int width, int height) {
		if (viewport_width != width || viewport_height != height) {
			viewport_width = width;
			viewport_height = height;
			// Without focus the new size is only stored, and it takes effect at the next
			// fitToScreen call.
			if (isFocused ()) fitToScreen();
		}
	}
	
	/**
	 * フォーカスしているview領域にあわせてover view領域のレスポンスを拡大縮小
	 */
	public void fitToScreen() {
		// An unset viewport (-1) falls back to this layout's current size and keeps it for later
		// fits.
		if (viewport_width < 0) {
			viewport_width = getWidth();
		}
		if (viewport_height < 0) {
			viewport_height = getHeight();
		}
		
		int scr_width = getRootView().getWidth();
		int scr_height = getRootView().getHeight();
				
		// Compares aspect ratios by cross-multiplying instead of dividing. For a 320x480 viewport
		// on a 720x1280 screen, 480*720=345600 is not above 320*1280=409600, so width decides and
		// the rate is 720/320=2.25. On a 1080x1600 screen, 518400 exceeds 512000, so height
		// decides and the rate is 1600/480, about 3.33.
		if (viewport_height * scr_width > viewport_width * scr_height) {
			// viewportの方が画面より縦長なので、画面の高さを基準に合わせる
			layoutZoomRate = (float)scr_height / (float)viewport_height;
		} else {
			// viewportの方が画面より横長なので、画面の幅を基準に合わせる
			layoutZoomRate = (float)scr_width / (float)viewport_width;
			
		}
		
		//Layoutの大きさを変えるためパラメータを取得
		MarginLayoutParams proot = (MarginLayoutParams) this.getLayoutParams();
		
		// The viewport's width scaled, whatever the declared width (even MATCH_PARENT or WRAP_CONTENT).
		proot.width = (int) (viewport_width * layoutZoomRate);
		// Height is the full root height whichever side set the rate, not the scaled viewport
		// height.
		proot.height = scr_height;

		//変更を適用
		this.setLayoutParams(proot);
		
		// Children are scaled from the rate they already carry, so a second fit does not compound it.
		resizeChildren(this, layoutZoomRate / appliedZoomRate);
		// For example, a first fit at 2.25 scales children by 2.25/1, and a later fit at 3.0
		// scales them by 3.0/2.25, about 1.33, reaching 3.0 in total.
		appliedZoomRate = layoutZoomRate;
		
		hasFitted = true;
		
		if (listener != null) {
			listener.onDidLayout();
		}
	}

	private void resizeChildren(ViewGroup layout, float rate) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			// A nested FixedDispAspectLayout is skipped without recursing, which leaves it and its
			// children to its own fit.
			if (v instanceof FixedDispAspectLayout) {
				continue;
			}

			//Layoutの大きさを変えるためパラメータを取得
			MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();
			
			// FrameLayoutの場合には gravity = -1 の場合はGravity.TOPへ変換。
			if (layout instanceof FrameLayout) {
				// This cast requires each child of a FrameLayout to carry
				// FrameLayout.LayoutParams, just as the cast above requires MarginLayoutParams for
				// every child.
				FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) v.getLayoutParams();
				if (fparams.gravity < 0) {
					fparams.gravity = Gravity.TOP;
				}
			}
			
			// layout
			params.width = (int)(params.width * rate);
			params.height = (int)(params.height * rate);
			params.setMargins((int)(params.leftMargin * rate), (int)(params.topMargin * rate), (int)(params.rightMargin * rate), (int)(params.bottomMargin * rate));

			//変更を適用
			v.setLayoutParams(params);

			// TextView のfont size
			if (v instanceof TextView) {
				TextView tv = (TextView)v;
				float den = getContext().getResources().getDisplayMetrics().density;
				// getTextSize reports pixels while setTextSize(float) takes scaled units, so the
				// scaled pixel size is divided by the display density.
				tv.setTextSize(tv.getTextSize() * rate/den);
			}

			if (v instanceof ViewGroup) resizeChildren((ViewGroup)v, rate);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the first size change fits automatically; later ones keep the current rate until
		// fitToScreen is called again.
		if (!hasFitted) {
			fitToScreen();
		}
	}
}
