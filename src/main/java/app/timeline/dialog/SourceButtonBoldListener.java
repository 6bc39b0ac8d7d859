/*
 * When the source dialog shows, bolds the button of the current source: negative for none, neutral
 * for "nas", positive for "sd"; any other value leaves every button plain.
 */
package app.timeline.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

public class SourceButtonBoldListener implements DialogInterface.OnShowListener
{
	public final TimelineFragment fragment; public final AlertDialog dialog;
	/**
	 * AlertDialog creates its buttons when it is shown, so getButton is called here rather than
	 * right after the dialog is built.
	 */
	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		// bold the button of the currently selected source
		if (fragment.sourceType == null)
		{
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
		}
		else if (fragment.sourceType.equals("nas"))
		{
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(null, Typeface.BOLD);
		}
		else if (fragment.sourceType.equals("sd"))
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
		}
	}
	public SourceButtonBoldListener(TimelineFragment fragment, AlertDialog dialog)
	{
		this.fragment = fragment; this.dialog = dialog;
	}
}
