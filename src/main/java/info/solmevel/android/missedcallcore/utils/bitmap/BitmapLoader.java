/*
 * Supplies a bitmap on demand; BitmapWorkerTask calls load() off the main thread.
 */
package info.solmevel.android.missedcallcore.utils.bitmap;

import android.graphics.Bitmap;

public interface BitmapLoader {
	public Bitmap load();
}
