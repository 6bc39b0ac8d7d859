/*
 * Typed list of ScheduleEntry objects, adding nothing beyond ArrayList.
 */
package app.schedule;

import java.util.ArrayList;

public class ScheduleEntryList extends ArrayList<ScheduleEntry> {

}
