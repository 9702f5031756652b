/*
 * Lists the cameras held in SystemValue and opens AlarmLogActivity for the one tapped. The list is
 * hidden while there are no cameras. An "update_status" broadcast, received for as long as the
 * fragment lives, refreshes the adapter and that visibility. The inflated view is kept and reused
 * when the view is asked for again.
 */
package com.galtelor.client.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtelor.adapter.AlarmActivityAdapter;
import com.galtelor.base.BaseFragment;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.activity.AlarmLogActivity;

import object.secu.client.R;

public class AlarmFragment extends BaseFragment implements AdapterView.OnItemClickListener {
 	
	private AlarmActivityAdapter listAdapter;
	private MyStatusBroadCast broadcast;
	private ListView listView;
	View view = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w("AlarmFragment", " AlarmFragment onCreateView ");
		// A reused view only gets a redraw posted 5 ms later; the receiver is not registered
		// again.
		if (view!=null) {
			Handler handler=new Handler();
			handler.postDelayed(new splashhandler(), 5);
			return view;
		}
		view=inflater.inflate(R.layout.fragment_alarm, container, false);
		findView(view);
		if(SystemValue.getCount()==0){
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
		listAdapter = new AlarmActivityAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

	
		broadcast=new MyStatusBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("update_status");
		// Registered once here and unregistered in onDestroy, so each registration has one
		// matching removal.
		getActivity().registerReceiver(broadcast, filter);

		
		return view;
	}
	

	
	
	private void findView(View view) {
		listView = ((ListView) view.findViewById(R.id.listview));
		listView.setFadingEdgeLength(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Takes the row position as an index into SystemValue's cameras; the camera's did and name
		// go to the log screen as extras.
		CameraParamsBean bean=SystemValue.getCameraItem(position);
		String did=bean.getDid();			
		String name=bean.getName();
		Intent intent = new Intent(getActivity(), AlarmLogActivity.class);
		intent.putExtra("cameraid",did);
		intent.putExtra("camera_name", name);
		startActivity(intent);
	}
	
	class splashhandler implements Runnable {
		public void run() {
			view.invalidate();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcast);
	}


	private class MyStatusBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("update_status".equals(action)) {
				// Refreshes the rows first, then hides the list when the camera count has dropped
				// to 0.
				listAdapter.notifyDataSetChanged();
				if(SystemValue.getCount()==0){
					listView.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

}
