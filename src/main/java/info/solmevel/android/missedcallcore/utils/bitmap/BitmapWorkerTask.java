/*
 * Loads a bitmap in the background for an ImageView, checking and filling a shared LruCache keyed
 * by the loader's hashCode, then shows the result with a fade-in. Both the view and the cache are
 * held weakly, so the task does not keep them alive; if the cache is gone the cache steps are
 * skipped, and if the view is gone the whole load is skipped.
 */
package info.solmevel.android.missedcallcore.utils.bitmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<BitmapLoader, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<LruCache<String, Bitmap>> memoryCacheReference;
	private BitmapLoader loader = null;

	public BitmapWorkerTask(ImageView imageView, LruCache<String, Bitmap> memoryCache) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		memoryCacheReference = new WeakReference<LruCache<String, Bitmap>>(memoryCache);
	}

	@Override
	protected Bitmap doInBackground(BitmapLoader... params) {
		if (params.length == 0) {
			return null;
		}

		loader = params[0];
		// The key is the decimal hashCode, so loaders with equal hash codes share one cache entry.
		Bitmap bitmap = getBitmapFromMemCache(String.valueOf(loader.hashCode()));

		if (bitmap != null) {
			return bitmap;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();

			// A view that has already been collected means no one will show the bitmap, so load()
			// is skipped.
			if (imageView != null) {
				bitmap = loader.load();

				if (bitmap != null) {
					addBitmapToMemoryCache(String.valueOf(loader.hashCode()), bitmap);
				}
				return bitmap;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null result, whether from no loader, a gone view or a failed load, leaves the view
		// unchanged.
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setAnimation(AnimationUtils.loadAnimation(imageView.getContext(),
						android.R.anim.fade_in));
			}
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		LruCache<String, Bitmap> memoryCache = memoryCacheReference == null ? null : memoryCacheReference.get();
		if (memoryCache != null && getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCacheReference == null || memoryCacheReference.get() == null ? null : memoryCacheReference.get().get(key);
	}
}
