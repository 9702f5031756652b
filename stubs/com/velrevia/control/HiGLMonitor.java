/*
 * Stand-in for the video view of the maker's HX camera SDK (com.velrevia.control.HiGLMonitor,
 * a GL surface there). Here a plain ImageView that shows the latest frame HiCamera gives it;
 * frames come from the SDK's thread and are shown on the main thread, the newest one winning.
 */
package com.velrevia.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HiGLMonitor extends ImageView {

	private final Handler main = new Handler(Looper.getMainLooper());
	private Bitmap pending = null;

	public HiGLMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called by HiCamera from its own thread. */
	void showFrame(Bitmap frame) {
		synchronized (main) {
			boolean posted = pending != null;
			pending = frame;
			if (posted)
				return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp;
				synchronized (main) {
					bmp = pending;
					pending = null;
				}
				setImageBitmap(bmp);
			}
		});
	}
}
