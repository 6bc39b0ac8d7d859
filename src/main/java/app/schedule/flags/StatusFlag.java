/*
 * Plain holder for a named flag with a string value and an enabled switch.
 */
package app.schedule.flags;

public class StatusFlag {

    public String name;
    public String value;
    public boolean enabled;

    public StatusFlag() {
    }

}
