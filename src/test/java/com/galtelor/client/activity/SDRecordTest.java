/*
 * Checks playback of a camera's SD-card recordings from the video tab in remote mode. tapRemote
 * saves one camera, starts the app, waits for a given status, switches to tab 2 in remote mode and
 * taps the camera's row. With a camera that can play, this starts SearchSDRecordActivity;
 * searchAndOpen then checks that every listed file lies in the range searched and opens
 * PlayBackActivity on the first one. playPauseClose drives the seek bar through play, pause,
 * resume, a drag to three quarters and close. The helpers that read the main message queue and the
 * thread list check how frames are queued and how many playback watchdogs are left.
 */
package com.galtelor.client.activity;

import static com.galtelor.AppState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.client.main.MainActivity;
import com.galtelor.utils.DataBaseHelper;

import java.lang.reflect.Field;
import java.util.Calendar;

import object.secu.client.R;

import com.galtelor.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pribenex.camera.core.SPCamera;

/** Video tab, remote mode -> SD-card recordings of a date range -> playback. */
@RunWith(RobolectricTestRunner.class)
public class SDRecordTest {

	@Rule
	public final AppState state = new AppState();

	/**
	 * The Robolectric application serves as context for the database and for reading strings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	/**
	 * Lets real time pass in steps of 20 ms, running the main looper each time so that results
	 * posted by background threads are handled; pass(600), for example, sleeps 30 times and idles
	 * 31 times.
	 */
	private static void pass(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Messages on the main looper for the SP camera's handlers: its frames waiting to be drawn. */
	private static int queuedFrames() throws Exception {
		// Walks the queue's private mMessages linked list through each Message's next field,
		// holding the queue's lock as MessageQueue itself does, and counts messages whose handler
		// class is nested in SPCamera.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m))
				if (m.getTarget().getClass().getEnclosingClass() == SPCamera.class) n++;
		}
		return n;
	}

	/** SD playback watchdogs running (SPCamera's CheckThread). */
	private static long watchdogs() {
		// Counts live threads of any class whose simple name is CheckThread.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("CheckThread")).count();
	}

