/*
 * Handles the answer to a delete prompt for one schedule entry. On confirm it takes the entry
 * selected in the fragment's entry adapter and removes it from the manager's matching groups,
 * which may start a background delete task. It then removes the entry from the adapter's list and
 * the profile's entries, and redraws the list. The save button state is updated after any confirm.
 */
package app.schedule.ui;

import android.os.AsyncTask;

import app.dialog.OkDialog;
import app.log.AppLogger;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.schedule.task.DeleteScheduleEntryTask;
import app.schedule.ui.adapter.ScheduleEntryAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class EntryDeleteListener implements OkDialog.ResultCallback {
	public final ScheduleProfileFragment scheduleProfileFragment;
	
	public EntryDeleteListener(ScheduleProfileFragment scheduleProfileFragment)
	{
		this.scheduleProfileFragment = scheduleProfileFragment;
	}
	
	@Override
	public void onResult(boolean userConfirmed) {
		if(userConfirmed == true)
		{
			// getSelected returns null when the selected entry is no longer in the adapter's list;
			// then only the save button update runs.
			ScheduleEntry selectedEntry = scheduleProfileFragment.entryAdapter.getSelected();
			if(selectedEntry != null)
			{
				scheduleProfileFragment.setControlsEnabled(true);
				ScheduleManager schedules = scheduleProfileFragment.schedules;
				String profileHash = scheduleProfileFragment.profile.hash;
				if(schedules.ready)
				{
					AppLogger.log(schedules.context, "ScheduleModel", "Delete Entry");
					schedules.canDelete = true;
					// the delete task only starts once every group has been walked without a miss
					Iterator<ScheduleGroup> iterator = schedules.schedules.iterator();
					// Example: group A has the profile hash and holds the entry, and group B has
					// another hash. A loses the entry and the loop continues, B is passed over,
					// the iterator runs out and the task starts. If A lacks the entry or has null
					// entries, the loop breaks and no task starts, but the local lists below are
					// still changed.
					while(true)
					{
						if(!iterator.hasNext())
						{
							// A pending refresh task is cancelled and its field reused for the
							// delete task, so that field tracks one task at a time.
							AsyncTask previousTask = schedules.refreshTask;
							if(previousTask != null)
							{
								previousTask.cancel(true);
								schedules.refreshTask = null;
							}
							schedules.refreshTask = new DeleteScheduleEntryTask(schedules, selectedEntry.hash);
							schedules.refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
							break;
						}
						ScheduleGroup group = iterator.next();
						if(group.hash.equals(profileHash))
						{
							ArrayList<ScheduleEntry> groupEntries = group.entries;
							if(groupEntries != null && groupEntries.contains(selectedEntry))
							{
								group.entries.remove(selectedEntry);
								continue;
							}
							break;
						}
					}
				}
				ScheduleEntryAdapter entryAdapter = scheduleProfileFragment.entryAdapter;
				ScheduleEntry adapterSelection = entryAdapter.selected;
				if(adapterSelection != null)
				{
					entryAdapter.entries.remove(adapterSelection);
				}
				scheduleProfileFragment.profile.entries.remove(selectedEntry);
				scheduleProfileFragment.entryAdapter.notifyDataSetChanged();
			}
			scheduleProfileFragment.updateSaveButton();
		}
	}
}
