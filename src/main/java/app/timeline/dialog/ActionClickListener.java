/*
 * Hides the timeline tutorial whenever the attached view is clicked, by calling hide on its
 * controller.
 */
package app.timeline.dialog;

import android.view.View;

public class ActionClickListener implements View.OnClickListener
{
	public final TimelineTutorial controller;
	public ActionClickListener(TimelineTutorial controller)
	{
		this.controller = controller;
	}
	@Override
	public void onClick(View view)
	{
		controller.hide();
	}
}
