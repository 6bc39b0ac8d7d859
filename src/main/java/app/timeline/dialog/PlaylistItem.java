package app.timeline.dialog;

import com.fenvotor.android.model.media.MediaItem;

/**
 * One entry of the timeline's playlist: the recording, its place in the playlist and the
 * playback position inside it in milliseconds.
 */
public class PlaylistItem
{
	public MediaItem media;
	public int index;
	public long offset;

	public PlaylistItem(MediaItem media, int index, long offset)
	{
		this.media = media; this.index = index; this.offset = offset;
	}
}
