/*
 * Lists every camera for the alarm tab, reading the count and each row straight from SystemValue
 * on every call, so a notifyDataSetChanged after the camera list changes is enough to refresh it.
 * Each row shows only the camera's name and DID.
 */
package com.galtelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import object.secu.client.R;

/**
 * The alarm tab's rows: every camera in SystemValue's order, with its name and DID.
 */
public class AlarmActivityAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	public AlarmActivityAdapter(Context context) {
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return SystemValue.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; callers look the camera up in SystemValue by
		// that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.alarmactivity_listitem, null);
		}
		CameraParamsBean bean = SystemValue.getCameraItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.tv_did)).setText(bean.getDid());
		return convertView;
	}
}
