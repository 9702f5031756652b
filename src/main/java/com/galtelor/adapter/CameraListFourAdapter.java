/*
 * Fills a list for the given activity with one row per camera from SystemValue, showing name, DID,
 * a snapshot in an ImageView and a status label. It uses the same view-holder reuse as the
 * picture-mode adapter, but this adapter sets no listeners and no status color.
 */
package com.galtelor.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.activity.FourPlayActivity;

import object.secu.client.R;

public class CameraListFourAdapter extends BaseAdapter {

	private FourPlayActivity fourPlayActivity;
	private LayoutInflater listContainer = null;

	public CameraListFourAdapter(FourPlayActivity activity) {
		
		fourPlayActivity = activity;
		// The inflater is taken from the activity, so inflated rows use that activity's context
		// and theme.
		listContainer = LayoutInflater.from(fourPlayActivity);
	}

	public int getCount() {
		// Row count comes from SystemValue.getCount while getView indexes SystemValue.arrayList,
		// so the two must agree or get throws IndexOutOfBoundsException.
		return SystemValue.getCount();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CameraListItem_Four cameraListItem;

		// New rows are inflated with a null parent and their child views cached in a holder set as
		// the tag; recycled rows reuse that holder.
		if (convertView == null) {
			cameraListItem = new CameraListItem_Four();
			convertView = listContainer.inflate(R.layout.camera_list_item_f,
					null);
			cameraListItem.imgSnapShot = (ImageView) convertView
					.findViewById(R.id.imgSnapshot);
			cameraListItem.devName = (TextView) convertView
					.findViewById(R.id.cameraDevName);
			cameraListItem.devID = (TextView) convertView
					.findViewById(R.id.cameraDevID);
			cameraListItem.devStatus = (TextView) convertView
					.findViewById(R.id.textPPPPStatus);

			convertView.setTag(cameraListItem);
		} else {
			cameraListItem = (CameraListItem_Four) convertView.getTag();
		}

		// The bean is fetched fresh on every bind, so a changed name, status or snapshot shows the
		// next time the row is bound.
		CameraParamsBean bean = SystemValue.arrayList.get(position);

		cameraListItem.devName.setText(bean.getName());
		cameraListItem.devID.setText(bean.getDid());

		// A missing bitmap falls back to default_pic, which also replaces a snapshot left on a
		// recycled row.
		Bitmap bmp = bean.getBmp();
		if (bmp != null) {
			Drawable drawable = new BitmapDrawable(bmp);
			cameraListItem.imgSnapShot.setBackgroundDrawable(drawable);
		} else {
			cameraListItem.imgSnapShot
					.setBackgroundResource(R.drawable.default_pic);
		}

		// Same status-to-string mapping as the picture-mode adapter: 0 through 9 map to specific
		// resources, anything else to pppp_status_unknown.
		int resid = R.string.pppp_status_unknown;
		int status = bean.getStatus();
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
		cameraListItem.devStatus.setText(resid);

		return convertView;
	}

	/**
	 * Holder for the four views looked up once per inflated row.
	 */
	private class CameraListItem_Four {
		public ImageView imgSnapShot;
		public TextView devName;
		public TextView devID;
		public TextView devStatus;
	}
}
