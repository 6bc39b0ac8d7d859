/*
 * Carries one snapshot entry and its target views onto the thumbnail view's thread. When run, it
 * asks the snapshot loading state to fetch the entry's URI into the image view, and a
 * ThumbnailCallback reports the result back to the views and the entry.
 */
package app.playback.timeline;

import android.view.View;
import android.widget.ImageView;

import app.camera.snapshot.SnapshotManager;

public class ThumbnailRunnable implements Runnable {

	public final VideoPlaybackState.LoadingState.SnapshotLoadingState snapshotState;
	public final ImageView view;
	public final SnapshotManager.SnapshotEntry entry;
	public final View loadingView;

	public ThumbnailRunnable(VideoPlaybackState.LoadingState.SnapshotLoadingState snapshotState, ImageView view, SnapshotManager.SnapshotEntry entry, View loadingView) {
		this.snapshotState = snapshotState;
		this.view = view;
		this.entry = entry;
		this.loadingView = loadingView;
	}

	@Override
	public void run() {
		snapshotState.loadSnapshot(view, entry.buildUri(), new ThumbnailCallback(this));
	}
}
