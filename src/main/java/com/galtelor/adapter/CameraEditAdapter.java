/*
 * Shows the saved cameras from SystemValue and switches every row between an edit arrow and a
 * delete check box by one shared flag. setDelMode only stores the flag, and rows change on their
 * next getView, so callers follow it with notifyDataSetChanged. That refresh also recomputes
 * hasSelect from SystemValue's selected cameras before the list redraws.
 */
package com.galtelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import object.secu.client.R;

/**
 * The camera list in edit mode (an arrow: tap to edit) or delete mode (a check box: tap to select).
 */
public class CameraEditAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private boolean bDelMode = false;
	/** Whether any camera is selected, brought up to date by notifyDataSetChanged. */
	public boolean hasSelect = false;

	public CameraEditAdapter(Context context) {
		listContainer = LayoutInflater.from(context);
	}

	public void setDelMode(boolean bDel) {
		bDelMode = bDel;
	}

	@Override
	public void notifyDataSetChanged() {
		// Computed here from SystemValue rather than in getView, so it also counts selections in
		// rows that are off screen.
		hasSelect = !SystemValue.getSelectedCamera().isEmpty();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return SystemValue.getCount();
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
			convertView = listContainer.inflate(R.layout.camera_edit_listitem, null);
		}
		CameraParamsBean bean = SystemValue.getCameraItem(position);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.txt_did)).setText(bean.getDid());
		CheckBox cbx = (CheckBox) convertView.findViewById(R.id.camera_edit_cbx);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
		// The tick is read from the bean every time, so a recycled row never keeps the previous
		// camera's tick; the selection lives in CameraParamsBean, not in the view.
		cbx.setChecked(bean.isSelected());
		// Exactly one of check box and arrow is visible: delete mode shows the box, edit mode the
		// arrow.
		cbx.setVisibility(bDelMode ? View.VISIBLE : View.GONE);
		arrow.setVisibility(bDelMode ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
