/*
 * Stand-in for the camera maker's H264Render, the OpenGL renderer of an SPGLMonitor, which we
 * cannot have. It does not draw with OpenGL: each YUV420 frame given to writeSample (planar: the
 * Y plane, then the U plane, then the V plane) is turned into a Bitmap that its SPGLMonitor shows.
 */
package pribenex.camera.utils;

import android.graphics.Bitmap;

public class H264Render {

	private SPGLMonitor monitor;
	private Bitmap bitmap = null;
	private int[] pixels = null;

	public H264Render(SPGLMonitor monitor) {
		this.monitor = monitor;
	}

	public void writeSample(byte[] yuv420, int width, int height) {
		int frameSize = width * height;
		if (width <= 0 || height <= 0 || yuv420 == null || yuv420.length < frameSize * 3 / 2) {
			return;
		}
		synchronized (this) {
			if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				pixels = new int[frameSize];
			}
			int uOffset = frameSize;
			int vOffset = frameSize + frameSize / 4;
			int halfWidth = width / 2;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int c = (yuv420[y * width + x] & 0xff) - 16;
					int chroma = (y / 2) * halfWidth + x / 2;
					int d = (yuv420[uOffset + chroma] & 0xff) - 128;
					int e = (yuv420[vOffset + chroma] & 0xff) - 128;
					int r = clamp((298 * c + 409 * e + 128) >> 8);
					int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
					int b = clamp((298 * c + 516 * d + 128) >> 8);
					pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		monitor.postInvalidate();
	}

	/** The last frame written, or null before the first one. */
	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
