/*
 * Holds the result of a schedule fetch as a NetworkResult that also carries the fetched
 * ScheduleEntry and the schedule's name, both set by the constructor.
 */
package app.schedule.task;

import app.net.NetworkResult;
import app.schedule.ScheduleEntry;

public class ScheduleFetchResult extends NetworkResult {
    public ScheduleEntry scheduleData = null;
    public String scheduleName = null;

    public ScheduleFetchResult(ScheduleEntry data, String name) {
        super();

        scheduleName = name;

        scheduleData = data;
    }

    public ScheduleEntry getScheduleData() {
        return this.scheduleData;
    }
}
