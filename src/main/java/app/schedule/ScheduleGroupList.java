/*
 * Typed list of ScheduleGroup objects, adding nothing beyond ArrayList.
 */
package app.schedule;

import java.util.ArrayList;

public class ScheduleGroupList extends ArrayList<ScheduleGroup> {

}
