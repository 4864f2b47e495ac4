/*
 * WebView that allows only vertical overscroll, up to 15% of its height, and reports a held pull
 * past the top to USDragonActivity through onScrollMax. The counters are static, so every instance
 * shares them and each new instance resets them.
 */
package net.talveren.android.pf.greeapp57501;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class ovWebView extends WebView {
	private final String TAG = "ovWebView";
	private static Context _context;
	private static int old_scrollY , count;

	public ovWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		old_scrollY = 0;
		count = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			//overscrollを常に有効にする
			setOverScrollMode(OVER_SCROLL_ALWAYS);
		}
	}

	@Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
		// Horizontal deltas and ranges are forced to 0; with height 800 the vertical limit h is
		// 120 pixels.
		int h = (int)(getHeight() * 0.15);
		return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, h, isTouchEvent);
    }
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		int h = (int)(getHeight() * 0.15);
		Log.v("myListView","scrollX:" + scrollX + " scrollY:" + scrollY + " clampedX:" + clampedX + " clampedY:" + clampedY);
    	// Fires when a pull that reached -h is released past it, provided more than 3 earlier
    	// callbacks in a row sat at or beyond -h; count is updated only after this check. Example
    	// with h 120: four callbacks at -120 make count 4, then one at -80 triggers onScrollMax.
    	if(old_scrollY <= - h && scrollY > - h){
    		if( count >3 ){
        		if (_context instanceof USDragonActivity){
        			((USDragonActivity) _context).onScrollMax();
        		}
    		}
    	}
    	old_scrollY = scrollY;
    	if(scrollY <= - h)
    		count++;
    	else
    		count = 0;
		super.onOverScrolled(scrollX,scrollY,clampedX,clampedY);
	}	
	
}
