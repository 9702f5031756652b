/*
 * Lists the cameras from SystemValue, each with a count of saved pictures, and opens
 * LocalPictureListActivity for the one tapped. Each onResume starts a background recount. For each
 * camera it reads the picture rows from DataBaseHelper, deletes rows whose file is gone and stores
 * the remaining count in the camera bean. It then posts message 1 to handler, which refreshes the
 * adapter on the thread that built it. An "update_status" broadcast refreshes the list and its
 * visibility, and the inflated view is kept for reuse.
 */
package com.galtelor.client.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtelor.adapter.PictureActivityAdapter;
import com.galtelor.base.BaseFragment;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.activity.LocalPictureListActivity;
import com.galtelor.utils.DataBaseHelper;

import java.io.File;

import object.secu.client.R;

public class PictureFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private DataBaseHelper DB;
	private PictureActivityAdapter mAdapter;
	private ListView listView;
	private MyStatusBroadCast broadcast;
	/**
	 * Created with the fragment, so notifyDataSetChanged runs on that thread rather than on the
	 * counting thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	View view = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view!=null) {
			Handler handler=new Handler();
			// A reused view only gets a redraw posted; DB, adapter and receiver already exist.
			handler.postDelayed(new splashhandler(), 5);
			return view;
		}
		Log.d("PictureFragment","PictureFragment  onCreate");
		view=inflater.inflate(R.layout.fragment_picture, container, false);
		findView(view);
		DB = DataBaseHelper.getInstance(getActivity());

		mAdapter = new PictureActivityAdapter(getActivity());		
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		broadcast=new MyStatusBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("update_status");
		getActivity().registerReceiver(broadcast, filter);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		if(SystemValue.getCount()==0){
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
		initBmpAndSum();
	}

	private void initBmpAndSum() {
		new Thread() {
			public void run() {
				// Locking on the fragment stops recounts from overlapping when onResume fires
				// again quickly.
				synchronized (PictureFragment.this) {
					try {
						// The 500 ms pause is held inside the lock, so a second pass started
						// meanwhile waits for this one to finish.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int size = SystemValue.getCount();
					for (int i = 0; i < size; i++) {
						CameraParamsBean bean = SystemValue.arrayList.get(i);
						String did=bean.getDid();
						Cursor cursor =DB.queryAllPicture(did);
						// Starts from the number of rows and subtracts the missing files, e.g. 5
						// rows with 2 missing files leave sum 3 and delete those 2 rows.
						int sum = cursor.getCount();
						// 获取列的Index
						while (cursor.moveToNext()) {
							String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
							File file = new File(filePath);
							if (file != null && file.exists()) {
							} else {
								sum--;
								// The stale row is removed so the next recount does not find it
								// again.
								boolean delResult= DB.deleteVideoOrPicture(did, filePath, "picture");
								Log.d("tag", "delResult:"+ delResult);
							}
						}
						if (cursor != null)
							cursor.close();
						// Updates the bean held in SystemValue.arrayList in place; message 1 below
						// then refreshes the list.
						bean.setSum_pic(sum);
					}
					// Sent once after all cameras are counted, not once per camera.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void findView(View view) {
		
		listView = (ListView) view.findViewById(R.id.piclistview);
		listView.setFadingEdgeLength(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcast);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		default:
			break;
		}
		// No id has its own case, so every click just refreshes the list.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Takes the row position as an index into SystemValue's cameras; did and name are passed
		// as extras.
		CameraParamsBean bean = SystemValue.getCameraItem(position);
		String did = bean.getDid();
		String name = bean.getName();
		Intent intentpic = new Intent(getActivity(),LocalPictureListActivity.class);
		intentpic.putExtra("camera_name", name);
		intentpic.putExtra("cameraid",did);
		startActivity(intentpic);
	}

	private class MyStatusBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("update_status".equals(action)) {
				mAdapter.notifyDataSetChanged();
				if(SystemValue.getCount()==0){
					listView.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
				}
			}

		}
	}
	
	class splashhandler implements Runnable {
		public void run() {
			view.invalidate();
		}
	}
}
