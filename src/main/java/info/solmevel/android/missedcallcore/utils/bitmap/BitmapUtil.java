package info.solmevel.android.missedcallcore.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import info.solmevel.android.missedcallcore.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down to about the size they are shown at, to save memory.
 */
public final class BitmapUtil {

	private BitmapUtil() {
		// Avoid instance this class
	}

	/**
	 * Decodes the stream (read to its end and closed) sampled down for the requested size.
	 *
	 * @return the bitmap, or null when the stream is null or cannot be read
	 */
	public static Bitmap decodeSampledBitmapFromInputStream(InputStream inputStream, int reqWidth, int reqHeight) {
		if (inputStream == null) {
			return null;
		}
		byte[] data;
		// A stream can be read only once, so it is buffered for the two decoding passes.
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int count;
			while ((count = inputStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, count);
			}
			data = buffer.toByteArray();
		} catch (IOException e) {
			Logger.error("Reading the picture failed", e);
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Logger.error("Closing the picture stream failed", e);
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes the resource sampled down for the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The largest power of two that keeps both sides of the decoded image at least the requested
	 * size; 1 when the image is not larger than requested.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
