/*
 * Holds a single static helper that mirrors a bitmap top to bottom.
 */
package pribenex.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapHandler {

	/** Returns a copy of bmp turned upside down (rows in reverse order); SPCamera passes flag 1. */
	public static Bitmap reverseBitmap(Bitmap bmp, int flag) {
		Matrix matrix = new Matrix();
		// Scaling y by -1 mirrors about the top edge; createBitmap moves the result back into its
		// bounds, so no translate is needed.
		matrix.postScale(1, -1);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
