/*
 * Reloads the timeline through TimelineFragment.reloadAfterResult only when the dialog's result is
 * true; a false result does nothing.
 */
package app.timeline.dialog;

import app.dialog.OkDialog;

public class ResultReloadCallback implements OkDialog.ResultCallback
{
	public final TimelineFragment fragment;
	@Override
	public void onResult(boolean result)
	{
		if (result)
		{
			TimelineFragment.reloadAfterResult(fragment);
		}
	}
	public ResultReloadCallback(TimelineFragment fragment)
	{
		this.fragment = fragment;
	}
}
