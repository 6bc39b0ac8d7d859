/*
 * Shows the fragment's progress at a later point with the captured label and value, passing false
 * as the third argument.
 */
package app.timeline.dialog;

import app.ref.AppUtils;

public class DeferredCallTask implements AppUtils.Callback
{
	public final TimelineFragment fragment; public final String label; public final String value;
	@Override
	public void run()
	{
		fragment.showProgress(label, value, false);
	}
	public DeferredCallTask(TimelineFragment fragment, String label, String value)
	{
		this.fragment = fragment; this.label = label; this.value = value;
	}
}
