/*
 * Collects cameras reported by a LAN search as maps keyed "camera_name" and "cameraid", dropping
 * any DID already listed, so each camera appears once in arrival order. AddCamera and ClearAll are
 * synchronized on the adapter. Neither of them refreshes the views, so the caller must notify the
 * list afterwards.
 */
package com.galtelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.secu.client.R;

/**
 * Cameras found by a LAN search, each DID once, in the order they answered.
 */
public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		listContainer = LayoutInflater.from(context);
	}

	/** Adds a found camera; false when its DID is listed already. */
	public synchronized boolean AddCamera(String name, String did) {
		// Linear scan over the listed DIDs; when the DID is already present, the new name is
		// ignored and the old entry keeps its place.
		for (Map<String, Object> item : listItems) {
			if (did.equals(item.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_name", name);
		map.put("cameraid", did);
		listItems.add(map);
		return true;
	}

	public synchronized void ClearAll() {
		listItems.clear();
	}

	public Map<String, Object> getItemContent(int position) {
		// A position at or past the end yields null instead of an exception, for example position
		// 5 when four cameras are listed.
		if (position >= listItems.size()) {
			return null;
		}
		return listItems.get(position);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.search_list_item, null);
		}
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.searchDevName)).setText((String) item.get("camera_name"));
		((TextView) convertView.findViewById(R.id.searchDevID)).setText((String) item.get("cameraid"));
		return convertView;
	}
}
