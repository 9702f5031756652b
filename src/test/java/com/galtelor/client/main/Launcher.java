/*
 * Starts MainActivity directly, without the AppState rule, and lets it run for about two seconds.
 * It then renders the window's decor view into a 480 by 800 bitmap saved as a PNG and prints the
 * text of every visible text view. Native graphics mode makes the drawing produce real pixels.
 */
package com.galtelor.client.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would (README: mvn -B test -Dtest=Launcher), writes a picture of
 * the main screen to target/main-screen.png and prints the texts it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Twenty rounds, each a real 100 ms sleep followed by 100 ms of looper time, give both
		// other threads and delayed main-thread tasks about two seconds.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View root = controller.get().getWindow().getDecorView();
		// Robolectric's TabHost keeps the tab indicators in the host itself; put them in the tab bar
		// as a device does, for the picture.
		ViewGroup host = (ViewGroup) root.findViewById(android.R.id.tabhost);
		TabWidget bar = (TabWidget) host.findViewById(android.R.id.tabs);
		bar.setStripEnabled(false);
		// Walks the host's children backwards and inserts each match at index 0 of the bar, which
		// keeps their order. For example, with indicators at positions 2 and 3, child 3 goes in
		// first and child 2 is then put before it.
		for (int i = host.getChildCount() - 1; i >= 0; i--) {
			View child = host.getChildAt(i);
			// A child counts as a tab indicator when it holds a tabimage but is not the container
			// of the tab bar itself.
			if (child.findViewById(object.secu.client.R.id.tabimage) != null && child.findViewById(android.R.id.tabs) == null) {
				host.removeViewAt(i);
				// Width 0 with weight 1 gives every moved indicator an equal share of the bar's
				// width.
				bar.addView(child, 0, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		bar.setCurrentTab(0);
		// Measured and laid out at exactly 480 by 800 so that the view tree has a size to draw at;
		// the bitmap has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/main-screen.png; it shows:");
		printTexts(root);
		controller.pause().stop().destroy();
	}

	/**
	 * Prints nonempty texts depth first in child order. An invisible or gone view ends the walk
	 * for its whole subtree, even where a child is set visible.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
