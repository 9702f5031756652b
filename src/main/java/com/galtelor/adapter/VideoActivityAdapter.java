/*
 * Builds the video tab's rows from SystemValue's cameras, with a ViewHolder cached in each row's
 * tag. The fourth line depends on the mode set by setMode before a refresh. In mode 1 it shows the
 * recording count stored in the bean's sum; in mode 2 it shows online or offline from the bean's
 * status. Thumbnails fall back to default_pic when the bean has none.
 */
package com.galtelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import object.secu.client.R;

/**
 * Video tab rows, one per camera in SystemValue's order (VideoFragment uses the row position as the
 * index into that list). Mode 1 (phone): the count of recordings VideoFragment stores in sum.
 * Mode 2 (remote): whether the camera is online, since only an online camera's SD card can be
 * searched.
 */
public class VideoActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Starts in mode 1; any value other than 2 is shown as mode 1.
	 */
	private int mode = 1;

	public VideoActivityAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/** 1 手机中的视频, 2 远程摄像头的视频 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Called by VideoFragment when its scan ends; the counts show as soon as they are set. */
	public void setOver(boolean over) {
	}

	@Override
	public int getCount() {
		return SystemValue.getCount();
	}

	@Override
	public Object getItem(int position) {
		return SystemValue.getCameraItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picturevideo_listitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.did = (TextView) convertView.findViewById(R.id.tv_did);
			holder.sum = (TextView) convertView.findViewById(R.id.tv_sum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CameraParamsBean bean = SystemValue.arrayList.get(position);
		holder.name.setText(bean.getName());
		holder.did.setText(bean.getDid());
		if (mode == 2) {
			// Only status 2 counts as online; every other status, including the field's starting
			// 0, reads as not online.
			holder.sum.setText(bean.getStatus() == 2 ? R.string.pppp_status_online
					: R.string.device_not_on_line);
		} else {
			holder.sum.setText(mContext.getString(R.string.local_all_video, bean.getSum()));
		}
		Bitmap bmp = bean.getBmp();
		// The else branch resets the image, so a recycled row never keeps another camera's
		// thumbnail.
		if (bmp != null) {
			holder.img.setImageBitmap(bmp);
		} else {
			holder.img.setImageResource(R.drawable.default_pic);
		}
		return convertView;
	}

	/**
	 * Caches the four views of one inflated row, stored as its tag.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView did;
		TextView sum;
	}
}
