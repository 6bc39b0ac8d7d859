package app.schedule;

/**
 * A named group of schedule entries, known to the server by its hash; the no-argument constructor
 * uses empty strings so hash and name are never null there.
 */
public class ScheduleGroup {
	public String hash;
	public String name;
	public boolean selected;
	
	public ScheduleEntryList entries = new ScheduleEntryList();

	public ScheduleGroup() {
        hash = "";
        name = "";
	}
	
	public ScheduleGroup (String hash, String name) {
		this.hash = hash;
		this.name = name;
	}
	
}
