/*
 * Forwards each click on the attached view to TimelineFragment.onTimelineClicked with the stored
 * fragment.
 */
package app.timeline.dialog;

import android.view.View;

public class TimelineClickListener implements View.OnClickListener
{
	public final TimelineFragment fragment;
	@Override
	public void onClick(View view)
	{
		TimelineFragment.onTimelineClicked(this.fragment);
	}
	public TimelineClickListener(TimelineFragment fragment)
	{
		this.fragment = fragment;
	}
}
