/*
 * Applies the picked date and time to the timeline: the calendar view supplies the day, the time
 * picker the hour and minute, then playback stops and the timeline jumps and reloads.
 */
package app.timeline.dialog;

import android.content.DialogInterface;

import app.playback.timeline.TimelineStateBase;

import java.util.Calendar;

public class DateTimeConfirmListener implements DialogInterface.OnClickListener
{
	public final TimelineFragment fragment;
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Calendar calendar = Calendar.getInstance();
		if (calendar != null)
		{
			if (fragment.calendarView != null)
			{
				// Without a calendar view the base stays the current time; seconds and
				// milliseconds always come from this base, since only hour and minute are set
				// below.
				calendar.setTimeInMillis(fragment.calendarView.getDate());
			}
			if (fragment.timePicker != null)
			{
				calendar.set(Calendar.HOUR_OF_DAY, fragment.timePicker.getCurrentHour());
				calendar.set(Calendar.MINUTE, fragment.timePicker.getCurrentMinute());
			}
			// A jump leaves the live view, whose clock would move the timeline back to now (LIVE
			// goes back to it).
			fragment.playbackController.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP, null);
			fragment.setTimelineTime(calendar.getTimeInMillis());
			// Makes the next deferred refresh apply a pending refresh instead of refreshing at
			// once.
			fragment.pendingDateChange = true;
			if (fragment.timelineView != null)
			{
				fragment.timelineView.refresh();
			}
			// The view is refreshed before the reload so it already shows the new time while data
			// loads.
			fragment.reloadTimeline();
		}
	}
	public DateTimeConfirmListener(TimelineFragment fragment)
	{
		this.fragment = fragment;
	}
}
