package app.schedule;

/**
 * A named group of schedule entries; the no-argument constructor uses empty strings so name and id
 * are never null there.
 */
public class ScheduleGroup {
	public String name;
	public String id;
	public boolean selected;
	
	public ScheduleEntryList entries = new ScheduleEntryList();

	public ScheduleGroup() {
        name = "";
        id = "";
	}
	
	public ScheduleGroup (String name, String id) {
		this.name = name;
		this.id = id;
	}
	
}
