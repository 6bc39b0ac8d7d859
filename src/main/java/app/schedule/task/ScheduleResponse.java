/*
 * Result holder for schedule requests; the string constructor ignores its argument.
 */
package app.schedule.task;

import app.net.NetworkResult;

public class ScheduleResponse extends NetworkResult {

	public ScheduleResponse () {
	}

	public ScheduleResponse(String networkStatus) {
	}
}
