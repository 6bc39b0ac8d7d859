/*
 * Switches the timeline to the "nas" source: calls setSourceSelected with false, drops the current
 * playlist item and the per-camera items, then refreshes the source and view, reloads and applies
 * the source.
 */
package app.timeline.dialog;

import android.content.DialogInterface;

public class NasSourceClickListener implements DialogInterface.OnClickListener
{
	public final TimelineFragment fragment;
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		TimelineFragment.setSourceSelected(this.fragment, false);
		this.fragment.sourceType = "nas";
		fragment.playbackController.mediaState.playlistItem = null;
		fragment.mediaCache.itemsByCamera.clear();
		this.fragment.refreshSource(true);
		this.fragment.timelineView.refresh();
		this.fragment.reloadTimeline();
		fragment.applySource(fragment.getSource());
	}
	public NasSourceClickListener(TimelineFragment fragment)
	{
		this.fragment = fragment;
	}
}
