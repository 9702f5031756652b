package com.galtelor.client.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.galtelor.AppState;
import com.galtelor.client.activity.AllVideoCheckActivity;
import com.galtelor.client.activity.LocalPictureListActivity;
import com.galtelor.utils.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import object.secu.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Shot7Test {
	static void shot(View v, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 360, 560);
		Bitmap b = Bitmap.createBitmap(360, 560, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("target/shot7_" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}
	void idle() throws Exception { for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20);} }
	@Test
	public void shots() throws Exception {
		AppState.reset();
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createCamera("Door", "VSTC-123456-ABCDE", "admin", "");
		File d = new File(Environment.getExternalStorageDirectory(), "IP_CAMERA/PICTURE"); d.mkdirs();
		File p = new File(d, "a.jpg");
		Bitmap bm = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888); bm.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream o = new FileOutputStream(p); bm.compress(Bitmap.CompressFormat.JPEG, 90, o); o.close();
		db.createVideoOrPic("VSTC-123456-ABCDE", p.getAbsolutePath(), "picture", "2024-01-02 10:00:00");
		File v = new File(Environment.getExternalStorageDirectory(), "IP_CAMERA/VIDEO"); v.mkdirs();
		o = new FileOutputStream(new File(v, "VSTC-123456-ABCDE!20240102100000.avi")); o.write(new byte[5000]); o.close();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		TabHost t = (TabHost) a.findViewById(android.R.id.tabhost);
		t.setCurrentTab(1); idle(); Thread.sleep(700); idle();
		shot(a.getWindow().getDecorView(), "pictab");
		ListView l = (ListView) a.findViewById(R.id.piclistview);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		Activity lp = Robolectric.buildActivity(LocalPictureListActivity.class, i).setup().get(); idle();
		shot(lp.getWindow().getDecorView(), "piclist");
		ListView l2 = (ListView) lp.findViewById(R.id.localpic_listview);
		l2.performItemClick(l2.getAdapter().getView(0, null, l2), 0, 0); idle();
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "large");
		t.setCurrentTab(2); idle(); Thread.sleep(700); idle();
		shot(a.getWindow().getDecorView(), "vidtab");
		l = (ListView) a.findViewById(R.id.piclistview);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		i = shadowOf(a).getNextStartedActivity();
		Activity av = Robolectric.buildActivity(AllVideoCheckActivity.class, i).setup().get(); idle();
		shot(av.getWindow().getDecorView(), "vidlist");
	}
}
