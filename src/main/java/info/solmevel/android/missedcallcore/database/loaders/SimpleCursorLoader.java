package info.solmevel.android.missedcallcore.database.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A {@link Cursor} loader that needs no content URI: subclasses give {@link #loadInBackground()}.
 * It keeps the last delivered cursor, hands it again on restart and closes it once it is replaced,
 * cancelled or the loader is reset.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

	/** The cursor delivered last */
	private Cursor cursor;

	public SimpleCursorLoader(Context context) {
		super(context);
	}

	/**
	 * Runs on a worker thread and gives the cursor to deliver.
	 */
	@Override
	public abstract Cursor loadInBackground();

	/**
	 * Keeps the new cursor and closes the one it replaces. A cursor that arrives after a reset is
	 * closed at once.
	 */
	@Override
	public void deliverResult(Cursor newCursor) {
		if (isReset()) {
			if (newCursor != null) {
				newCursor.close();
			}
			return;
		}
		Cursor oldCursor = cursor;
		cursor = newCursor;

		if (isStarted()) {
			super.deliverResult(newCursor);
		}

		if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	/**
	 * Delivers the kept cursor at once and loads again when there is none or the content changed.
	 */
	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor canceledCursor) {
		if (canceledCursor != null && !canceledCursor.isClosed()) {
			canceledCursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}

}
