/*
 * Wraps the HX video view so a screen can learn of presses on it, each report carrying the
 * caller's tag. With no listener set, touches go to HiGLMonitor unchanged.
 */
package pribenex.camera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velrevia.control.HiGLMonitor;

/**
 * Video window of an HX camera (HiGLMonitor) that reports touches with the tag given to the
 * listener: down, up, and a long press once the finger has stayed down for the long-press time.
 */
public class MyHiGLMonitor extends HiGLMonitor {

	public interface OnMyHiGLMonitorTouchListener {
		void MyHiGLMonitorTouchDown(Object tag);

		void MyHiGLMonitorTouchUp(Object tag);

		void MyHiGLMonitorLongTouch(Object tag);
	}

	private OnMyHiGLMonitorTouchListener mTouchListener = null;
	private Object mTag = null;

	/**
	 * Kept as one instance so removeCallbacks on up or cancel withdraws exactly the pending long
	 * press.
	 */
	private Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			if (mTouchListener != null) {
				mTouchListener.MyHiGLMonitorLongTouch(mTag);
			}
		}
	};

	public MyHiGLMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyHiGLMonitorOnTouchListener(OnMyHiGLMonitorTouchListener listener, Object tag) {
		mTouchListener = listener;
		mTag = tag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchListener == null) {
			return super.onTouchEvent(event);
		}
		// Move events fall to default, so dragging does not cancel the pending long press.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchListener.MyHiGLMonitorTouchDown(mTag);
			// If the finger lifts before the timeout the Runnable is removed, so a quick tap
			// reports only down and up; a held press reports down, long press, then up.
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			mTouchListener.MyHiGLMonitorTouchUp(mTag);
			break;
		default:
			break;
		}
		// Returning true claims the gesture, so its later events come here and HiGLMonitor gets
		// none of them while a listener is set.
		return true;
	}
}
