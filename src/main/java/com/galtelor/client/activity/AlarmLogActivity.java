/*
 * Reads one camera's whole alarm log into a list of maps once, in onCreate, and binds it with a
 * SimpleAdapter keyed by DataBaseHelper's column names. There is no later refresh while the screen
 * is open. The DID and title come from the cameraid and camera_name extras.
 */
package com.galtelor.client.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.secu.client.R;

/**
 * One camera's alarm log, newest first, from the database.
 */
public class AlarmLogActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);
		String strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("camera_name"));
		((Button) findViewById(R.id.back)).setOnClickListener(this);

		ArrayList<Map<String, String>> logs = new ArrayList<Map<String, String>>();
		Cursor cursor = DataBaseHelper.getInstance(this).queryAllAlarmLog(strDID);
		while (cursor.moveToNext()) {
			Map<String, String> item = new HashMap<String, String>();
			// Columns are read by position, so this relies on queryAllAlarmLog returning the
			// content first and the creation time second.
			item.put(DataBaseHelper.KEY_CONTENT, cursor.getString(0));
			item.put(DataBaseHelper.KEY_CREATETIME, cursor.getString(1));
			logs.add(item);
		}
		cursor.close();

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new SimpleAdapter(this, logs, R.layout.alarmlog_listitem,
				new String[] { DataBaseHelper.KEY_CONTENT, DataBaseHelper.KEY_CREATETIME },
				new int[] { R.id.alarm_log_content, R.id.alarm_log_time }));
		// The no_log label is shown only when the cursor gave no rows.
		findViewById(R.id.no_log).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click here leaves the screen.
		finish();
	}
}
