package app.schedule.task;

import app.net.NetworkResult;
import app.schedule.ScheduleGroupList;

/**
 * Network result carrying a {@link ScheduleGroupList}.
 *
 * @see NetworkResult
 */
public class  EditResponseHolder extends NetworkResult
{
  /**
   * Starts as an empty list, so getData never returns null unless the field is reassigned.
   */
  public ScheduleGroupList data = new ScheduleGroupList();

  public ScheduleGroupList getData()
  {
    return this.data;
  }
}
