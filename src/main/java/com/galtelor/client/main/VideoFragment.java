/*
 * Lists recorded videos grouped per camera and switches between recordings saved on the phone and
 * recordings on each remote camera's SD card. Each onResume rescans the IP_CAMERA/VIDEO folder of
 * external storage on a background task. The scan fills playList, groups it into maps keyed by
 * camera DID, and writes each camera's file count back into SystemValue.arrayList. List rows are
 * indexed by position in SystemValue.arrayList, so a tap resolves a camera from that shared list
 * and opens either its local files or, when it is online, its SD-card record search. An
 * "update_status" broadcast and the handler keep the adapter refreshed.
 */
package com.galtelor.client.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galtelor.adapter.VideoActivityAdapter;
import com.galtelor.base.BaseFragment;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.bean.MovieInfo;
import com.galtelor.client.activity.AllVideoCheckActivity;
import com.galtelor.client.activity.SearchSDRecordActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;

public class VideoFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button btnPhone, btnRemote;
	private ListView listView; // 视频列表
	private VideoActivityAdapter mAdapter; // 视频列表Adapter
	/**
	 * 0 means phone recordings and 1 means remote recordings; onClick sets it, and onItemClick and
	 * the empty-list toast branch on it.
	 */
	private int tag = 0; // 判断手机中的视频还是远程摄像头的视频标志
	private List<MovieInfo> playList = null; // 视频信息
	private ProgressDialog dialog = null;
	private Map<String, List<MovieInfo>> maps = null; // 视频信息
	private MyStatusBroadCast broadcast; // 广播参数
	/**
	 * Message 2 has no break, so it marks the adapter finished and then falls into default to
	 * refresh. Message 3 sends the "other" broadcast and is posted once, a second after the first
	 * inflation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mAdapter.setOver(true);
			default:
				mAdapter.notifyDataSetChanged();
				break;
			case 3:
				Intent intent = new Intent("other");
				getActivity().sendBroadcast(intent);
				break;
			}
		};
	};
	/**
	 * Inflated once and kept across view re-creation, so the listeners, adapter and receiver are
	 * set up only the first time.
	 */
	View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			Handler handler = new Handler();
			// On re-creation the cached layout is returned and redrawn 5 ms later instead of being
			// inflated again.
			handler.postDelayed(new splashhandler(), 5);

			return view;
		} else {

			Log.d("TAG", "onCreateView");
			view = inflater.inflate(R.layout.fragment_video, container, false);
			findView(view);
			setListener();
			mAdapter = new VideoActivityAdapter(getActivity());
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(this);
			handler.sendEmptyMessageDelayed(3, 1000);
			broadcast = new MyStatusBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("update_status");
			// Registered only on first inflation and released in onDestroy.
			getActivity().registerReceiver(broadcast, filter);
		}

		return view;
	}

	class splashhandler implements Runnable {

		public void run() {
			view.invalidate(); // 刷新该fragment界面

		}

	}

	@Override
	public void onResume() {

		// Hides the list when there are no cameras, the same rule MyStatusBroadCast applies.
		if (SystemValue.getCount() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the scan and replaces playList and maps, so each
				// resume starts from empty collections rather than adding to the previous results.
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources()
						.getString(R.string.data_loading));
				playList = new ArrayList<MovieInfo>();
				maps = new HashMap<String, List<MovieInfo>>();

				dialog.show();
			};

			@Override
			protected Void doInBackground(Void... params) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"IP_CAMERA/VIDEO");

				// The folder is created when absent, so the scan finds an empty directory instead
				// of a missing path.
				if (!file.exists()) {
					file.mkdirs();
				}

				getVideoFile(file);
				//对视频信息进行分组
				for (int i = 0; i < SystemValue.arrayList.size(); i++) {
					// For each camera, collects the playList entries with the same DID. For
					// example, files "CAM1!a.mp4" and "CAM1!b.avi" give camera CAM1 a list of 2
					// and setSum(2). A camera with no files gets an empty list, and files whose
					// DID matches no camera go into no list.
					List<MovieInfo> infos = new ArrayList<MovieInfo>();
					for (int j = 0; j < playList.size(); j++) {
						if (SystemValue.arrayList.get(i).getDid()
								.equals(playList.get(j).getDid())) {
							infos.add(playList.get(j));
						}
					}
					SystemValue.arrayList.get(i).setSum(infos.size());
					maps.put(SystemValue.arrayList.get(i).getDid(), infos);
					Log.d("TAG", infos.size() + "");
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				dialog.cancel();
				mAdapter.notifyDataSetChanged();
				// The no-files toast shows only in phone mode.
				if (playList.size() == 0 && tag == 0)
					showToast(R.string.no_videoing_file);
			}

		}.execute();

		super.onResume();
	}

	private void setListener() {
		btnPhone.setOnClickListener(this);
		btnRemote.setOnClickListener(this);
	}

	private void findView(View view) {
		btnPhone = (Button) view.findViewById(R.id.picture_phone);
		btnRemote = (Button) view.findViewById(R.id.picture_remote);
		listView = (ListView) view.findViewById(R.id.piclistview);
		listView.setFadingEdgeLength(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_phone:// 手机中的视频
			tag = 0;
			btnPhone.setBackgroundResource(R.drawable.btn_pressed);
			btnRemote.setBackgroundResource(R.drawable.btn_normal);
			// Adapter mode 1 is the phone view and 2 is the remote view; the refresh after the
			// switch redraws the rows.
			mAdapter.setMode(1);
			break;
		case R.id.picture_remote:// 远程摄像头的视频
			tag = 1;
			btnRemote.setBackgroundResource(R.drawable.btn_pressed);
			btnPhone.setBackgroundResource(R.drawable.btn_normal);
			mAdapter.setMode(2);
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 手机中的视频页面播放本地视频
		if (tag == 0) {// 本地视频list页面播放功能
			// Passes the selected camera's local movies as an array plus the row position. The
			// position must be a valid index into SystemValue.arrayList, and maps must already
			// hold that DID from the last scan.
			Intent intent = new Intent(getActivity(),
					AllVideoCheckActivity.class);
			intent.putExtra("zhaoxing", maps.get(
					SystemValue.arrayList.get(position).getDid()).toArray());
			intent.putExtra("zhaogeng", position);
			startActivity(intent);
		} else if (tag == 1) {
			// 获取远程时摄像头信息
			CameraParamsBean bean = SystemValue.arrayList.get(position);
			String did = bean.getDid();
			String name = bean.getName();
			String pwd = bean.getPwd();
			String user = bean.getUser();
			// Remote recordings can be browsed only while the camera reports online; otherwise a
			// toast says it is offline.
			if (bean.getStatus() == CameraCoreDefine.PPPP_STATUS_ON_LINE) {
				Intent intentVid = new Intent(getActivity(),
						SearchSDRecordActivity.class);
				intentVid.putExtra("camera_name", name);
				intentVid.putExtra("cameraid", did);
				intentVid.putExtra("camera_pwd", pwd);
				intentVid.putExtra("camera_user", user);
				startActivity(intentVid);
			} else {
				showToast(R.string.remote_video_offline);
			}
		}

	}

	/**
	 * Builds a little-endian 32-bit int from the first four bytes, so b needs at least four. For
	 * example, {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
	 */
	public static int byteToInt(byte[] b) {
		return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16
				| (b[3] & 0xFF) << 24;
	}

	// 获取文件信息
	private void getVideoFile(final File file) {

		// listFiles is used only for its filter callbacks. The returned array is ignored, and
		// matches are appended to playList as a side effect.
		file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				int i = name.lastIndexOf(".");

				if (i != -1) {

					// The extension is taken from the last dot, so "x.tar.mp4" yields ".mp4".
					name = name.substring(i);

					// Names without a "!" are not the app's recordings and are left out.
					if ((name.equalsIgnoreCase(".avi")
							|| name.equalsIgnoreCase(".mp4")) && pathname.getName().contains("!")) {

						// For example, "CAM1!rec01.mp4" gives DID "CAM1" (the text before the
						// first "!") and video name "rec01.mp4" (the text after it).
						name = pathname.getName();

						MovieInfo mi = new MovieInfo();
						mi.setDisplayName(name);
						mi.setPath(pathname.getAbsolutePath());
						mi.setDate(new Date(pathname.lastModified()));
						mi.setDid(name.substring(0, name.indexOf("!")));
						mi.setVideoName(name.substring(name.indexOf("!") + 1));
						mi.setSize(getSize(pathname.length()));
						playList.add(mi);

						return true;
					}
				} else {
					// Only names without any dot are checked for being a directory and scanned
					// recursively, so a folder whose name contains a dot is skipped.
					if (pathname.isDirectory()) {
						getVideoFile(pathname);
					}
				}

				return false;
			}
		});
	}

	// 获取文件大小
	public static String getSize(long len) {
		// Integer division truncates, and each range includes its upper bound. So 1024 gives
		// "1024B", 1536 gives "1KB" and 1048576 gives "1024KB".
		if (len > 1024 && len <= 1048576) {
			return len / 1024 + "KB";
		} else if (len > 1048576 && len <= 1073741824) {
			return len / 1048576 + "MB";
		} else if (len > 1073741824) {
			return len / 1073741824 + "G";
		} else
			return len + "B";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made on first inflation in onCreateView.
		getActivity().unregisterReceiver(broadcast);
	}

	/**
	 * 接收设备状态更新的广播类
	 * */
	private class MyStatusBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Refreshes the rows and applies the same count-based visibility as onResume.
			if ("update_status".equals(action)) {
				mAdapter.notifyDataSetChanged();
				if (SystemValue.getCount() == 0) {// 设备数量为0时隐藏
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
				}
			}

		}

	}

}
