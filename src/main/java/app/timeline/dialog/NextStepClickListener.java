/*
 * Advances the tutorial on click: once stepIndex reaches the number of target views it hides,
 * otherwise it shows the next step; without an arrow view, nothing happens.
 */
package app.timeline.dialog;

import android.view.View;

public class NextStepClickListener implements View.OnClickListener
{
	public final TimelineTutorial controller;
	public NextStepClickListener(TimelineTutorial controller)
	{
		this.controller = controller;
	}
	@Override
	public void onClick(View view)
	{
		if (controller.arrowView != null)
		{
			if (controller.stepIndex >= controller.targetViews.size())
			{
				controller.hide();
			}
			else
			{
				controller.showStep(true);
			}
		}
	}
}
