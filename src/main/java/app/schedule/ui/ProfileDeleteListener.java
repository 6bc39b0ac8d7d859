/*
 * Handles the answer to a delete prompt for the profile selected in the schedules list. On confirm
 * it shows a blocking progress, then removes the group from the adapter and the manager's list and
 * starts a background delete task. The removals and the task run only when the manager is ready;
 * otherwise only the progress is shown.
 */
package app.schedule.ui;

import android.os.AsyncTask;

import app.dialog.OkDialog;
import app.log.AppLogger;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.schedule.task.DeleteScheduleTask;
import app.ids.StringResources;
import app.schedule.ui.adapter.ProfileAdapter;

public class ProfileDeleteListener implements OkDialog.ResultCallback {
	public final SchedulesFragment fragment;
	
	public ProfileDeleteListener(SchedulesFragment schedulesFragment)
	{
		this.fragment = schedulesFragment;
	}
	
	@Override
	public void onResult(boolean userConfirmed) {
		if(userConfirmed == true)
		{
			ScheduleGroup selectedProfile = fragment.adapter.getSelected();
			
			if(selectedProfile != null)
			{
				fragment.showBlockingProgress(fragment.getResources().getString(StringResources.label_updating), null, true);
			
				ScheduleGroup profile = fragment.adapter.getSelected();
				if(profile != null)
				{
					ProfileAdapter adapter = fragment.adapter;
					ScheduleGroup adapterSelection = adapter.selected;
					if(adapterSelection != null)
					{
						// The row is removed from the adapter only when the manager is ready,
						// so that a delete task is sent for it.
						if(fragment.model2.ready)
						{
							// The adapter keeps the fragment's schedules list object, so this
							// removal also shrinks that list.
							adapter.profiles.remove(adapterSelection);
						}
					}
					ScheduleManager scheduleManager = fragment.model2;
					if(scheduleManager.ready)
					{
						AppLogger.log(scheduleManager.context, "ScheduleModel", "Delete");
						scheduleManager.canEdit = true;
						scheduleManager.schedules.remove(profile);
						// An earlier delete task keeps running so that its profile is still deleted.
						AsyncTask previousTask = scheduleManager.deleteTask;
						if(previousTask != null)
						{
							scheduleManager.deleteTask = null;
						}
						// The new task takes over the deleteTask field and runs on the shared
						// thread pool.
						scheduleManager.deleteTask = new DeleteScheduleTask(scheduleManager, profile);
						scheduleManager.deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
					}
				}
			}
		}
	}
}
