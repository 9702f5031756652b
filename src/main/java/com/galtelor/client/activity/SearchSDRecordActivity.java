/*
 * Searches a camera's SD card for recordings in a chosen day range and lists them, opening
 * PlayBackActivity for the one tapped. onCreate looks up the camera by DID, registers this
 * activity as its search listener and starts a search for today. search() clears the list and
 * sends the range to the camera. Each found file then arrives through PPPPSDRecordFile and is
 * added to the shared files list on the UI thread, which RecordAdapter draws. The listener is
 * removed in onDestroy, so no results reach the activity after it is gone.
 */
package com.galtelor.client.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.client.main.VideoFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import object.secu.client.R;

import pribenex.camera.core.PPPPCamera;

/**
 * 远程录像搜索页面：按日期范围（默认今天）搜索相机SD卡中的录像，点击一项进入 PlayBackActivity 回放
 */
public class SearchSDRecordActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PPPPCamera.IPPPPSearchSDRecordFileCallback {
	private String strName, strDID;  //相机名称和DID
	private PPPPCamera m_camera = null;
	private TextView tvBegin, tvEnd, tvNoVideo;
	private ListView listView;
	private RecordAdapter adapter;
	/**
	 * Backing list for RecordAdapter. It is only changed on the UI thread: it is cleared in
	 * search() and added to inside the runOnUiThread block of the callback.
	 */
	private List<RecordFile> files = new ArrayList<RecordFile>();
	/**
	 * Both calendars start at the current moment. Only their date part matters, because search()
	 * replaces the time of day and showDates prints only the day.
	 */
	private Calendar calBegin = Calendar.getInstance();
	private Calendar calEnd = Calendar.getInstance();
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Used by the adapter for a file's start time. endFormat prints only the time of the end,
	 * since a recording's end normally falls on the same day as its start.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

	/** 相机返回的一个录像文件 */
	static class RecordFile {
		/**
		 * Times are in seconds, which is why the adapter multiplies them by 1000 to build a Date.
		 * The size is in MB, as given by fileSizeByMB.
		 */
		String name;
		int size;
		long startTime, endTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_sd_record);
		strName = getIntent().getStringExtra("camera_name");
		strDID = getIntent().getStringExtra("cameraid");

		((TextView) findViewById(R.id.tv_title)).setText(strName);
		tvBegin = (TextView) findViewById(R.id.edit_date_begin);
		tvEnd = (TextView) findViewById(R.id.edit_date_end);
		tvNoVideo = (TextView) findViewById(R.id.no_video);
		listView = (ListView) findViewById(R.id.listview);
		Button btnSearch = (Button) findViewById(R.id.btn_search);
		tvBegin.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The date labels are filled before the first search, so they show the range that search()
		// is about to send.
		showDates();

		m_camera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		m_camera.PPPP_SetSearchSDRecordFileListener(this);
		// The listener is registered on the line before, so no reply to this first search arrives
		// before the activity is ready for it.
		search();  //默认搜索今天的录像
	}

	@Override
	protected void onDestroy() {
		// After this, the camera has no listener, and later search results are no longer delivered
		// into this finished activity.
		m_camera.PPPP_SetSearchSDRecordFileListener(null);
		super.onDestroy();
	}

	private void showDates() {
		tvBegin.setText(dayFormat.format(calBegin.getTime()));
		tvEnd.setText(dayFormat.format(calEnd.getTime()));
	}

	//从开始日期的0点到结束日期的23:59:59，单位秒
	private void search() {
		// Old results are dropped before the new request. The notify call makes the list empty at
		// once rather than on the next redraw.
		files.clear();
		adapter.notifyDataSetChanged();
		// The status text shows a waiting message until the first file hides it or the end mark
		// replaces it with the no-video text.
		tvNoVideo.setText(R.string.remote_video_getparams);
		tvNoVideo.setVisibility(View.VISIBLE);
		// Clones are changed, so calBegin and calEnd keep the dates as picked. The milliseconds
		// are not reset, but the division by 1000 drops them. For example, 00:00:00.734 becomes a
		// whole second.
		Calendar start = (Calendar) calBegin.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		Calendar end = (Calendar) calEnd.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		// Both bounds are sent in epoch seconds and cover whole days. Picking the same day for
		// both gives a span of 86399 seconds.
		m_camera.PPPP_SearchSDRecordFile(start.getTimeInMillis() / 1000, end.getTimeInMillis() / 1000);
	}

	/**
	 * Changes the Calendar passed in, either calBegin or calEnd, in place. DatePicker's 0-based
	 * month matches Calendar's month field. Picking a date only refreshes the labels; a new search
	 * needs the search button.
	 */
	private void pickDate(final Calendar cal) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				cal.set(year, month, day);
				showDates();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_date_begin:
				pickDate(calBegin);
				break;
			case R.id.edit_date_end:
				pickDate(calEnd);
				break;
			case R.id.btn_search:
				search();
				break;
		}
	}

	//相机返回录像文件（SP在相机线程，HX在主线程）；name为null表示没有文件，length为1表示结束
	@Override
	public void PPPPSDRecordFile(PPPPCamera camera, String strFileName, int fileSizeByMB,
			int recordType, long startTime, long endTime, final int length) {
		// The RecordFile is built on the calling thread, and only the final reference crosses to
		// the UI thread. Both the list and the adapter are touched only there.
		final RecordFile file;
		if (strFileName != null) {
			file = new RecordFile();
			file.name = strFileName;
			file.size = fileSizeByMB;
			file.startTime = startTime;
			file.endTime = endTime;
		} else {
			file = null;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (file != null) {
					files.add(file);
					adapter.notifyDataSetChanged();
					tvNoVideo.setVisibility(View.GONE);
				}
				// The end mark changes the text only when nothing was found. If files did arrive,
				// the status view is already hidden.
				if (length == 1 && files.isEmpty()) {
					tvNoVideo.setText(R.string.no_video);
				}
			}
		});
	}

	//打开回放页面，参数都以字符串传递
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes files directly, because getItemId returns the position and the list
		// order is the order in which the files arrived.
		RecordFile file = files.get(position);
		Intent intent = new Intent(this, PlayBackActivity.class);
		intent.putExtra("did", strDID);
		intent.putExtra("filename", file.name);
		intent.putExtra("size", String.valueOf(file.size));
		intent.putExtra("starttime", String.valueOf(file.startTime));
		intent.putExtra("endtime", String.valueOf(file.endTime));
		startActivity(intent);
	}

	/**
	 * Draws the shared files list. Rows are reused through convertView, so every field is set
	 * again on each call.
	 */
	class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.playbacktf_listitem, parent, false);
			}
			RecordFile file = files.get(position);
			String time = timeFormat.format(new Date(file.startTime * 1000));
			// An end time of 0 means no end is known, so only the start time is shown.
			if (file.endTime != 0) {
				time += getString(R.string.remote_to) + endFormat.format(new Date(file.endTime * 1000));
			}
			((TextView) convertView.findViewById(R.id.tv_datetime)).setText(time);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(file.name);
			// An empty name hides the name row. The name is never null here, because the callback
			// only stores files whose name is non-null.
			tvName.setVisibility(file.name.length() == 0 ? View.GONE : View.VISIBLE);  //HX没有文件名
			((TextView) convertView.findViewById(R.id.tv_sum)).setText(VideoFragment.getSize(file.size));
			return convertView;
		}
	}
}
