/*
 * Loads one camera's picture paths and times from the database into two parallel lists, which feed
 * the list adapter and the full-screen viewer by the same index. Tapping a row decodes the full
 * file into a full-screen dialog. Its delete button asks for confirmation, then removes the
 * database row and the file, closes the viewer and calls initPictures again to rebuild both lists.
 * initPictures is the only place the lists and the no-picture label change, and it needs mAdapter
 * and tvNoPic to be set first.
 */
package com.galtelor.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.utils.DataBaseHelper;

import java.io.File;
import java.util.ArrayList;

import object.secu.client.R;

/**
 * 本地图片列表: the pictures of one camera (extras camera_name, cameraid), newest first. A tap shows
 * the picture large, with a delete button that removes the row and the file after a confirmation.
 * The picture tab recounts when it resumes.
 */
public class LocalPictureListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String strName, strDID;
	private ListView listView;
	private TextView tvNoPic;
	private DataBaseHelper DB;
	/**
	 * filePaths and createTimes always grow together, so index i in both describes the same
	 * picture.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<String> createTimes = new ArrayList<String>();
	private PictureAdapter mAdapter;
	private Dialog showDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_picture_activity);
		strName = getIntent().getStringExtra("camera_name");
		strDID = getIntent().getStringExtra("cameraid");
		DB = DataBaseHelper.getInstance(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(strName);
		tvNoPic = (TextView) findViewById(R.id.localpic_tv_nopic);
		listView = (ListView) findViewById(R.id.localpic_listview);
		mAdapter = new PictureAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		initPictures();
	}

	/** 从数据库读取该摄像头的图片 (最新的在前) */
	private void initPictures() {
		filePaths.clear();
		createTimes.clear();
		Cursor cursor = DB.queryAllPicture(strDID);
		while (cursor.moveToNext()) {
			// Columns are looked up by name here, so their order in the query does not matter.
			filePaths.add(cursor.getString(cursor.getColumnIndex(DataBaseHelper.KEY_FILEPATH)));
			createTimes.add(cursor.getString(cursor.getColumnIndex(DataBaseHelper.KEY_CREATETIME)));
		}
		cursor.close();
		tvNoPic.setVisibility(filePaths.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPicture(position);
	}

	/** 大图显示 */
	private void showPicture(final int position) {
		// Captured as final so the delete button acts on this picture even if the lists are
		// rebuilt before it is pressed.
		final String path = filePaths.get(position);
		View v = LayoutInflater.from(this).inflate(R.layout.show_local_picture_activity, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		// Decoded at full size; a file that cannot be read, for example one deleted outside the
		// app, shows picture_default instead.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null) {
			img.setImageBitmap(bmp);
		} else {
			img.setImageResource(R.drawable.picture_default);
		}
		((TextView) v.findViewById(R.id.takepic_time)).setText(createTimes.get(position));
		v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDelete(path);
			}
		});
		// Kept in a field so the confirmation can close the viewer after deleting.
		showDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		showDialog.setContentView(v);
		showDialog.show();
	}

	private void confirmDelete(final String path) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.pict_del_show)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is removed before the file, using the DID and path of
						// the picture shown in the viewer.
						DB.deleteVideoOrPicture(strDID, path, "picture");
						new File(path).delete();
						if (showDialog != null) {
							showDialog.dismiss();
						}
						showToast(R.string.delect_sucss);
						// Reloads from the database rather than removing one entry, which also
						// updates the no-picture label.
						initPictures();
					}
				})
				.setNegativeButton(R.string.str_cancel, null)
				.show();
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return filePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalPictureListActivity.this).inflate(
						R.layout.localpicture_listitem, null);
			}
			// Each row is decoded again from disk whenever it is shown; no thumbnail is cached.
			String path = filePaths.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.localpic_picture);
			// 缩略图: 缩小到 1/4 解码
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads every fourth pixel in each direction: a 4000 by 3000 photo decodes as 1000 by
			// 750, one sixteenth of the pixels.
			opts.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeFile(path, opts);
			if (bmp != null) {
				img.setImageBitmap(bmp);
			} else {
				img.setImageResource(R.drawable.picture_default);
			}
			((TextView) convertView.findViewById(R.id.localpic_name)).setText(new File(path).getName());
			((TextView) convertView.findViewById(R.id.takepic_time)).setText(createTimes.get(position));
			return convertView;
		}
	}
}
