/*
 * Runs later and either refreshes the timeline at once or applies a refresh left pending,
 * depending on refreshNow, pendingRefresh and pendingDateChange.
 */
package app.timeline.dialog;

import app.ref.AppUtils;

public class DeferredRefreshTask implements AppUtils.Callback
{
	public final TimelineFragment fragment; public final boolean refreshNow;
	@Override
	public void run()
	{
		// skip while the calendar is shown
		if (fragment.playbackController != null && (fragment.calendarView == null || fragment.calendarView.isShown() == false))
		{
			// An immediate run marks pendingRefresh, which a later non-immediate run then applies;
			// a pending date change sends even an immediate run to the branch below.
			if (refreshNow && fragment.pendingDateChange == false)
			{
				fragment.playbackController.pendingRefresh = true;
				fragment.refreshTimelineNow();
			}
			else if ((refreshNow == false && fragment.playbackController.pendingRefresh) || fragment.pendingDateChange)
			{
				fragment.playbackController.pendingRefresh = false;
				fragment.applyPendingRefresh();
				fragment.pendingDateChange = false;
			}
		}
	}
	public DeferredRefreshTask(TimelineFragment fragment, boolean refreshNow)
	{
		this.fragment = fragment; this.refreshNow = refreshNow;
	}
}
