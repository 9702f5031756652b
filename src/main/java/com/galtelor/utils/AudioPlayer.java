/*
 * Drains a CustomBuffer into an AudioTrack on a background thread. AudioPlayStart and
 * AudioPlayStop are synchronized and ignore repeat calls. Stop clears the flag and joins the
 * thread, so when it returns the track has been stopped and released. When the queue is empty or
 * playback is paused, the thread checks again every 10 ms.
 */
package com.galtelor.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM chunks queued in a CustomBuffer (8000 Hz, mono, 16 bit) through an AudioTrack, on
 * its own thread between AudioPlayStart and AudioPlayStop.
 */
public class AudioPlayer {

	private static final int SAMPLE_RATE = 8000;

	private CustomBuffer audioBuffer;
	/**
	 * volatile so the playback loop sees a stop made from another thread.
	 */
	private volatile boolean bAudioPlaying = false;
	private volatile boolean bPause = false;
	private Thread playThread = null;

	public AudioPlayer(CustomBuffer buffer) {
		audioBuffer = buffer;
	}

	public boolean isAudioPlaying() {
		return bAudioPlaying;
	}

	public synchronized void AudioPlayStart() {
		if (bAudioPlaying) {
			return;
		}
		bPause = false;
		bAudioPlaying = true;
		playThread = new Thread(new AudioPlayThread());
		playThread.start();
	}

	public synchronized void AudioPlayStop() {
		if (!bAudioPlaying) {
			return;
		}
		bAudioPlaying = false;
		try {
			playThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		playThread = null;
	}

	/** While paused the queue is left as it is and nothing is played. */
	public void AudioPlayPause(boolean pause) {
		bPause = pause;
	}

	class AudioPlayThread implements Runnable {
		@Override
		public void run() {
			int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minSize, 2048) * 2, AudioTrack.MODE_STREAM);
			track.play();
			while (bAudioPlaying) {
				// While paused the queue is not read at all, so chunks keep piling up in it.
				CustomBufferData data = bPause ? null : audioBuffer.RemoveData();
				if (data == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// An interrupt ends the loop early, and the track is still stopped and
						// released below.
						break;
					}
					continue;
				}
				track.write(data.data, 0, data.head.length);
			}
			track.stop();
			track.release();
		}
	}
}
