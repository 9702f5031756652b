/*
 * Builds the picture tab's rows from SystemValue's camera list and caches each row's views in a
 * ViewHolder tag, so recycled rows skip the findViewById lookups. Every call sets all four views
 * (name, DID, picture count and thumbnail), so nothing from a row's previous camera survives
 * recycling.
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
 * Picture tab rows: one per camera in SystemValue's order (PictureFragment uses the row position
 * as the index into that list), with the picture count PictureFragment stores in sum_pic.
 */
public class PictureActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;

	public PictureActivityAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return SystemValue.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the alarm and edit adapters, this hands back the CameraParamsBean itself.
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
			convertView = inflater.inflate(R.layout.picture_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.did = (TextView) convertView.findViewById(R.id.tv_did);
			holder.sum = (TextView) convertView.findViewById(R.id.tv_pic_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CameraParamsBean bean = SystemValue.arrayList.get(position);
		holder.name.setText(bean.getName());
		holder.did.setText(bean.getDid());
		// The count is formatted into the sum_pic string resource, so a count of 3 appears as 3 in
		// that string's placeholder.
		holder.sum.setText(mContext.getString(R.string.sum_pic, bean.getSum_pic()));
		// 没有缩略图时显示默认图片, 否则复用的行会留着上一个摄像头的图
		Bitmap bmp = bean.getBmp();
		if (bmp != null) {
			holder.img.setImageBitmap(bmp);
		} else {
			holder.img.setImageResource(R.drawable.default_pic);
		}
		return convertView;
	}

	/**
	 * Holds the four views found once per inflated row; it is stored as the row's tag and read
	 * back when Android passes the row in again.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView did;
		TextView sum;
	}
}
