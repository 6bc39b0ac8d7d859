package app.timeline.dialog;

import java.util.Date;
import java.util.TimerTask;

import app.ref.WeakRef;

public class ClockTickTask extends TimerTask
{
	public final WeakRef fragmentRef;
	@Override
	public void run()
	{
		// The fragment is held only weakly, so it may already be gone; a null activity means it is
		// no longer attached, and the tick is skipped.
		if (fragmentRef.get() != null && (((TimelineFragment)fragmentRef.get()).getActivity()) != null)
		{
			((TimelineFragment)fragmentRef.get()).getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Checked again because the fragment can be collected between posting the
					// runnable and its run on the UI thread.
					if (fragmentRef.get() != null)
					{
						TimelineFragment frag = ((TimelineFragment)fragmentRef.get());
						frag.clockTicks++;
						// Every 60th tick hides the seconds, e.g. ticks 60 and 120 give false and
						// tick 61 gives true.
						frag.secondsVisible = frag.clockTicks % 60 != 0;
						boolean isPlaying = (frag.playbackController != null && frag.playbackController.playing == true && frag.active == true);
						// Once playback stops or the fragment goes inactive, the fragment's
						// clockTimer is cancelled and cleared, so ticks end until a new timer is
						// set.
						if (isPlaying)
						{
							frag.setTimelineTime((new Date()).getTime());
						}
						else
						{
							if (frag.clockTimer != null)
							{
								frag.clockTimer.cancel();
								frag.clockTimer = null;
							}
						}
					}
				}
			});
		}
	}
	public ClockTickTask(TimelineFragment fragment, WeakRef fragmentRef)
	{
		this.fragmentRef = fragmentRef;
	}
}
