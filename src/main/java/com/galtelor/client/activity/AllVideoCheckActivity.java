/*
 * Shows one camera's recordings from the intent extras in a list and plays the tapped file in the
 * VideoView on the same screen. The movies array is both the adapter's data and the lookup for a
 * tap, so list position and array index are the same. Playback errors only raise the bad-file
 * label, which the next tap clears, and leaving the screen stops playback.
 */
package com.galtelor.client.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.MovieInfo;

import java.text.SimpleDateFormat;

import object.secu.client.R;

/**
 * 本地录像: the recordings of one camera that VideoFragment found on the phone (extra "zhaoxing",
 * an Object[] of MovieInfo; "zhaogeng", the camera's position in SystemValue's list), listed with
 * name, date and size. A tap plays the file.
 */
public class AllVideoCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Object[] movies;
	private VideoView videoView;
	private TextView tvBadFile;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showlocalvideo_activity);
		// The extra must be present and hold MovieInfo items, since the adapter and the tap
		// handler cast each element.
		movies = (Object[]) getIntent().getSerializableExtra("zhaoxing");
		// Without the extra, position 0 is used, which titles the screen with the first camera.
		int position = getIntent().getIntExtra("zhaogeng", 0);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(SystemValue.getCameraItem(position).getName());
		// Shown only for an empty array; the list then has no rows.
		findViewById(R.id.no_video).setVisibility(movies.length == 0 ? View.VISIBLE : View.GONE);
		tvBadFile = (TextView) findViewById(R.id.tvbadfileflag);
		videoView = (VideoView) findViewById(R.id.playvideo);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				tvBadFile.setVisibility(View.VISIBLE);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and only the label appears.
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showToast(R.string.local_video_play_over);
			}
		});

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new VideoAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MovieInfo info = (MovieInfo) movies[position];
		// Hidden first so a previous file's error does not stay on screen while the new one loads.
		tvBadFile.setVisibility(View.GONE);
		videoView.setVideoPath(info.getPath());
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the media player before the view goes away.
		videoView.stopPlayback();
		super.onDestroy();
	}

	/**
	 * Serves rows straight from movies and formats each date with the activity's shared
	 * SimpleDateFormat.
	 */
	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return movies.length;
		}

		@Override
		public Object getItem(int position) {
			return movies[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllVideoCheckActivity.this).inflate(
						R.layout.video_only_listitem, null);
			}
			MovieInfo info = (MovieInfo) movies[position];
			((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getDisplayName());
			((TextView) convertView.findViewById(R.id.file_time)).setText(
					getString(R.string.local_video_date, format.format(info.getDate())));
			((TextView) convertView.findViewById(R.id.file_size)).setText(
					getString(R.string.video_file_size, info.getSize()));
			return convertView;
		}
	}
}
