/*
 * Holds an edited ScheduleEntry and its schedule hash as a NetworkResult; it performs no work
 * itself and only exposes what its constructor received.
 */
package app.schedule.task;

import app.net.NetworkResult;
import app.schedule.ScheduleEntry;

public class EditScheduleDataTask extends NetworkResult {
	public ScheduleEntry schedule;
	public String scheduleHash;

	public EditScheduleDataTask(ScheduleEntry schedule, String scheduleHash) {
		this.schedule = schedule;
		this.scheduleHash = scheduleHash;
	}

	public ScheduleEntry getSchedule() {
		return schedule;
	}
	
}
