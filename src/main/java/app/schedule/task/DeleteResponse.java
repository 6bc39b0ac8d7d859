/*
 * Result holder for DeleteScheduleTask, adding nothing to NetworkResult.
 */
package app.schedule.task;

import app.net.NetworkResult;

public class DeleteResponse extends NetworkResult {}
