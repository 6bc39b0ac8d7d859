/*
 * Resets the timeline to no chosen source, sourceType null, calling setSourceSelected with true,
 * then drops the current playlist item and the per-camera items, refreshes the source and view,
 * reloads and applies the source.
 */
package app.timeline.dialog;

import android.content.DialogInterface;

public class ResetSourceClickListener implements DialogInterface.OnClickListener
{
	public final TimelineFragment fragment;
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		TimelineFragment.setSourceSelected(this.fragment, true);
		this.fragment.sourceType = null;
		fragment.playbackController.mediaState.playlistItem = null;
		fragment.mediaCache.itemsByCamera.clear();
		this.fragment.refreshSource(true);
		this.fragment.timelineView.refresh();
		this.fragment.reloadTimeline();
		fragment.applySource(fragment.getSource());
	}
	public ResetSourceClickListener(TimelineFragment fragment)
	{
		this.fragment = fragment;
	}
}