	/** A saved camera, the app started, the video tab in remote mode, the camera's row tapped. */
	private MainActivity tapRemote(String did, final int status) throws Exception {
		DataBaseHelper.getInstance(app).createCamera("Cam", did, "admin", "");
		main = AppState.startMain();
		// status is the value the camera item must reach: 2 for a camera that can play, or 5 for
		// the DID that the offline test says is invalid.
		waitFor("status " + status, () -> SystemValue.arrayList.get(0).getStatus() == status);
		MainActivity activity = main.get();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		// Switching tabs only schedules the fragment transaction; running it at once and idling
		// makes the remote button and list exist before findViewById.
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.picture_remote).performClick();
		ListView list = (ListView) activity.findViewById(R.id.piclistview);
		// A real row view is passed to the click, since the click handler may read from the view
		// it gets.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Picks the start date in its dialog, then searches. */
	private static void searchFrom(SearchSDRecordActivity search, Calendar from) {
		search.findViewById(R.id.edit_date_begin).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog's date is set directly, and its positive button writes it into the begin
		// field in the "%tF" form, year-month-day.
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("%tF", from), ((TextView) search.findViewById(R.id.edit_date_begin)).getText().toString());
		search.findViewById(R.id.btn_search).performClick();
	}

	private static long dayStart(Calendar c) {
		// Works on a clone so the caller's Calendar keeps its time; the result is local midnight
		// of that day in epoch seconds, the unit used by the record files' startTime.
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis() / 1000;
	}

	/** Waits for the search to list files, checks each lies in [from, to), opens the first. */
	private PlayBackActivity searchAndOpen(SearchSDRecordActivity search, long from, long to,
			boolean hx) throws Exception {
		final ListView list = (ListView) search.findViewById(R.id.listview);
		// The search fills the list in the background; the short pass after the first row lets
		// further results arrive before they are checked.
		waitFor("files listed", () -> list.getAdapter().getCount() > 0);
		pass(300);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SearchSDRecordActivity.RecordFile f = (SearchSDRecordActivity.RecordFile) list.getAdapter().getItem(i);
			// Every file must start inside [from, to), so a file from the day after the range, or
			// from before it, fails the test.
			assertTrue("start " + f.startTime + " in range", f.startTime >= from && f.startTime < to);
			assertTrue(f.size > 0);
			assertEquals(hx, f.endTime > f.startTime);         // HX: start and end, SP: start only
			assertEquals(hx, f.name.isEmpty());                 // HX: no name, SP: a name
		}
		View row = list.getAdapter().getView(0, null, list);
		assertFalse(((TextView) row.findViewById(R.id.tv_datetime)).getText().toString().isEmpty());
		assertFalse(((TextView) row.findViewById(R.id.tv_sum)).getText().toString().isEmpty());
		assertEquals(View.GONE, search.findViewById(R.id.no_video).getVisibility());

		list.performItemClick(row, 0, 0);
		// The start time and size are passed to playback as strings, so they are compared with
		// String.valueOf of the row's values.
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
		SearchSDRecordActivity.RecordFile f = (SearchSDRecordActivity.RecordFile) list.getAdapter().getItem(0);
		assertEquals(String.valueOf(f.startTime), play.getStringExtra("starttime"));
		assertEquals(String.valueOf(f.size), play.getStringExtra("size"));
		return Robolectric.buildActivity(PlayBackActivity.class, play).setup().get();
	}

	/** Playback starts, the bar moves, stands still while paused, moves again; close ends it. */
	private void playPauseClose(PlayBackActivity play) throws Exception {
		final SeekBar bar = (SeekBar) play.findViewById(R.id.playback_seekbar);
		final View prompt = play.findViewById(R.id.layout_connect_prompt);
		waitFor("playback started", () -> prompt.getVisibility() == View.GONE);
		// Two readings are needed: the first shows that playback began, and the second that it
		// keeps going.
		waitFor("bar moves", () -> bar.getProgress() > 0);
		final int p1 = bar.getProgress();
		waitFor("bar moves on", () -> bar.getProgress() > p1);

		play.findViewById(R.id.btn_pause).performClick();
		// The pause has 600 ms to take effect; over the next 1200 ms the bar must not move.
		pass(600);
		int paused = bar.getProgress();
		pass(1200);
		assertEquals("bar still while paused", paused, bar.getProgress());
		play.findViewById(R.id.btn_pause).performClick();
		waitFor("bar moves after resume", () -> bar.getProgress() > paused);

		// drag the bar to three quarters: playback goes on from there
		float y = bar.getHeight() / 2f;
		// Drags from the middle to 0.75 of the bar's width with event times 0, 10 and 20 ms, so
		// the progress must land between 600 and 900 and then move on from there.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.75f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.75f, y, 0));
		final int sought = bar.getProgress();
		assertTrue("sought " + sought, sought > 600 && sought < 900);
		waitFor("bar moves on from the seek", () -> bar.getProgress() > sought);

		play.findViewById(R.id.btn_close).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void spCameraListsRangeAndPlays() throws Exception {
		MainActivity activity = tapRemote("VSTC-123456-ABCDE", 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("VSTC-123456-ABCDE", intent.getStringExtra("cameraid"));
		SearchSDRecordActivity search = Robolectric.buildActivity(SearchSDRecordActivity.class, intent)
				.setup().get();

		// another range: from two days ago to today
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -2);
		searchFrom(search, from);

		// to is the next local midnight in seconds, so the range covers the whole of today.
		long to = dayStart(Calendar.getInstance()) + 86400;
		PlayBackActivity play = searchAndOpen(search, dayStart(from), to, false);
		// while the screen is busy, one frame waits to be drawn and the later ones are skipped
		Thread.sleep(1000);
		assertEquals(1, queuedFrames());
		ListView list = (ListView) search.findViewById(R.id.listview);
		boolean earlier = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			earlier |= ((SearchSDRecordActivity.RecordFile) list.getAdapter().getItem(i)).startTime < to - 86400;
		assertTrue("files of earlier days listed", earlier);
		playPauseClose(play);

		// opened again at once: the first playback's watchdog ends, the new one's is left
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		PlayBackActivity again = Robolectric.buildActivity(PlayBackActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		pass(1500);
		assertEquals(1, watchdogs());
		again.findViewById(R.id.btn_close).performClick();
	}

	@Test
	public void hxCameraListsTodayAndPlays() throws Exception {
		MainActivity activity = tapRemote("AAAA-123456-ABCDE", 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SearchSDRecordActivity search = Robolectric.buildActivity(SearchSDRecordActivity.class, intent)
				.setup().get();
		long today = dayStart(Calendar.getInstance());
		// For the HX camera the range is today only: from its midnight to the next one.
		playPauseClose(searchAndOpen(search, today, today + 86400, true));

		// from tomorrow on: nothing recorded, and the screen says so
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Searching from tomorrow can find nothing, so the no_video text is shown and the list
		// stays empty.
		searchFrom(search, tomorrow);
		final TextView none = (TextView) search.findViewById(R.id.no_video);
		waitFor("empty result", () -> none.getText().toString().equals(app.getString(R.string.no_video)));
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(0, ((ListView) search.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void offlineCameraShowsToast() throws Exception {
		// Status 5 is what this DID reaches; tapping it starts no search screen, only a toast that
		// the camera is offline.
		MainActivity activity = tapRemote("VSTC-12345-ABCDE", 5);    // not a camera's DID: invalid ID
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.remote_video_offline), ShadowToast.getTextOfLatestToast());
	}
}
