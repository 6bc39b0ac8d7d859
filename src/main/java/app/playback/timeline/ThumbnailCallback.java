package app.playback.timeline;

import android.graphics.Bitmap;

import app.camera.snapshot.SnapshotManager;
import app.image.ImageCache;

/**
 * Reports the image load result both to the view and to the snapshot entry. onBitmapLoaded updates
 * the view only while the listener and its camera still exist.
 */
public class ThumbnailCallback implements ImageCache.ImageCallback {

	public final ThumbnailRunnable runnable;

	public ThumbnailCallback(ThumbnailRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (runnable.snapshotState.stateHolder.get() != null && runnable.snapshotState.stateHolder.get().getCamera() != null) {
			runnable.snapshotState.navigator.setImageVisible(true, runnable.view, runnable.snapshotState.stateHolder.get().getCamera().getHash());
			runnable.snapshotState.navigator.setVisible(false, runnable.loadingView, runnable.snapshotState.stateHolder.get().getCamera().getHash());
		}

		runnable.entry.onBitmapLoaded(bitmap);
	}

	@Override
	public void onLoadError(Exception ex, long timestamp) {
		// On error, the full-resolution snapshot is requested again if a camera is still present,
		// and then the entry is told about the failure.
		if (runnable.snapshotState.stateHolder.get() != null && runnable.snapshotState.stateHolder.get().getCamera() != null)
			runnable.snapshotState.stateHolder.get().getCamera().play(SnapshotManager.ImageSize.MAX_RESOLUTION);

		runnable.entry.onLoadError(ex, timestamp);
	}

	/**
	 * A constant timestamp for every load made through this callback.
	 */
	@Override
	public long getTimestamp() {
		return 5L;
	}
}
