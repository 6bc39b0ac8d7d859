/*
 * Shows the tutorial's step at a later point, calling showStep with true.
 */
package app.timeline.dialog;

public class DeferredShowTask implements Runnable
{
	public final TimelineTutorial controller;
	@Override
	public void run()
	{
		controller.showStep(true);
	}
	public DeferredShowTask(TimelineTutorial controller)
	{
		this.controller = controller;
	}
}
