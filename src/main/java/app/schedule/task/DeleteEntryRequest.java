/*
 * Pairs a schedule group with its string key inside a network result; the constructor stores both
 * values.
 */
package app.schedule.task;

import app.net.NetworkResult;
import app.schedule.ScheduleGroup;

public class DeleteEntryRequest extends NetworkResult
{
	public ScheduleGroup entry;
	
	public String entryKey;
	
	/**
	 * Stores both arguments as given, with no null checks.
	 */
	public DeleteEntryRequest(String _entryKey, ScheduleGroup _entry)
	{
		entry = _entry;
		entryKey = _entryKey;
	}
}
