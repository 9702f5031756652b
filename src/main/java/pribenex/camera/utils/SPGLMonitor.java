/*
 * Draws SP camera video and reports presses on it. The H264Render built in the constructor holds
 * the current frame. Each onDraw scales that frame to the view's full size, so the picture is
 * stretched, not letterboxed, when aspect ratios differ. Touch handling matches MyHiGLMonitor:
 * with a listener set, every gesture is claimed and reported with its tag.
 */
package pribenex.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Video window of an SP camera: shows the last frame its h264Render holds (JPEG cameras set the
 * frame as background instead). Touches are reported with the tag given to the listener: down, up,
 * and a long press once the finger has stayed down for the long-press time.
 */
public class SPGLMonitor extends View {

	public interface OnSPGLMonitorTouchListener {
		void SPGLMonitorTouchDown(Object tag);

		void SPGLMonitorTouchUp(Object tag);

		void SPGLMonitorLongTouch(Object tag);
	}

	/**
	 * Created with this view and given it; public so other code reaches the renderer directly.
	 */
	public H264Render h264Render;
	private OnSPGLMonitorTouchListener mTouchListener = null;
	private Object mTag = null;
	private Rect mDst = new Rect();

	private Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			if (mTouchListener != null) {
				mTouchListener.SPGLMonitorLongTouch(mTag);
			}
		}
	};

	public SPGLMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		h264Render = new H264Render(this);
	}

	public void setSPGLMonitorOnTouchListener(OnSPGLMonitorTouchListener listener, Object tag) {
		mTouchListener = listener;
		mTag = tag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = h264Render.getBitmap();
		// Before the first frame, only what super.onDraw paints is shown.
		if (frame != null) {
			// Reset on every draw so a size change is picked up without a layout hook; a field
			// avoids allocating a Rect per frame.
			mDst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(frame, null, mDst, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchListener == null) {
			return super.onTouchEvent(event);
		}
		// Move events fall to default, so a drag keeps the long press pending.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchListener.SPGLMonitorTouchDown(mTag);
			// On the view's own handler, and removed on up or cancel, so a quick tap never fires
			// SPGLMonitorLongTouch.
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			mTouchListener.SPGLMonitorTouchUp(mTag);
			break;
		default:
			break;
		}
		// true claims the gesture so its up or cancel event comes back here and withdraws the
		// pending long press.
		return true;
	}
}
