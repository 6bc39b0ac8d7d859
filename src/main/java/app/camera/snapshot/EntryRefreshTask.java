/*
 * A timer task that runs once per entry period. It starts a new image fetch for a ready entry that
 * has a URL, reports a null bitmap for a ready entry without one, and releases the entry once it
 * has been cancelled.
 */
package app.camera.snapshot;

import android.content.Context;

import app.camera.session.SessionManager;

import java.util.TimerTask;

public class EntryRefreshTask extends TimerTask {

    public final SnapshotManager.SnapshotEntry entry;

    public EntryRefreshTask(SnapshotManager.SnapshotEntry entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        if (!entry.cancelled) {
            if (entry.ready) {
                if (entry.url != null) {
                    // Cleared so later ticks skip this entry until onBitmapLoaded or onLoadError
                    // sets it true again.
                    entry.ready = false;
                    if (entry.imageTask != null) {
                        entry.imageTask.cancel(true);
                        entry.imageTask = null;
                    }
                    Context context = SessionManager.instance.context;
                    entry.imageTask = new SnapshotManager.FetchImageTask(entry,
                            entry.url, entry.username, entry.password);
                } else {
                    entry.manager.notifyBitmap(entry, null);
                }
            }
        } else {
            entry.release();
        }
    }
}
