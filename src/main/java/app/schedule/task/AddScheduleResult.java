/*
 * Carries an added schedule's requested name and returned hash, plus the inherited response code.
 */
package app.schedule.task;

import app.net.NetworkResult;

public class AddScheduleResult extends NetworkResult {
	public String scheduleName2;
	public String scheduleHash;

	public AddScheduleResult(String name) {
		this.scheduleName2 = name;
	}
	
}
