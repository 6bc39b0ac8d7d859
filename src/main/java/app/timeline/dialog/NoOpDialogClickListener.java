/*
 * Dialog click listener that does nothing; the fragment passed to the constructor is not kept.
 */
package app.timeline.dialog;

import android.content.DialogInterface;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
	public NoOpDialogClickListener(TimelineFragment fragment)
	{
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
