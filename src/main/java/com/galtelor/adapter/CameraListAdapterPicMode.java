/*
 * Binds each camera in the shared SystemValue list to a recycled row that shows its name, DID, a
 * snapshot and a status label. getView reuses the row's view holder through the view tag. It then
 * rewires the listeners with the current position, so the fragment's playVideo and showSetting
 * receive the row that was tapped. Rows are read from SystemValue.arrayList by position, so
 * SystemValue.getCount must not exceed that list's size.
 */
package com.galtelor.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.main.CameraFragment;

import object.secu.client.R;

public class CameraListAdapterPicMode extends BaseAdapter {

	private CameraFragment mFragment;
	private LayoutInflater listContainer = null;
	/**
	 * Row layout inflated once for each new row; recycled rows keep the child views found when
	 * they were inflated.
	 */
	int layoutId = R.layout.camera_list_item_pic_mode;

	public CameraListAdapterPicMode(CameraFragment fragment) {

		mFragment = fragment;
		listContainer = LayoutInflater.from(fragment.getActivity());
	}

	@Override
	public int getCount() {
		return SystemValue.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the camera bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CameraListItem cameraListItem;

		// Fallback label in case no case below matches; the switch's default sets the same value.
		int resid = R.string.pppp_status_unknown;

		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its child views are cached in a holder stored as the tag, letting later calls skip
		// findViewById.
		if (convertView == null) {
			Log.w("AAA", "getView convertView == null position: " + position);
			cameraListItem = new CameraListItem();
			convertView = listContainer.inflate(layoutId, null);
			cameraListItem.imgSnapShot   = (TextView) convertView .findViewById(R.id.img_pic);
			cameraListItem.devName   = (TextView) convertView .findViewById(R.id.txt_name);
			cameraListItem.devID     = (TextView) convertView .findViewById(R.id.txt_did);
			cameraListItem.devStatus = (TextView) convertView .findViewById(R.id.txt_status);
			cameraListItem.imgBtnSetting = (ImageButton) convertView .findViewById(R.id.btn_setting);
			cameraListItem.txt_see = (TextView) convertView .findViewById(R.id.txt_see); 
			convertView.setTag(cameraListItem);
		} else {
			Log.w("AAA", "getView convertView != null position: " + position);
			cameraListItem = (CameraListItem) convertView.getTag();
		}

		// Listeners are replaced on every call because a recycled row may have been showing
		// another position; keeping the old ones would act on the wrong camera.
		cameraListItem.txt_see.setOnClickListener(new MyOnClkListener(position));
		
		MyOnTouchListener myOnTouchListener = new MyOnTouchListener(position);
		// Settings open on finger lift through a touch listener, not a click listener; see
		// MyOnTouchListener.
		cameraListItem.imgBtnSetting.setOnTouchListener(myOnTouchListener);
		
		CameraParamsBean bean = SystemValue.arrayList.get(position);

		cameraListItem.devName.setText(bean.getName());
		cameraListItem.devID.setText(bean.getDid());

		// The snapshot view is a TextView whose background carries the image; without a bitmap the
		// default_pic drawable is shown, which also clears a picture left on a recycled row.
		Bitmap bmp = bean.getBmp();
		if (bmp != null) {
			Drawable drawable = new BitmapDrawable(bmp);
			cameraListItem.imgSnapShot.setBackgroundDrawable(drawable);
		} else {
			cameraListItem.imgSnapShot.setBackgroundResource(R.drawable.default_pic);
		}

		int status = bean.getStatus();
		// Maps the numeric connection status to a string resource; e.g. status 3 shows
		// pppp_status_connect_failed, and any value outside 0 to 9 shows pppp_status_unknown.
		switch (status) {

		case 0:
			resid = R.string.pppp_status_connecting;
			break;
		case 1:
			resid = R.string.pppp_status_initialing;
			break;
		case 2:
			resid = R.string.pppp_status_online;
			break;
		case 3:
			resid = R.string.pppp_status_connect_failed;
			break;
		case 4:
			resid = R.string.pppp_status_disconnect;
			break;
		case 5:
			resid = R.string.pppp_status_invalid_id;
			break;
		case 6:
			resid = R.string.device_not_on_line;
			break;
		case 7:
			resid = R.string.pppp_status_connect_timeout;
			break;
		case 8:
			resid = R.string.pppp_status_connect_log_errer;
			break;
		case 9:
			resid = R.string.string_connect_max_user;
			break;
		default:
			resid = R.string.pppp_status_unknown;
			break;
		}
		// The int overload of setText is used, so resid is resolved as a string resource id.
		cameraListItem.devStatus.setText(resid);
		// Only status 2 gets the first background color; every other status, including unknown
		// ones, uses the second.
		if (status == 2) {
			cameraListItem.devStatus.setBackgroundColor(Color.argb(255, 0, 143, 34));
		} else {
			cameraListItem.devStatus.setBackgroundColor(Color.argb(255, 96, 96, 96));
		}

		return convertView;
	}

	/**
	 * View holder cached in each row's tag; its fields are filled once, when the row is inflated.
	 */
	private class CameraListItem {
		public TextView imgSnapShot;
		public TextView devName;
		public TextView devID;
		public TextView devStatus;
		public TextView txt_see;
		public ImageButton imgBtnSetting;
	}
	
	private class MyOnClkListener implements View.OnClickListener {

		private int position;

		public MyOnClkListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			mFragment.playVideo(position);
		}
	}

	private class MyOnTouchListener implements View.OnTouchListener {

		private int position;

		public MyOnTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 
			switch (event.getAction()) {

			// Only ACTION_UP opens the settings, so one press and release counts once; down and
			// move events fall through.
			case MotionEvent.ACTION_UP:
				if (mFragment != null) {
					mFragment.showSetting(position);
				}
				break;
			default:
				break;
			}

			// Returning false leaves the event unconsumed, so the button still gets its normal
			// touch handling, such as its pressed state.
			return false;
		}

	}
}
