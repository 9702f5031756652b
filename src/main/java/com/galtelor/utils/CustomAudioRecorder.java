/*
 * Captures microphone audio on a background thread and passes each chunk to the callback. Start
 * and stop are synchronized and ignore repeat calls. StopRecord joins the thread, so the
 * AudioRecord is stopped and released before it returns. If the recorder cannot be built or
 * initialized, the thread clears bRecording and exits, so a later StartRecord can try again.
 */
package com.galtelor.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone (8000 Hz, mono, 16 bit) through an AudioRecord on its own thread between
 * StartRecord and StopRecord, and hands every chunk read to its AudioRecordResult.
 */
public class CustomAudioRecorder {

	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private static final int SAMPLE_RATE = 8000;
	/**
	 * At 8000 samples per second and 2 bytes per sample, 640 bytes is 320 samples.
	 */
	private static final int CHUNK_SIZE = 640; // 40 ms

	private AudioRecordResult audioResult;
	private volatile boolean bRecording = false;
	private Thread recordThread = null;

	public CustomAudioRecorder(AudioRecordResult result) {
		audioResult = result;
	}

	public synchronized void StartRecord() {
		if (bRecording) {
			return;
		}
		bRecording = true;
		recordThread = new Thread(new RecordThread());
		recordThread.start();
	}

	public synchronized void StopRecord() {
		if (!bRecording) {
			return;
		}
		bRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recordThread = null;
	}

	class RecordThread implements Runnable {
		@Override
		public void run() {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record;
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(minSize, CHUNK_SIZE) * 2);
			} catch (Exception e) {
				// no microphone permission
				bRecording = false;
				return;
			}
			// A recorder that was built but not initialized is released, and the flag is cleared
			// so StartRecord works again.
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				bRecording = false;
				return;
			}
			record.startRecording();
			byte[] buffer = new byte[CHUNK_SIZE];
			while (bRecording) {
				int len = record.read(buffer, 0, CHUNK_SIZE);
				// Zero and negative error results are skipped without ending the loop.
				if (len > 0) {
					// Each chunk gets a fresh array because buffer is reused on the next read.
					byte[] data = new byte[len];
					System.arraycopy(buffer, 0, data, 0, len);
					// The callback runs on the record thread, not the caller's thread.
					audioResult.AudioRecordData(data, len);
				}
			}
			record.stop();
			record.release();
		}
	}
}
