/*
 * Scans QR codes with the phone camera and returns the first decoded text to the starting
 * activity. The camera opens when the preview surface appears and is released when the surface
 * goes or a code is read. In between, every preview frame reaches onPreviewFrame, which either
 * finishes with RESULT_OK or waits for the next frame. Cancelling finishes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.galtelor.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.galtelor.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import object.secu.client.R;

/**
 * Shows the phone camera's preview and decodes each frame as a QR code; the first code read is
 * returned to the caller as "qr_scan_result".
 */
public class QRCodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera = null;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrcode_capture_activity);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// The callback is registered before startPreview so the very first frame is already
			// offered for decoding.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The frame is taken as planar YUV whose first width*height bytes are luminance, and the
		// crop is the whole frame; for example 640x480 reads 307200 bytes.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Closing first removes the preview callback, so no later frame can decode again and
			// set a second result while finish is pending.
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("qr_scan_result", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// Runs after every attempt, hit or miss, so no state from one frame carries into the
			// next.
			reader.reset();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
