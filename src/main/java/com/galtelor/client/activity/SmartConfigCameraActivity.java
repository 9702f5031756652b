/*
 * Last step of smart connect: it sends the Wi-Fi details for SEND_SECONDS seconds, then searches
 * the LAN for new cameras. sendTick runs once a second on the main-thread handler and moves the
 * progress bar. On the last tick it stops the sender and starts the LAN search. searchEnd stops
 * the search after SEARCH_TIME and shows whether anything was found. Search results are added to
 * the list on the main thread, and tapping one opens AddCameraActivity.
 */
package com.galtelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtelor.adapter.SearchListAdapter;
import com.galtelor.base.BaseActivity;
import com.galtelor.base.SystemValue;

import java.util.Map;

import object.secu.client.R;

import pribenex.camera.core.LANSearchSDK;
import pribenex.camera.smartlink.SmartLinkSender;

/**
 * Smart connect's last step: sends the Wi-Fi name and password (extras WIFI_SSID, WIFI_PWD,
 * WIFI_AUTH) to a camera in set-up mode, then searches the LAN and offers the cameras found that
 * are not in the list yet; a tap opens AddCameraActivity with the DID.
 */
public class SmartConfigCameraActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LANSearchSDK.ILANSearchCallback {

	/** Seconds the configuration is sent for. */
	private static final int SEND_SECONDS = 20;
	/**
	 * Milliseconds the LAN search runs before searchEnd stops it, since it is passed to
	 * postDelayed.
	 */
	private static final int SEARCH_TIME = 3000;

	private TextView tvStatus;
	private TextView tvProgress;
	private ProgressBar progressBar;
	private SearchListAdapter listAdapter;
	private SmartLinkSender sender = new SmartLinkSender();
	private LANSearchSDK LANSearch = new LANSearchSDK();
	/**
	 * Created while the activity is built on the main thread, so everything posted to it runs on
	 * the UI thread. That is where the ticks, searchEnd and the result additions run.
	 */
	private Handler handler = new Handler();
	/**
	 * Ticks elapsed so far, from 0 up to SEND_SECONDS.
	 */
	private int nSecond = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_config_camera_activity);
		tvStatus = (TextView) findViewById(R.id.tv_config_status);
		tvProgress = (TextView) findViewById(R.id.tv_config_progress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(SEND_SECONDS);
		listAdapter = new SearchListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		Intent in = getIntent();
		tvStatus.setText(R.string.string_configing_camera_wifi);
		sender.start(in.getStringExtra("WIFI_SSID"), in.getStringExtra("WIFI_PWD"), in.getIntExtra("WIFI_AUTH", 0));
		handler.postDelayed(sendTick, 1000);
	}

	/** Counts the sending seconds, then stops sending and searches the LAN. */
	private Runnable sendTick = new Runnable() {
		public void run() {
			nSecond++;
			progressBar.setProgress(nSecond);
			// Multiplies before dividing, so the integer percentage stays exact. For example, tick
			// 5 gives 5*100/20 = 25%, and tick 20 gives 100%.
			tvProgress.setText(nSecond * 100 / SEND_SECONDS + "%");
			if (nSecond < SEND_SECONDS) {
				handler.postDelayed(sendTick, 1000);
				return;
			}
			sender.stop();
			tvStatus.setText(R.string.searching_tip);
			listAdapter.ClearAll();
			// The listener is set before the search starts, so the first answers are not lost.
			LANSearch.SetLANSearchListener(SmartConfigCameraActivity.this);
			LANSearch.startSearch();
			handler.postDelayed(searchEnd, SEARCH_TIME);
		}
	};

	private Runnable searchEnd = new Runnable() {
		public void run() {
			LANSearch.stopSearch();
			LANSearch.SetLANSearchListener(null);
			progressBar.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			// The text tells the user whether anything can be tapped, based on how many new
			// cameras were collected during the search.
			tvStatus.setText(listAdapter.getCount() > 0 ? R.string.string_smartlink_add_tip : R.string.add_search_no);
		}
	};

	@Override
	public void LANSearchResult(final String strName, final String strDeviceID) {
		// Moves each result onto the handler's thread, so the adapter is changed only on the UI
		// thread.
		handler.post(new Runnable() {
			public void run() {
				// Cameras that are already saved are left out, so only new ones are offered.
				if (SystemValue.getCameraItemByDID(strDeviceID) == null) {
					listAdapter.AddCamera(strName, strDeviceID);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> item = listAdapter.getItemContent(position);
		Intent in = new Intent(this, AddCameraActivity.class);
		in.putExtra("camera_name", (String) item.get("camera_name"));
		in.putExtra("cameraid", (String) item.get("cameraid"));
		startActivity(in);
		// Finishing means Back does not return to this finished search.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered, so any click closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks and searchEnd, so neither one runs after the views are gone.
		// Stopping is repeated here in case the screen closes while sending or searching.
		handler.removeCallbacks(sendTick);
		handler.removeCallbacks(searchEnd);
		sender.stop();
		LANSearch.stopSearch();
		LANSearch.SetLANSearchListener(null);
		super.onDestroy();
	}
}
