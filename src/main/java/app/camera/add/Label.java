/*
 * A map that holds a label's text and id under label and label_id; the selected flag is a field,
 * not an entry, so it has no effect on map equality or hashing.
 */
package app.camera.add;

import java.util.HashMap;

public class Label extends HashMap<String, Object> {

    public boolean selected;

    public Label(String label, String labelId) {
        put("label", label);
        put("label_id", labelId);
    }

    public Label() {
    }

    public String getLabel() {
        return (String) get("label");
    }

    public String getLabelId() {
        return (String) get("label_id");
    }
}
