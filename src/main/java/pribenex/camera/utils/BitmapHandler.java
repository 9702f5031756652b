package pribenex.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapHandler {

	/**
	 * Returns a turned copy of bmp: flag 1 turns it upside down (rows in reverse order), any other
	 * flag mirrors it left to right.
	 */
	public static Bitmap reverseBitmap(Bitmap bmp, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 1) {
			matrix.postScale(1, -1);
		} else {
			matrix.postScale(-1, 1);
		}
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
